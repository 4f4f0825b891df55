/*
 * Lets the user pick phone numbers from call history, messages or contacts and returns them to the
 * caller. onCreate shows a loading dialog and starts a worker that fills two parallel lists,
 * numbers and names, from the chosen source. The worker then posts message 0, and the UI thread
 * builds the MultiAdapter and dismisses the dialog. Selection lives in the map from
 * MultiAdapter.getIsSelected, keyed by row position. OK starts a second worker that joins the
 * selected entries and posts message 1, which returns them as "numbers" and "names" extras and
 * finishes.
 */
package elvetec.Xcall.blackwhite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import elvetec.Shipian.R;
import elvetec.Xcall.Common;
import elvetec.Xcall.userinfo.CallHistory;
import elvetec.Xcall.userinfo.CallInfo;
import elvetec.Xcall.userinfo.ContactInfo;
import elvetec.Xcall.userinfo.ContactInfos;
import elvetec.Xcall.userinfo.MMSHistory;
import elvetec.Xcall.userinfo.MMSInfo;
import elvetec.Xcall.userinfo.SMSHistory;
import elvetec.Xcall.userinfo.SMSInfo;

import java.util.ArrayList;
import java.util.Vector;

public class SelectNumberActivity extends Activity implements View.OnClickListener {

	private TextView title;
	private ListView MultiList;
	private Button selectallbtn;
	private Button cancelallbtn;
	private Button okbtn;
	private MultiAdapter mAdapter;
	/**
	 * list and namelist stay index-aligned: each append to one is paired with an append to the
	 * other, and row i stands for both.
	 */
	private ArrayList<String> list;
	private ArrayList<String> namelist;
	private String importtype = null;
	private Intent intent;
	private ProgressDialog pd = null;
	private Thread thread = null;
	private ProgressDialog savepd = null;
	private Thread savethread = null;
	/**
	 * Built by the save worker: each chosen entry adds its text and a semicolon.
	 */
	private String numbers = "";
	private String names = "";

