/*
 * Binds one row of the follow list from a map: init finds the row's widgets, setListener attaches
 * listeners the caller shares across rows, setData fills the number, location and icon and tags
 * the widgets, and showCheckBox switches between the menu button and the checkbox. init must run
 * before the others, since they use the views it finds.
 */
package elvetec.Xcall.follow;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import elvetec.Shipian.R;
import elvetec.Xcall.Adapter.IViewHolder;

import java.util.Map;

public class FollowViewHolder implements IViewHolder {
	private ImageView ivFlag = null;
	private TextView tvNum = null;
	private TextView tvloca = null;
	private CheckBox chkBox = null;
	private Button btnMenu = null;

    @Override
    public void init(View view) {
    	if (view!=null) {
    		ivFlag = (ImageView) view.findViewById(R.id.follow_img);
    		tvNum = (TextView) view.findViewById(R.id.follow_no);
    		tvloca = (TextView) view.findViewById(R.id.follow_time);
    		chkBox = (CheckBox) view.findViewById(R.id.chk_box);
    		btnMenu = (Button) view.findViewById(R.id.btnMenu);
        }
    }
    
    @Override
	public void setListener(CompoundButton.OnCheckedChangeListener chkChangeListener, View.OnClickListener btnClickListener, View.OnClickListener imgClickListener) {
    	if (chkBox != null) {
    		chkBox.setOnCheckedChangeListener(chkChangeListener);
    	}
    	if (btnMenu != null) {
    		btnMenu.setOnClickListener(btnClickListener);
    	}
    	if (ivFlag != null) {
    		ivFlag.setOnClickListener(imgClickListener);
    	}
	}
    
	@Override
    public void setData(int position, Map<String, ?> data) {
    	if (data != null) {
    		String number = (String) data.get("no");
    		String location = (String) data.get("lo");
    		
    		// Unboxed directly, so the map must hold "m" as an Integer; 1 gives the bold number
    		// with one icon, any other value the plain number with the other.
    		int m = (Integer) data.get("m");

    		if (m == 1){
    			ivFlag.setImageResource(R.drawable.popup_menu_item_moreinfo);
    			tvNum.setText(Html.fromHtml("<b>" + number + "</b>"));
			} 
			else {
				ivFlag.setImageResource(R.drawable.viewinfo_pressed);
				tvNum.setText(number);
			}
			tvloca.setText(location);
			
			if (chkBox != null) {
				// "select" must likewise be present as a Boolean or the unboxing throws.
				boolean selected = (Boolean)data.get("select");
				
				// Tags are rewritten on every bind because a recycled row may now stand for a
				// different position; before the check, whose listener reads them.
				chkBox.setTag(R.id.vhk_position, position);
				chkBox.setTag(R.id.vhk_data, data);
				chkBox.setTag(R.id.vhk_holder, this);
				chkBox.setChecked(selected);
			}
			
			if (btnMenu != null) {
				// The same three tags go on the button and the image, so their click listeners can
				// recover the row position, its map and this holder.
				btnMenu.setTag(R.id.vhk_position, position);
				btnMenu.setTag(R.id.vhk_data, data);
				btnMenu.setTag(R.id.vhk_holder, this);
			}
			
			if (ivFlag != null) {
				ivFlag.setTag(R.id.vhk_position, position);
				ivFlag.setTag(R.id.vhk_data, data);
				ivFlag.setTag(R.id.vhk_holder, this);
			}
		}
    }
    
    @Override
    public void showCheckBox(boolean show) {
    	// The two controls take turns: the menu button is hidden while the checkbox shows, and the
    	// reverse.
    	if(show) {
    		if (btnMenu != null) {
				btnMenu.setVisibility(View.GONE);
			}
    		
    		if (chkBox!=null) {
				chkBox.setVisibility(View.VISIBLE);
			}
    	}
    	else {
    		if (chkBox!=null) {
    			chkBox.setVisibility(View.GONE);
    		}
    		
    		if (btnMenu != null) {
				btnMenu.setVisibility(View.VISIBLE);
			}
    	}
    }
}
