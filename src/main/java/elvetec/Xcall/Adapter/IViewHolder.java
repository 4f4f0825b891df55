/*
 * Row binder contract for XcallAdapter: init runs once per inflated row view, then each getView
 * calls setListener, setData and showCheckBox in that order.
 */
package elvetec.Xcall.Adapter;

import android.view.View;
import android.widget.CompoundButton;

import java.util.Map;

public interface IViewHolder
{
	// 对控件进行初始化
	void init(View convertView);
	
	// 是否显示checkBox
	void showCheckBox(boolean showFlag);
	
	// 设置数据
	void setData(int position, Map<String, ?> data);
	
	// 设置监听器
	void setListener(CompoundButton.OnCheckedChangeListener chkBoxChangeListener,
					View.OnClickListener btnMenuClickListener,
					View.OnClickListener imgLeftClickListener
				);
}
