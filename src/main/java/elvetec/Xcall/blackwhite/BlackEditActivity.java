/*
 * Screen for adding one or more numbers to the blacklist. A number is typed, with suggestions
 * loaded on a worker thread, or imported through SelectNumberActivity, whose reply fills the
 * number field and a name list. Save runs a worker thread that splits the numbers, pairs them with
 * names, adds a BlackWhiteInfo for each to the shared BlackWhiteActivity.blackwhiteinfos and saves
 * the list. The worker then posts to uiHandler, which closes the progress dialog and finishes with
 * a result. The adapter and savepd fields are shared between the worker threads and the main
 * thread.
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

public class BlackEditActivity extends Activity implements View.OnClickListener {

	private AutoCompleteTextView numberedit;
	private EditText notesedit;
	private Spinner numberspinner;
	private Spinner typespinner;
	private Button savebtn;
	private Button cancelbtn;
	/**
	 * Number passed in the starting intent; it prefills the field only when it has at least three
	 * characters.
	 */
	private String number;
	private String[] typeitems = null;
	private ArrayAdapter<String> typedata = null;
	private String[] numberitems;
	private ArrayAdapter<String> numberdata;
	/**
	 * Semicolon-separated names from the last import, paired by index with the imported numbers at
	 * save time.
	 */
	private String name = null;

	private boolean loadData = false;
	private Context context = null;
	private Thread dlThread = null;
	/**
	 * Request code used to start SelectNumberActivity.
	 */
	public static final int BLACK_EDITNUMBER_REQUEST_CODE = 300;
	private final int REQUEST_USERDATA_CODE = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏 
		XcallAd.init(this);
		super.onCreate(savedInstanceState);
		number = getIntent().getStringExtra("number");
		
		setContentView(R.layout.blackediter);
		context = this;
		numberedit = (AutoCompleteTextView) this.findViewById(R.id.numberedit);
		numberedit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String info = parent.getItemAtPosition(position).toString();
				// Items without a space (e.g. a bare number) are used whole
				int spaceIndex = info.indexOf(" ");
				String subinfo = spaceIndex >= 0 ? info.substring(0, spaceIndex) : info;
				numberedit.setText(subinfo);
				numberedit.setSelection(subinfo.length());
				// A threshold of 100 typed characters keeps the suggestion list from reopening
				// right after a pick.
				numberedit.setThreshold(100);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(numberedit.getWindowToken(), 0);
			}

		});
		notesedit = (EditText) this.findViewById(R.id.notesedit);

		numberspinner = (Spinner) this.findViewById(R.id.numberspinner);
		numberitems = new String[] {
				getString(R.string.manualinputnumber),
				getString(R.string.import_recentcall),
				getString(R.string.import_message),
				getString(R.string.import_contact) };
		numberdata = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, numberitems);
		numberdata.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		numberspinner.setAdapter(numberdata);
		numberspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Spinners also report their first selection when laid out, so when the screen
				// opens the manual branch runs once and prefills the number from the intent. Any
				// other choice locks the field and opens SelectNumberActivity with the chosen
				// label as importtype.
				String importtype = numberspinner.getSelectedItem()
						.toString();
				if (!importtype.equalsIgnoreCase(getString(
						R.string.manualinputnumber))) {
					numberedit.setCursorVisible(false);
					numberedit.setFocusable(false);
					numberedit.setFocusableInTouchMode(false);
					Intent intent = new Intent(BlackEditActivity.this,
							SelectNumberActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("importtype", importtype);
					intent.putExtras(bundle);
					startActivityForResult(intent,
							BLACK_EDITNUMBER_REQUEST_CODE);
				} else {
					// A missing number, or one shorter than three characters, leaves the field
					// empty, editable and focused.
					if (number != null && number.length() >= 3) {
						numberedit.setText(number);
						notesedit.requestFocus();
					} else {
						numberedit.setFocusable(true);
						numberedit.setCursorVisible(true);
						numberedit.setFocusableInTouchMode(true);
						numberedit.requestFocus();
						numberedit.setText("");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		typespinner = (Spinner) this.findViewById(R.id.typespinner);
		typeitems = new String[] { getString(R.string.allblocktype),
				getString(R.string.incomingcall),
				getString(R.string.message) };
		typedata = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeitems);
		typedata.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typespinner.setAdapter(typedata);
		savebtn = (Button) this.findViewById(R.id.savebtn);
		savebtn.setOnClickListener(this);
		cancelbtn = (Button) this.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);
		// loadData starts false on each new instance, so the suggestion load runs once per created
		// activity.
		if (!loadData) {
			loadData = true;
			loadUserdata();
		}
		LinearLayout ad_container = (LinearLayout) findViewById(R.id.adview);
		XcallAd.loadAdAsync(ad_container);
	}

	/**
	 * Builds the suggestion adapter off the main thread, then tells uiHandler to attach it; the
	 * handler reads the adapter field only after that message arrives.
	 */
	private void loadUserdata() {
		dlThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Vector<String> infos = Common.getAutoListInfos(context);
				// With no stored infos a single fixed suggestion is used, so the field always gets
				// an adapter.
				if (infos.size() == 0) {
					adapter = new ArrayAdapter<String>(BlackEditActivity.this,
							android.R.layout.simple_dropdown_item_1line,
							new String[] { "10086" });
				} else {

					adapter = new ArrayAdapter<String>(BlackEditActivity.this,
							android.R.layout.simple_dropdown_item_1line,
							infos.toArray(new String[1]));
				}

				Message msg = new Message();
				msg.what = REQUEST_USERDATA_CODE;
				uiHandler.sendMessage(msg);
			}
		});
		dlThread.start();

	}

	@Override
	public void onClick(View arg0) {
		int vid = arg0.getId();
		switch (vid) {
		case R.id.savebtn: {
			String number = numberedit.getText().toString();
			// An empty or blank field shows a notice and saves nothing.
			if (number == null || number.trim().length() <= 0) {
				showDialog(this, getString(R.string.blacklist),
						getString(R.string.numberaddtip), getString(R.string.yesok));
				break;
			}
			// The dialog is indeterminate and cancelable; cancelling only hides it, and the save
			// thread keeps running and still finishes the activity.
			savepd = ProgressDialog
					.show(this, getString(R.string.blacklist),
							getString(R.string.saving), true, true);

			savepd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
			savethread = new Thread(new Runnable() {

				@Override
				public void run() {
					String number = numberedit.getText().toString();
					String notes = notesedit.getText().toString();
					String typeinfo = typespinner.getSelectedItem().toString();
					// The chosen label maps to 0 for all kinds, 1 for calls and 2 for messages; a
					// label that matches none stays 0.
					int type = 0;
					if (typeinfo.equalsIgnoreCase(getString(
							R.string.allblocktype))) {
						type = 0;
					} else if (typeinfo.equalsIgnoreCase(getString(
							R.string.incomingcall))) {
						type = 1;
					} else if (typeinfo.equalsIgnoreCase(getString(
							R.string.message))) {
						type = 2;
					}
					String importtype = numberspinner.getSelectedItem()
							.toString();

					String[] numbers, names = null;
					// Spaces and commas both separate numbers. For example, "123,456" becomes
					// "123;456" and gives two entries; the empty pieces of ", ", double spaces or a
					// leading separator are skipped.
					number = number.replaceAll(" ", ";");
					number = number.replaceAll(",", ";");
					if (number.contains(";")) {
						numbers = number.split(";");
					} else {
						numbers = new String[] { number };
					}
					// Names are used only for imported numbers. They pair with numbers by index,
					// and a number without a name gets "". The import ends each name with ";",
					// and a name may hold spaces or commas, so only ";" separates names.
					if (name != null
							&& !importtype
									.equalsIgnoreCase(getString(
											R.string.manualinputnumber)
											.toString())) {
						if (name.contains(";")) {
							names = name.split(";");
						} else {
							names = new String[] { name };
						}
					}

					boolean isSeg = false;

					// 获取此选择框实例
					CheckBox ckbSeg = (CheckBox) findViewById(R.id.ckbSeg);

					// 检查控件是否被成功实例化,并获取其选中状态
					if (ckbSeg != null) {
						isSeg = ckbSeg.isChecked();
					}
					boolean added = false;
					for (int i = 0; i < numbers.length; i++) {
						if (numbers[i].length() == 0) {
							continue;
						}
						BlackWhiteInfo info = new BlackWhiteInfo();
						info.setNumber(numbers[i]);
						// Example: numbers "111;222" with name "n1;" give names ["n1"], so 111
						// gets n1 and 222 gets "".
						if (names != null && i < names.length) {
							info.setName(names[i]);
						} else {
							info.setName("");
						}
						info.setNotes(notes);
						info.setType(type);
						info.setUserType(0);
						info.setSeg(isSeg);
						// Without the shared list the loop stops at once and nothing is added or
						// saved.
						if (BlackWhiteActivity.blackwhiteinfos == null) {
							break;
						}
						// added is true if any add returned true, and only then is the list saved.
						added |= BlackWhiteActivity.blackwhiteinfos
								.addInfoToCTS(info);
					}
					if (added) {
						BlackWhiteActivity.blackwhiteinfos.Save();
					}
					// Success is posted even when nothing was added, so the screen closes either
					// way.
					uiHandler.sendEmptyMessage(SAVE_BTEDIT_SUCESS);
				}
			});
			savethread.start();
		}
			break;
		case R.id.cancelbtn:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void showDialog(Context context, String strTitle, String strMsg,
			String strOKBtn) {
		AlertDialog alert = new AlertDialog.Builder(context)
				.setTitle(strTitle)
				.setMessage(strMsg)
				.setPositiveButton(strOKBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {// do nothing
					}
				}).create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, so only a reply whose result code equals
		// BLACK_EDITNUMBER_REQUEST_CODE is used. That reply replaces the field text with the
		// selected numbers and keeps the matching names for the save.
		switch (resultCode) {
		case BLACK_EDITNUMBER_REQUEST_CODE:// 选择号码回调
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					numberedit.setText(b.getString("numbers"));
					name = b.getString("names");
				}
			}
			break;
		default:
			break;
		}
	}

	private ArrayAdapter<String> adapter = null;
	private ProgressDialog savepd = null;
	private Thread savethread = null;
	/**
	 * Message code for uiHandler, distinct from REQUEST_USERDATA_CODE (200).
	 */
	protected static final int SAVE_BTEDIT_SUCESS = 0;

	/**
	 * Created with the activity, so it handles messages on the thread that built the activity, the
	 * main thread, where view and dialog calls belong.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_USERDATA_CODE:
				if (numberedit != null && adapter != null) {
					numberedit.setAdapter(adapter);
				}
				break;
			case SAVE_BTEDIT_SUCESS:
				// The dialog may already be gone if the user cancelled it.
				if (savepd != null && savepd.isShowing()) {
					savepd.dismiss();
					savepd = null;
				}
				Intent intent = new Intent();
				// Returns BlackWhiteActivity.BLACK_EDIT_REQUEST_CODE as the result code, with an
				// empty intent.
				setResult(BlackWhiteActivity.BLACK_EDIT_REQUEST_CODE, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Closes the screen without saving, like the cancel button.
	 */
	public void titleBackOnClick(View view) {
		this.finish();
	}
}
