/*
 * Adds one or more phone numbers, typed by hand or picked through SelectNumberActivity, as entries
 * in BlackWhiteActivity.blackwhiteinfos, with shared notes and a segment flag. On create, a
 * background thread builds the autocomplete source and hands the adapter to the UI thread through
 * uiHandler. Choosing an import source in the spinner opens the picker, and its result fills the
 * number field and the names string. Save splits the field on a worker thread, adds each number,
 * saves if any add succeeded, then posts message 0 so the UI thread closes the progress dialog,
 * sets the result and finishes.
 */
package elvetec.Xcall.blackwhite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import elvetec.Shipian.R;
import elvetec.Xcall.AD.XcallAd;
import elvetec.Xcall.Common;

import java.util.Vector;

public class WhiteEditActivity extends Activity implements View.OnClickListener
{
	/**
	 * Request code for the number picker; onActivityResult also expects the picker to return this
	 * same value as its result code.
	 */
	public final static int BLACK_EDITNUMBER_REQUEST_CODE = 300;
	
	private String number;
	private AutoCompleteTextView numberedit;
	private EditText notesedit;
	private Button savebtn;
	private Button cancelbtn;
	private Spinner numberspinner;
	private boolean loadData = false;
	
	private String[] numberitems;
	 private ArrayAdapter<String> numberdata;
	private Context context = null;//仅作为load联系人用
	private Thread dlThread = null;//后台加载线程
	
	/**
	 * Used only as a message code telling uiHandler the autocomplete adapter is ready, not with
	 * startActivityForResult.
	 */
	private final int REQUEST_USERDATA_CODE = 200;
	private ArrayAdapter<String> adapter = null;
	private ProgressDialog savepd = null;
	
