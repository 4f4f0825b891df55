package elvetec.Xcall.PopupWin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elvetec.Shipian.R;

/**
 * Rows of the list popup menu, one title each, dark text on the menu's light background. The row
 * at nCurPos (the current choice) is shown bold and in blue.
 */
public class PopupListMenuAdapter extends BaseAdapter {

	private String[] mTitles;
	private int nCurPos;
	private LayoutInflater inflater;

	public PopupListMenuAdapter(Context context, String[] mTitles, int nCurPos) {
		this.mTitles = mTitles;
		this.nCurPos = nCurPos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popup_list_item, parent, false);
		}
		tv = (TextView) convertView.findViewById(R.id.groupItem);
		tv.setText(mTitles[position]);
		if (position == nCurPos) {
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(Color.rgb(0x1E, 0x6E, 0xC8));
		} else {
			tv.setTypeface(Typeface.DEFAULT);
			tv.setTextColor(Color.BLACK);
		}
		return convertView;
	}
}
