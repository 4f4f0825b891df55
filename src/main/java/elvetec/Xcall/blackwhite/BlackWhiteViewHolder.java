/*
 * Binds one row of the black/white list. init looks up the row's views, and setListener attaches
 * shared listeners to the check box and the menu button. setData fills the views from a map with
 * keys number, name, isSeg, notes, type, usertype and select, and tags both controls so the shared
 * listeners can find the row. showCheckBox switches the row between its check box and its menu
 * button.
 */
package elvetec.Xcall.blackwhite;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import elvetec.Shipian.R;
import elvetec.Xcall.Adapter.IViewHolder;
import elvetec.Xcall.JNI.LOP;

import java.util.Map;

public class BlackWhiteViewHolder implements IViewHolder {

	private TextView tvContact = null;
	private TextView tvNotes = null;
	private TextView tvZone = null;

	private ImageView ivCall = null;
	private ImageView ivMsg = null;
	private CheckBox chkBox = null;
	private Button btnMenu = null;

	@Override
	public void init(View v) {
		// A null view leaves every field null, and each later method then skips the missing views.
		if (v != null) {
			tvContact = (TextView) v.findViewById(R.id.topTextView);
			tvNotes = (TextView) v.findViewById(R.id.notesTextView);
			tvZone = (TextView) v.findViewById(R.id.zoneTextView);
			ivCall = (ImageView) v.findViewById(R.id.callimg);
			ivMsg = (ImageView) v.findViewById(R.id.msgimg);
			chkBox = (CheckBox) v.findViewById(R.id.checkBox);
			btnMenu = (Button) v.findViewById(R.id.btnMenu);
		}
	}

	/**
	 * imgClickListener is not attached to any view here.
	 */
	@Override
	public void setListener(CompoundButton.OnCheckedChangeListener chkChangeListener, View.OnClickListener btnClickListener, View.OnClickListener imgClickListener) {

		if (chkBox != null) {

			chkBox.setOnCheckedChangeListener(chkChangeListener);
		}
		if (btnMenu != null) {

			btnMenu.setOnClickListener(btnClickListener);
		}

	}

	@Override
	public void setData(int position, Map<String, ?> item) {

		if (item != null) {
			String number = (String) item.get("number");
			Integer value = (Integer) item.get("type");
			
			int typevalue = -1;
			
			// The type is shown only for user type 0 rows. Any other user type keeps -1, which
			// hides both icons.
			if (value!=null && (Integer) item.get("usertype")==0) {
				typevalue = value.intValue();
			}
			String notes = (String) item.get("notes");
			
			if (tvContact != null) {
				String numstr = number;
				boolean isSeg = (Boolean) item.get("isSeg");
				// Prefix rules get a trailing star, so "138" shows as "138*".
				if (isSeg) {
					numstr += "*";
				}
				String name = (String) item.get("name");
				if (name == null || "".equals(name)) {
					tvContact.setText(numstr);
				} else {
					tvContact.setText(numstr + "(" + name + ")");
				}
				tvContact.setSelected(true);
				
			}
			if (tvZone != null) {
				// The zone text comes from LOP.getLocation, falling back to a fixed label when
				// that returns null or an empty string.
				String zone = LOP.getLocation(number);
				if (zone == null || zone.equals("")) {
					zone = "未知属地";
				}
				tvZone.setText(zone);
			}

			// Types 0, 1 and 2 show both icons and pick their images. 0 uses both intercept
			// images; 1 pairs the call intercept image with the message not-intercept image; 2
			// does the reverse.
			switch (typevalue) {
			case -1:
				if (ivCall != null) {
					ivCall.setVisibility(View.GONE);
				}
				
				if (ivMsg != null) {
					ivMsg.setVisibility(View.GONE);
				}
				break;
			case 0: {

				if (ivCall != null) {
					ivCall.setVisibility(View.VISIBLE);
					ivCall.setBackgroundResource(R.drawable.tab_intercept_call);
				}
				
				if (ivMsg != null) {
					ivMsg.setVisibility(View.VISIBLE);
					ivMsg.setBackgroundResource(R.drawable.tab_intercept_sms);
				}
			}
				break;
			case 1: {
				
				if (ivCall != null) {
					ivCall.setVisibility(View.VISIBLE);
					ivCall.setBackgroundResource(R.drawable.tab_intercept_call);
				}
				
				if (ivMsg != null) {
					ivMsg.setVisibility(View.VISIBLE);
					ivMsg.setBackgroundResource(R.drawable.tab_notintercept_sms);
				}				
			}
				break;
			case 2: {
				
				if (ivCall != null) {
					ivCall.setVisibility(View.VISIBLE);
					ivCall.setBackgroundResource(R.drawable.tab_notintercept_call);
				}
				
				if (ivMsg != null) {
					ivMsg.setVisibility(View.VISIBLE);
					ivMsg.setBackgroundResource(R.drawable.tab_intercept_sms);
				}
			}
				break;
			// Any other value leaves the icons as an earlier bind of this row left them.
			default:
				break;
			}
			if (tvNotes != null) {
				if (notes.equals("")) {
					tvNotes.setVisibility(View.GONE);
				} else {
					tvNotes.setVisibility(View.VISIBLE);
					tvNotes.setText(notes);
					tvNotes.setSelected(true);
				}
			}
			if (chkBox != null) {
				Boolean selected = (Boolean) item.get("select");
				// Tags let the shared listeners recover the row position, its data and this holder
				// from the clicked view. They are set before the check, whose listener reads them.
				chkBox.setTag(R.id.vhk_position, position);
				chkBox.setTag(R.id.vhk_data, item);
				chkBox.setTag(R.id.vhk_holder, this);
				chkBox.setChecked(selected);
			}
			// The menu button gets the same tags as the check box, so the menu listener can find
			// the row.
			if (btnMenu != null) {				
				btnMenu.setTag(R.id.vhk_position, position);
				btnMenu.setTag(R.id.vhk_data, item);
				btnMenu.setTag(R.id.vhk_holder, this);
			}
		}
	}

	@Override
	public void showCheckBox(boolean show) {

		if (show) {
			if (btnMenu != null) {
				btnMenu.setVisibility(View.GONE);
			}
			if (chkBox != null) {
				chkBox.setVisibility(View.VISIBLE);
			}
		} else {
			if (chkBox != null) {
				chkBox.setVisibility(View.GONE);
			}
			if (btnMenu != null) {
				btnMenu.setVisibility(View.VISIBLE);
			}
		}

	}

}
