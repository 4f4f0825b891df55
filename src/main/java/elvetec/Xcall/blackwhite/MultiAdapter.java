package elvetec.Xcall.blackwhite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import elvetec.Shipian.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Check list of numbers for SelectNumberActivity. The selection is kept in a static map from row
 * position to checked state, so the activity can read and set it without the adapter; each new
 * adapter starts with every row unchecked.
 */
public class MultiAdapter extends BaseAdapter {

	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private ArrayList<String> list;
	private ArrayList<String> namelist;
	private LayoutInflater inflater;

	public MultiAdapter(ArrayList<String> list, ArrayList<String> namelist, Context context) {
		this.list = list;
		this.namelist = namelist;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.numberitem, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The row shows the number, followed by the name when there is one.
		String text = list.get(position);
		String name = namelist.get(position);
		if (name != null && name.trim().length() > 0 && !name.trim().equalsIgnoreCase("null")) {
			text += "  " + name;
		}
		holder.tv.setText(text);
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}
}
