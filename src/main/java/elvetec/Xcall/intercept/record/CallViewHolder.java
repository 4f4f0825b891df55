package elvetec.Xcall.intercept.record;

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

public class CallViewHolder implements IViewHolder
{
	private ImageView ivLeft = null;
	
	private TextView tvContact = null;
	private TextView tvZone = null;
	private TextView tvDate = null;
	
	private CheckBox chkBox = null;
	private Button btnMenu = null;
	
	@Override
	public void init(View v) 
	{
		if(v != null)
		{
			ivLeft = (ImageView)v.findViewById(R.id.imgLeft);
			
			tvContact = (TextView)v.findViewById(R.id.topTextView);
			tvZone = (TextView)v.findViewById(R.id.zoneTextView);
			tvDate = (TextView)v.findViewById(R.id.timeTextView);
			
			chkBox = (CheckBox)v.findViewById(R.id.checkBox);
			btnMenu = (Button)v.findViewById(R.id.btnMenu);
		}
	}

	@Override
	public void setListener(CompoundButton.OnCheckedChangeListener chkChangeListener, View.OnClickListener btnClickListener, View.OnClickListener imgClickListener) 
	{
		if(chkBox != null)
		{
			chkBox.setOnCheckedChangeListener(chkChangeListener);
		}
		
		if(btnMenu != null)
		{
			btnMenu.setOnClickListener(btnClickListener);
		}
		
		if(ivLeft != null)
		{
			ivLeft.setOnClickListener(imgClickListener);
		}
	}

	@Override
	public void setData(int position, Map<String, ?> data) 
	{
		if(data != null)
		{
			String number = (String)data.get("number");
			String name = (String)data.get("name");
			String time = (String)data.get("time");
			int dttype = (Integer)data.get("dttype");//0 黑|1 可疑|2 响一声|3 关键字
			String location = (String)data.get("location");
			
			
			if(tvContact != null)
			{
				String contact = number;
				if(name.trim().length() > 0 && !name.trim().equalsIgnoreCase("null") )
				{
					contact += "(" + name + ")";
				}
				tvContact.setText(contact);
			}

			if(tvZone != null)
			{
				tvZone.setText(location);
			}
			
			if(tvDate != null)
			{
				String strType = "";
				if(dttype == 0)
				{
					strType = "【黑名单】";
				}
				else if(dttype == 1)
				{
					strType = "【可疑号码】";
				}
				else if(dttype == 2)
				{
					strType = "【响一声】";
				}
				else if(dttype == 3)
				{
					strType = "【关键字拦截】";
				}
				tvDate.setText(Html.fromHtml(time + "<font color=#666666>" + strType +"</font>"));
			}
			
			//因为checkBox是被复用的，所以在设置CheckBox的时候，应该要有两个行为。设置元素参数+设置正确的显示
			if(chkBox != null)
			{
				boolean selected = (Boolean)data.get("select");
				// The tags are set before the check, whose listener reads them.
				chkBox. setTag(R.id.vhk_position, position);
				chkBox. setTag(R.id.vhk_data, data);
				chkBox.setTag(R.id.vhk_holder, this);
				chkBox.setChecked(selected);
			}
			if(btnMenu != null)
			{
				btnMenu. setTag(R.id.vhk_position, position);
				btnMenu.setTag(R.id.vhk_data, data);
				btnMenu.setTag(R.id.vhk_holder, this);
			}
			if(ivLeft != null)
			{
				ivLeft. setTag(R.id.vhk_position, position);
				ivLeft.setTag(R.id.vhk_data, data);
				ivLeft.setTag(R.id.vhk_holder, this);
			}
		}
	}

	@Override
	public void showCheckBox(boolean show) {
		if(show)
		{
			if(btnMenu != null)
			{
				btnMenu.setVisibility(View.GONE);
			}
			if(chkBox != null)
			{
				chkBox.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(chkBox != null)
			{
				chkBox.setVisibility(View.GONE);
			}
			if(btnMenu != null)
			{
				btnMenu.setVisibility(View.VISIBLE);
			}
		}
	}

}