	private Thread savethread = null;
	/**
	 * Names string from the picker, split on ';' at save time; null until a pick returns one.
	 */
	private String name;
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread; worker threads post here to touch views.
	 */
	private Handler uiHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	switch(msg.what){
        	// Sent by the save thread when it ends, whether or not any number was added.
        	case 0://INPUT OK
        		if(savepd != null && savepd.isShowing())
        		{
        			savepd.dismiss();
        			savepd = null;
        		}
        		Intent result = new Intent();
        		// The white-edit code goes in the result-code slot, so the caller must compare
        		// resultCode against it.
        		WhiteEditActivity.this.setResult(BlackWhiteActivity.WHITE_EDIT_REQUEST_CODE, result);
        		finish();
        		break;
        	case REQUEST_USERDATA_CODE:
        		if(numberedit!=null&&adapter!=null){
    				numberedit.setAdapter(adapter);
    			}
        		break;
        	default:break;
        	}
        	
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{    
	  // Window features must be requested before setContentView.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
	  XcallAd.init(this);
      super.onCreate(savedInstanceState);
      // Number handed in by the caller; the spinner's manual branch uses it to prefill the field.
      number = this.getIntent().getStringExtra("number");
      setContentView(R.layout.whiteediter); 
      
      context = this;//仅作为load联系人用
      numberedit = (AutoCompleteTextView)this.findViewById(R.id.numberedit);
      numberedit.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Suggestion rows hold the number followed by a space and more text; only the part
			// before the first space is kept, e.g. "5551234 Home" becomes "5551234", and a row
			// with no space is kept whole.
			String info = parent.getItemAtPosition(position).toString();
            int space = info.indexOf(" ");
            String subinfo = space >= 0 ? info.substring(0,space) : info;
			numberedit.setText(subinfo);
			numberedit.setSelection(subinfo.length());
			// A threshold of 100 typed characters keeps the suggestion list from popping up again
			// right after a pick.
			numberedit.setThreshold(100);
			InputMethodManager imm = (InputMethodManager)getSystemService(
		                                 INPUT_METHOD_SERVICE);
			 
            //强制隐藏键盘
            imm.hideSoftInputFromWindow(numberedit.getWindowToken(), 0);
		}
      	  
        });
      notesedit = (EditText)this.findViewById(R.id.notesedit);           
      numberspinner = (Spinner)this.findViewById(R.id.numberspinner);
      
      //number strings
      numberitems = new String[]{getString(R.string.manualinputnumber),getString(R.string.import_recentcall),getString(R.string.import_message),getString(R.string.import_contact)};
      
      //Adapter
      numberdata = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,numberitems);
      numberdata.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      
      numberspinner.setAdapter(numberdata);
      numberspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The match is on the localized label text, so the branch follows whatever the string
			// resources hold.
			String importtype = numberspinner.getSelectedItem().toString();
			// Manual entry: a preset number of at least 3 characters fills the field and moves
			// focus to notes; a shorter or missing one, e.g. "12", leaves the field empty and
			// focused for typing.
			if(importtype.equalsIgnoreCase(getString(R.string.manualinputnumber)))
			{
				//是否弹出键盘
				if(number != null && number.length()>=3)//有值
				{
					numberedit.setText(number);
					notesedit.requestFocus();
				} else
				{
					numberedit.setCursorVisible(true);
					numberedit.setFocusable(true);
					numberedit.setFocusableInTouchMode(true);
				    numberedit.requestFocus();
					numberedit.setText("");
				}
				
			} else
			{
				// Import sources make the field non-editable and send the chosen label as
				// "importtype"; the picked numbers return through onActivityResult.
				numberedit.setCursorVisible(false);
				numberedit.setFocusable(false);
				numberedit.setFocusableInTouchMode(false);
				//重新获取选择号码
				Intent intent = new Intent(WhiteEditActivity.this,SelectNumberActivity.class);
				Bundle b = new Bundle();
				b.putString("importtype", importtype);
				intent.putExtras(b);
				WhiteEditActivity.this.startActivityForResult(intent,BLACK_EDITNUMBER_REQUEST_CODE);  
			}
			
		
			
		}
    	  
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
    	  
        });
      
      savebtn = (Button)this.findViewById(R.id.savebtn);
      savebtn.setOnClickListener(this);
      
      cancelbtn = (Button)this.findViewById(R.id.cancelbtn);
      cancelbtn.setOnClickListener(this);
      
      if(!loadData)
      {
    	  loadData = true;
          loadUserdata();//加载号码
      }
      
    	//加载广告LOGO及图文区
  		LinearLayout ad_container =  (LinearLayout) findViewById(R.id.adview);
  		XcallAd.loadAdAsync(ad_container);
      
    }
	
	private void loadUserdata()
  	{
      	dlThread = new Thread(new Runnable(){
			public void run()
			{
				// Runs on dlThread, so reading the suggestions does not block the UI; the adapter
				// is attached later on the UI thread.
				Vector<String> infos = Common.getAutoListInfos(context);
				// An empty result gives a one-entry fallback list, so the field always receives an
				// adapter.
				if(infos.size() == 0)
				{
					adapter = new ArrayAdapter<String>(WhiteEditActivity.this,android.R.layout.simple_dropdown_item_1line,new String[]{"10086"});
				} else
				{
					adapter = new ArrayAdapter<String>(WhiteEditActivity.this,android.R.layout.simple_dropdown_item_1line,infos.toArray(new String[1]));
				}
				
				Message msg = new Message();
				msg.what = REQUEST_USERDATA_CODE;
				// Sent only after adapter is assigned, so the UI thread finds it set when the
				// message arrives.
				uiHandler.sendMessage(msg);
			}});
      	dlThread.start();
  	} 

	
	@Override
	public void onClick(View arg0)
	{
		int vid = arg0.getId();
		switch(vid)
		{
			case R.id.savebtn:
			{
				String number = numberedit.getText().toString();
				// Blank or whitespace-only input shows a hint and saves nothing.
				if(number.trim().length() <= 0)
				{
					this.showDialog(this, getString(R.string.whitelist),getString(R.string.numberaddtip), getString(R.string.yesok));
					break;
				}
				// Indeterminate and cancelable; uiHandler dismisses it when the save thread
				// finishes.
				savepd = ProgressDialog.show(this, getString(R.string.whitelist), getString(R.string.saving), true, true);
				savepd.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0)
					{
					}
				});
				savethread = new Thread(new Runnable(){
					@Override
					public void run()
					{
						String number = WhiteEditActivity.this.numberedit.getText().toString();
						String notes = WhiteEditActivity.this.notesedit.getText().toString();
						String importtype = WhiteEditActivity.this.numberspinner.getSelectedItem().toString();
						String[] numbers;
						String[] names = null;
						
						//处理number,可能有多个号码,以空格、逗号或分号隔开
						// The empty pieces of ", ", double spaces or a leading separator are skipped below.
						number = number.replaceAll(" ", ";");//空格
				        number = number.replaceAll(",", ";");//逗号
				        // Spaces and commas become ';' first, e.g. "111, 222" turns into
				        // "111;;222", which splits into "111", "" and "222"; split also drops
				        // trailing empty pieces, so "111;" yields a single number.
				        if(number.contains(";"))
				        {
							numbers = number.split(";");
				        } else
				        {
				        	numbers = new String[]{number};
				        }
						// name is set only by onActivityResult. Names pair with numbers by index
						// and are ignored for manual input. The import ends each name with ";",
						// and a name may hold spaces or commas, so only ";" separates names.
						if(WhiteEditActivity.this.name != null)
						{
							if(importtype.equalsIgnoreCase(WhiteEditActivity.this.getString(R.string.manualinputnumber)))
							{
								//手工输入时不使用联系人名
							} else
							{
								// A trailing ';' adds no empty last name, since split drops
								// trailing empties: "A;B;" gives "A" and "B".
								if(name.contains(";"))
						        {
									names = name.split(";");
						        } else
						        {
						        	names = new String[]{name};
						        }
							}
						}
						
						boolean isSeg = false;
						//CheckBox添加对分段处理
						CheckBox ckbSeg = (CheckBox)WhiteEditActivity.this.findViewById(R.id.ckbSeg);
						// If the checkbox view is absent, isSeg stays false for every entry.
						if(ckbSeg != null)	isSeg = ckbSeg.isChecked();
						
						boolean added = false;
						for(int i = 0;i<numbers.length;++i)
						{
							if(numbers[i].length() == 0) continue;
							final BlackWhiteInfo info = new BlackWhiteInfo();  
							info.setNumber(numbers[i]);
							// Numbers beyond the split names list, or all numbers when there are
							// no names, get an empty name.
							if(names != null && i<names.length)//特殊情况
							{
								info.setName(names[i]);//同时导入联系人的情况,读取联系人模式
							}else
							{
								info.setName("");//同时导入联系人的情况,读取消息模式
								//方便后面判断
							}
							info.setNotes(notes);
							info.setType(0);
							info.setUserType(1);
							info.setSeg(isSeg);
							// If the list is null nothing is added, and added stays false, so Save
							// is skipped.
							if(BlackWhiteActivity.blackwhiteinfos == null) break;
							// Non-short-circuit OR: with || a true flag would skip addInfoToCTS
							// for the later numbers. added is true if any add succeeded.
							added = added | BlackWhiteActivity.blackwhiteinfos.addInfoToCTS(info);
						}
						//有新增号码时保存
						if(added) BlackWhiteActivity.blackwhiteinfos.Save();
						// Posted even when nothing was added, so the screen always closes after a
						// save attempt.
						uiHandler.sendEmptyMessage(0);
					}
				});
				savethread.start();
			}
				break;
			case R.id.cancelbtn:
				// Closes without setting any result.
				this.finish();
				break;
			default:
				break;
		}
	}
	 
    /**
     * One-button alert whose button only closes it.
     */
    private void showDialog(Context context,String strTitle, String strMsg,String strOKBtn) 
    {    
         AlertDialog alert = new AlertDialog.Builder(context)    
         .setTitle(strTitle)    
           .setMessage(strMsg)    
           .setPositiveButton(strOKBtn,new DialogInterface.OnClickListener()    
               {    
                     public void onClick(DialogInterface paramDialogInterface, int paramInt) 
                     {    
                           return;    
                     }    
               }).create();// 创建Dialog    
           alert.show();   
     }  
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so only a picker result of 300 fills the field;
        // any other result leaves the field and name unchanged.
        switch(resultCode) { 
        	case BLACK_EDITNUMBER_REQUEST_CODE:
        		if(data != null)
        		{
        			Bundle b = data.getExtras();
        			if(b != null)
        			{
        				// Extras "numbers" and "names" are split at save time: numbers by spaces,
        				// commas and ";", names by ";" only.
        				numberedit.setText(b.getString("numbers"));
        				//name
            			name = b.getString("names");
            			
        			}
        		}
        		
        		break;
        	default:
        		break;
        }
	}
	
	/**
	 * Same effect as Cancel: finishes with no result set.
	 */
	public void titleBackOnClick(View view){
		finish();
	}
}
