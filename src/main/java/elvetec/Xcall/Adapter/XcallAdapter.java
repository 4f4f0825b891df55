/*
 * Reuses SimpleAdapter's data storage while handing all row binding to a holder class. getView
 * creates a holder by reflection for each new row and tags the row view with it. On every call it
 * reapplies the shared listeners, the row's data map and the check-box flag. Listener and flag
 * setters only store values, so rows see them the next time getView runs.
 */
package elvetec.Xcall.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

import elvetec.Xcall.Debug;

import java.util.List;
import java.util.Map;

public class XcallAdapter extends SimpleAdapter
{
	private int resource;
	private Context context;
	private Class viewHolderClass;
	private CompoundButton.OnCheckedChangeListener chkBoxChangeListener;
	private View.OnClickListener btnMenuClickListener;
	private View.OnClickListener imgLeftClickListener;	
	private boolean showCheckBox;
	
	public XcallAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			Class viewHolderClass) {
		// from and to are null, so SimpleAdapter's own binding is bypassed and only the holder
		// fills rows.
		super(context, data, resource, null, null);
		this.context = context;
		this.resource = resource;
		// Must name an IViewHolder with an accessible no-argument constructor, since newInstance
		// is called for each new row.
		this.viewHolderClass = viewHolderClass;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IViewHolder holder = null;
		
		if (convertView == null) {
			try {
				holder = (IViewHolder) viewHolderClass.newInstance();
			} catch (IllegalAccessException e) {
				Debug.printStackTrace(e);
			} catch (InstantiationException e) {
				Debug.printStackTrace(e);
			}

			// A failed instantiation makes getView return null for this row.
			if (holder == null) {
				return null;
			}

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, parent, false);
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			// Recycled rows carry the holder set by setTag, so no new holder or view lookup is
			// needed.
			holder = (IViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row may now show a different item.
		holder.setListener(
				chkBoxChangeListener, 
				btnMenuClickListener, 
				imgLeftClickListener
			);
		holder.setData(position, (Map<String, ?>) getItem(position));
		holder.showCheckBox(this.showCheckBox);

		return convertView;
	}

	public CompoundButton.OnCheckedChangeListener getChkBoxChangeListener() {
		return chkBoxChangeListener;
	}

	/**
	 * 设置checkBox状态改变监听器
	 */
	public void setChkBoxChangeListener(
			CompoundButton.OnCheckedChangeListener chkBoxChangeListener) {
		this.chkBoxChangeListener = chkBoxChangeListener;
	}

	public View.OnClickListener getBtnMenuClickListener() {
		return btnMenuClickListener;
	}

	/**
	 * 设置按钮点击事件监听器
	 */
	public void setBtnMenuClickListener(
			View.OnClickListener btnMenuClickListener) {
		this.btnMenuClickListener = btnMenuClickListener;
	}
	
	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public View.OnClickListener getImgLeftClickListener() {
		return imgLeftClickListener;
	}

	/**
	 * 设置左边图片按钮点击事件监听器
	 */	
	public void setImgLeftClickListener(
			View.OnClickListener imgLeftClickListener) {
		this.imgLeftClickListener = imgLeftClickListener;
	}
}