	/**
	 * Receives the workers' results: 0 when the lists are filled, 1 when the selection has been
	 * joined.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:

				if (list != null && namelist != null)
					mAdapter = new MultiAdapter(list, namelist,
							SelectNumberActivity.this);
				if (MultiList != null)
					MultiList.setAdapter(mAdapter);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}

				break;
			case 1:

				if (savepd != null && savepd.isShowing()) {
					savepd.dismiss();
					savepd = null;
				}

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putString("numbers", numbers);
				bundle.putString("names", names);

				intent.putExtras(bundle);
				// The request-code constant is passed as the result code, so the caller's
				// resultCode check must compare against that value.
				SelectNumberActivity.this.setResult(BlackEditActivity.BLACK_EDITNUMBER_REQUEST_CODE, intent);
				SelectNumberActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importnumber);				
		
		// The dialog is cancelable, but dismissing it does not stop the worker; message 0 still
		// sets up the list.
		pd = ProgressDialog.show(this,
				this.getString(R.string.importnumber),
				this.getString(R.string.loading), true, true);
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}

		});		
		
		title = (TextView)findViewById(R.id.title);
		
		intent = this.getIntent();
		
		if (!intent.equals(null)) {
			Bundle b = intent.getExtras();
			// The importtype extra serves both as the window title and as the source selector,
			// which initData compares against localized strings.
			if (b != null && b.containsKey("importtype")) {
				importtype = b.getString("importtype");
				title.setText(importtype);
			}
		}
		
		MultiList = (ListView) this.findViewById(R.id.MultiList);
		MultiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ViewHolder holder = (ViewHolder) arg1.getTag();
				holder.cb.toggle();
				// The map entry must follow the box, because the OK worker reads the map, not the
				// views.
				MultiAdapter.getIsSelected().put(arg2, holder.cb.isChecked());
			}

		});
		selectallbtn = (Button) this.findViewById(R.id.selectallbtn);
		selectallbtn.setOnClickListener(this);
		cancelallbtn = (Button) this.findViewById(R.id.cancelallbtn);
		cancelallbtn.setOnClickListener(this);
		okbtn = (Button) this.findViewById(R.id.okbtn);
		okbtn.setOnClickListener(this);
		
		list = new ArrayList<String>();
		namelist = new ArrayList<String>();
		
		this.initData();
	}

	private void initData() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// A missing or unknown import type leaves both lists empty but still posts message
				// 0, so an empty list appears and the dialog closes.
				if (importtype != null) {
					if (importtype.equalsIgnoreCase(getString(R.string.import_recentcall))) {
						Vector<CallInfo> userinfos = CallHistory.getAllCallHistory(SelectNumberActivity.this);

						for (int i = 0; userinfos != null && i < userinfos.size(); i++) {

							String number = userinfos.get(i).number;
							if (number != null && number.trim().length() > 0) {
								// Numbers are normalised with Common.filterNumber before the
								// duplicate check, so two spellings that filter to the same text
								// keep only the first one's name.
								number = Common.filterNumber(number);

								if (!list.contains(number)) {
									list.add(number);
									namelist.add(userinfos.get(i).name);
								}
							}
						}
					} else if (importtype.equalsIgnoreCase(getString(R.string.import_message))) {
						Vector<SMSInfo> userinfos = SMSHistory.getAllSmsInfo(SelectNumberActivity.this);

						for (int i = 0; userinfos != null && i < userinfos.size(); i++) {
							String number = userinfos.get(i).number;
							if (number != null && number.trim().length() > 0) {
								number = Common.filterNumber(number);

								if (!list.contains(number)) {
									list.add(number);
									namelist.add(userinfos.get(i).name);
								}
							}
						}

						// MMS numbers go into the same lists after the SMS ones and share one
						// duplicate check.
						Vector<MMSInfo> usermmsinfos = MMSHistory.getAllMmsInfo(SelectNumberActivity.this);
						for (int i = 0; usermmsinfos != null && i < usermmsinfos.size(); i++) {
							String number = usermmsinfos.get(i).number;
							if (number != null && number.trim().length() > 0) {
								number = Common.filterNumber(number);

								if (!list.contains(number)) {
									list.add(number);
									namelist.add(usermmsinfos.get(i).name);
								}
							}
						}
					} else if (importtype.equalsIgnoreCase(getString(R.string.import_contact))) {
						Vector<ContactInfo> userinfos = ContactInfos.getAllContactInfos(SelectNumberActivity.this);

						for (int i = 0; userinfos != null && i < userinfos.size(); i++) {
							String number = userinfos.get(i).number;
							if (number != null && number.trim().length() > 0) {
								number = Common.filterNumber(number);
								// Contact numbers skip the contains check, so a number held by two
								// contacts gives two rows.
								list.add(number);
								namelist.add(userinfos.get(i).name);
							}
						}
					}
				}
				uiHandler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}

	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Until the worker has filled the list and the adapter exists, the buttons do nothing.
		if (mAdapter == null)
			return;
		int vid = v.getId();
		switch (vid) {
		case R.id.selectallbtn:

			for (int i = 0; i < list.size(); i++) {

				MultiAdapter.getIsSelected().put(i, true);
			}
			dataChanged();

			break;
		case R.id.okbtn:

			savepd = ProgressDialog.show(this,
					this.getString(R.string.importnumber),
					this.getString(R.string.saving), true, true);
			savepd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

				}

			});

			savethread = new Thread(new Runnable() {
				@Override
				public void run() {

					for (int i = 0; list != null && i < list.size(); i++) {
						// Example: with rows "123" and "456" both selected, numbers becomes
						// "123;456;", and names gets the matching names in the same order,
						// trailing separator included.
						if (MultiAdapter.getIsSelected().get(i)) {
							numbers += list.get(i);
							numbers += ";";
							names += namelist.get(i);
							names += ";";
						}
					}
					uiHandler.sendEmptyMessage(1);
				}
			});

			savethread.start();

			break;
		case R.id.cancelallbtn:

			for (int i = 0; i < list.size(); i++) {
				if (MultiAdapter.getIsSelected().get(i)) {
					MultiAdapter.getIsSelected().put(i, false);
				}
			}
			dataChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes without setting a result, so the caller receives no numbers.
	 */
	public void titleBackOnClick(View view){
		this.finish();
	}
}
