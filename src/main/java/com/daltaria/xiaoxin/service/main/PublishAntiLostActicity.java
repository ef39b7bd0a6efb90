/*
 * Collects a report about a missing child (photos, name, age, gender, missing time, area,
 * description, phone) and publishes it in two network steps. Tapping publish runs verify, shows a
 * loading dialog and uploads the images listed under "uploadDir" in ImagePreference. Only when the
 * returned URL count matches the image count does publish post a JSON body carrying those URLs
 * joined by semicolons. Age and time come from dialogs built once and reused, while the area text
 * and its three ids arrive through a receiver registered in initView and removed in onDestroy.
 * Back navigation and a successful publish both finish through doSomeThingBeforeFinish, which
 * clears the stored image lists.
 */
package com.daltaria.xiaoxin.service.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.splash.main.RegAreaActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.iwf.photopicker.PhotoPickUtils;
import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;
import me.iwf.photopicker.widget.MultiPickResultView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class PublishAntiLostActicity extends BaseActivity implements OnClickListener {

	private TextView age;
	private TextView address;
	private TextView time;
	private EditText name;
	private EditText desc;
	private EditText phone;
	private RadioGroup rg;
	private RadioButton boy;
	private RadioButton girl;
	private Button publish;
	private ImageView add_pic;
	private Camera camera;

	private float density;
	private static final int TAKE_PICTURE = 0;
	private String path = "";
	private MultiPickResultView resultView;
	private int viewTop;
	private int viewBottom;
	private String mPageName = "PublishAntiLostActicity";
	private View topbar;

	/**
	 * 选择年龄对话框
	 */
	private Dialog ageDialog;
	private String[] ages = null;

	private MyBroadcast broadcast = null;

	/**
	 * Sent as childSex; starts as "1" to match a boy selection and is rewritten only by the radio
	 * group listener in initView.
	 */
	private String gender = "1";

	/**
	 * Filled only by MyBroadcast when an area is chosen; they stay empty strings if no broadcast
	 * arrives, and are posted as they are.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String areaId = "";

	private final int OPEN_CAMERA = 20;
	private final int OPEN_ALBUM = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_publishantilost);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// The top-bar back button uses the same cleanup as the system back key, so picked images
		// never outlive the screen.
		topbar = new TopBarBuilder(findViewById(R.id.header)).setTitle("发布信息")
				.setLeftClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doSomeThingBeforeFinish();
					}
				}).build();
		rg = (RadioGroup) findViewById(R.id.radiogroup);
		boy = (RadioButton) findViewById(R.id.boy);
		girl = (RadioButton) findViewById(R.id.girl);
		time = (TextView) findViewById(R.id.time);
		age = (TextView) findViewById(R.id.age);
		address = (TextView) findViewById(R.id.address);
		name = (EditText) findViewById(R.id.name);
		// Emoji are filtered out and the child's name is capped at 12 characters; the description
		// below is capped at 100.
		name.setFilters(new InputFilter[] {new EmojiFilter(this),new LengthFilter(12)});
		desc = (EditText) findViewById(R.id.desc);
		desc.setFilters(new InputFilter[] {new EmojiFilter(this),new LengthFilter(100)});
		phone = (EditText) findViewById(R.id.phone);
		publish = (Button) findViewById(R.id.publish);
		resultView = (MultiPickResultView) findViewById(R.id.recyclerView);
		// Seeds the picker with the "drr" list saved in ImagePreference, so images picked earlier
		// show again when the screen opens.
		resultView.init(8,this, 1,ImagePreference.getInstance(getApplicationContext()).getImagesList("drr"));
	}

	/**
	 * Clears every saved image list and deletes picker files before closing. Any failure is only
	 * logged, so finish() still runs and the user is never stuck on the screen.
	 */
	private void doSomeThingBeforeFinish() {
		try {
			ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
			BimpUtils.deleteFile(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void initView() {
		age.setOnClickListener(this);
		address.setOnClickListener(this);
		time.setOnClickListener(this);
		publish.setOnClickListener(this);
		// Any id other than the boy button, including the girl button, maps to "0".
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == boy.getId()) {
					gender = "1";
				} else {
					gender = "0";
				}
			}
		});
		// Stops the parent container from taking the gesture so the multi-line description can
		// scroll itself; returning false lets the EditText still handle the touch.
		desc.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Screen density turns dp sizes into pixels; for example density 3.0 gives a width of 104
		// * 3 = 312 px.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		int gridviewWidth = (int) (104 * density);
		int height=100;
		int stepSize = (int) (height * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LayoutParams.WRAP_CONTENT);

		ages = getResources().getStringArray(R.array.ages);
		// The null check keeps the receiver from being registered twice; onDestroy unregisters it
		// and sets it back to null.
		IntentFilter filter = new IntentFilter("com.RegQu");
		if (broadcast == null) {
			broadcast = new MyBroadcast();
			registerReceiver(broadcast, filter);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.time:
				showTimePopupWindow();
				break;
			case R.id.address:
				openActivity(RegAreaActivity.class);
				break;
			case R.id.age:
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The age field's window token is used, so this works even when no view has focus.
				imm.hideSoftInputFromWindow(age.getWindowToken(), 0);
				showAgePopupWindow();
				break;
			case R.id.publish:
				if (verify()) {
					DialogManager.getInstance().createLoadingDialog(this, getString(R.string.publishing)).show();
					if (NetworkUtils.isNetworkAvailable(this)) {
						// Cleared before each attempt so URLs from an earlier failed upload are
						// not counted again.
						stringBuffer = new StringBuilder();
						upload(ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir"));
					} else {
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(this, R.string.useless_network);
					}
				}
				break;
		}
	}

	/**
	 * Shows a single-button alert that closes itself; any exception while building it is only
	 * logged.
	 */
	public void showUpdateDialog(Context context, String msg) {
		try {
			CustomSureDialog.getInstance().createAlertDialog(context, msg, "知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomSureDialog.getInstance().cancelAlertDialog();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			switch (requestCode) {
				// The permission result is handled only for the album request code; all other
				// codes go to the superclass.
				case OPEN_ALBUM:
					// Only when storage is granted is the album opened, with the already picked
					// images and the photo count limit.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						ImagePreference instance = ImagePreference.getInstance(this);
						PhotoPickUtils.startPickWithCount(this, instance.getImagesList("drr"), instance.getPhotoCount());
					} else {
						// The check stops a second alert from stacking on one already showing. An
						// empty grantResults array makes the index above throw, and the empty
						// catch then drops it silently.
						if (!CustomSureDialog.getInstance().isAlertDialog()) {
							showUpdateDialog(PublishAntiLostActicity.this, getString(R.string.open_external_storage));
						}
					}
					break;
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Shared across upload callbacks: stringBuffer collects "url;" pieces and pics holds them
	 * after splitting.
	 */
	String[] pics = new String[8];
	StringBuilder stringBuffer = new StringBuilder();
	int k = 0;

	/**
	 * Sends the whole list in one upLoadPicture call with the token and uid as headers. On success
	 * the URL is appended and the buffer split on ';'. With one image and URL "u", the buffer
	 * becomes "u;" and splits to one entry, which equals list.size() of 1, so publish("u;") runs.
	 * Any count mismatch, parse failure or network error closes the loading dialog; errors and
	 * mismatches also show a failure toast.
	 */
	private void upload(ArrayList<String> list) {
		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("AccessToken", token);
		map.put("Uid", uid);
		NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, map, list, new NetConnectTools.CallBackListen() {
			@Override
			public void onSuccess(String result) {
				try {
					String url = JsonUtil.getFileUrlBig(result);
					stringBuffer.append(url + ";");
					pics = stringBuffer.toString().split(";");
					if (pics.length == list.size()) {
						publish(stringBuffer.toString());
					} else {
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(PublishAntiLostActicity.this, R.string.publish_fail);
					}
				} catch (Exception e) {
					DialogManager.getInstance().cancelDialog();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(PublishAntiLostActicity.this, R.string.publish_fail);
				DialogManager.getInstance().cancelDialog();
			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Runs only after the upload succeeded, with the loading dialog still showing, so every path
	 * below must close it.
	 */
	protected void publish(String url) {
		String filter = Utils.filterEmoji(desc.getText().toString().trim());
		String content = filter.trim();
		// The description can pass verify and still be empty here if it held only emoji, so
		// posting is refused and the dialog is closed.
		if(content.length() == 0) {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(PublishAntiLostActicity.this,R.string.not_support_expressions_submitted);
		} else {
			String reqUrl = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(this).getUid() + "/missingSafe";
			try {
				ArrayMap<String, String> map = new ArrayMap<>();
				map.put("AccessToken", token);
				map.put("Uid", uid);
				JSONObject obj = new JSONObject();
				try {
					obj.put("content", content);
					obj.put("phone", phone.getText().toString());
					obj.put("pic", url);
					// Fixed to "1" for this kind of report; the remaining fields are copied from
					// the form as shown.
					obj.put("type", "1");
					obj.put("missingTime", time.getText().toString().trim());
					obj.put("childAge", age.getText().toString().trim());
					obj.put("childSex", gender);
					obj.put("childName", name.getText().toString().trim());
					obj.put("address", address.getText().toString().trim());
					obj.put("provinceId", provinceId);
					obj.put("cityId", cityId);
					obj.put("areaId", areaId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A JSONException while building the body is only logged, so the post can go out
				// with the fields already added.
				NetConnectTools.getInstance().postData(reqUrl, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
					@Override
					public void onSuccess(String result) {
						DialogManager.getInstance().cancelDialog();
						ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
						CommonTools.showToast(PublishAntiLostActicity.this,R.string.publish_success);
						// The stored publish date is the chosen missing time from the time field,
						// not the moment of posting.
						String createTime = time.getText().toString().trim();
						UserPreference.getInstance(getBaseContext()).storePublishDate(createTime);
						Intent data = new Intent();
						// Passes the caller's currentItem back unchanged (0 if none was given)
						// under result code 40, then broadcasts that a lost report was published
						// before cleaning up and finishing.
						data.putExtra("currentItem", getIntent().getIntExtra("currentItem", 0));
						setResult(40, data);
						Intent it = new Intent("com.juzi.exiaoxin.hasPublishLost");
						it.putExtra("which", "lost");
						sendBroadcast(it);
						doSomeThingBeforeFinish();
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(PublishAntiLostActicity.this,R.string.publish_fail);
					}

					@Override
					public void onFinished() {

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failing one shows its prompt: images, name,
	 * age, time, address, description, phone. The phone passes only when it is exactly 11
	 * characters long; its digits are not checked.
	 */
	public boolean verify() {
		boolean result = false;
		if (ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir").isEmpty()) {
			CommonTools.showToast(this, "请上传图片");
		} else if (name.getText().toString() == null || name.getText().toString().trim().equals("")) {
			CommonTools.showToast(this, "请输入名字");
		} else if (age.getText().toString() == null || age.getText().toString().trim().equals("")) {
			CommonTools.showToast(this, "请选择年龄");
		} else if (time.getText().toString() == null || time.getText().toString().trim().equals("")) {
			CommonTools.showToast(this, "请选择时间");
		} else if (address.getText().toString() == null || address.getText().toString().trim().equals("")) {
			CommonTools.showToast(this, "请选择地址");
		} else if (desc.getText().toString() == null || desc.getText().toString().trim().equals("")) {
			CommonTools.showToast(this, "请输入描述");
		} else if (TextUtils.isEmpty(phone.getText().toString()) || phone.getText().toString().length() != 11) {
			CommonTools.showToast(this, "请输入正确的手机号码");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the picker view so it can add photos from the camera or album;
		// nothing is handled here.
		resultView.onActivityResult(requestCode,resultCode,data);
	}

	/**
	 * 显示年龄选择对话框
	 */
	@SuppressWarnings("deprecation")
	private void showAgePopupWindow() {
		// Built on first use and reused afterwards, so the list adapter and listener are set up
		// only once.
		if (ageDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.antilost_select_area, null);
			ListView lv = (ListView) view.findViewById(R.id.list);
			TextView tv = (TextView) view.findViewById(R.id.title);
			tv.setText("选择年龄");
			lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, ages));
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stores the chosen label text itself, which is later posted as childAge.
					age.setText(ages[position]);
					ageDialog.dismiss();
				}
			});
			ageDialog = new Dialog(this, R.style.textDialogStyle);
			ageDialog.setCancelable(true);
			ageDialog.setContentView(view);

			Window dialogWindow = ageDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = LayoutParams.WRAP_CONTENT;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The dialog is two thirds of the screen height; on a 1920 px tall screen that is 1280
			// px.
			lp.height = dm.heightPixels * 2 / 3;
			dialogWindow.setAttributes(lp);
		}
		ageDialog.show();
	}

	private Dialog timeDialog;

	@SuppressWarnings("deprecation")
	private void showTimePopupWindow() {
		// Built once; later calls show the same wheel, still set to the last position the user
		// left.
		if (timeDialog == null) {
			View v = getLayoutInflater().inflate(R.layout.layout_select_time, null);
			final TimeWheelMain main = new TimeWheelMain(v);
			v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					timeDialog.dismiss();
				}
			});
			v.findViewById(R.id.make_sure).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The wheel's text must parse in this pattern; if it does not, the
						// exception is logged and the dialog stays open.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String str = main.getTime();
						Date date = sdf.parse(str);
						System.out.println(date.getTime());
						Date nowTime = new Date();
						long now = nowTime.getTime();
						// Only times up to now are accepted. If it is 14:00 and the wheel shows
						// 15:00 today, a prompt appears and the dialog stays open for another
						// choice.
						if(date.getTime()<=now){
							time.setText(main.getTime());
							timeDialog.dismiss();
						}else{
							showToast("超过当前时间,请重新选择");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			ScreenInfo info = new ScreenInfo(this);
			main.screenheight = info.getHeight();
			Calendar c = Calendar.getInstance();
			// The wheel starts at the current date and time; Calendar.MONTH is zero-based and is
			// passed unchanged.
			main.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

			timeDialog = new Dialog(this, R.style.textDialogStyle);
			timeDialog.setCancelable(true);
			timeDialog.setContentView(v);
			Window dialogWindow = timeDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
		}
		timeDialog.show();
	}

	/**
	 * Handles broadcasts with the "com.RegQu" action. It takes the display name and the province,
	 * city and area ids from the extras; publish later sends all four.
	 */
	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			address.setText(intent.getExtras().getString("name"));
			provinceId = intent.getExtras().getString("puuid");
			cityId = intent.getExtras().getString("cuuid");
			areaId = intent.getExtras().getString("quuid");
		}
	}


	@Override
	public void onBackPressed() {
		doSomeThingBeforeFinish();
	}

	/**
	 * Unregistering here matches the single registration in initView and avoids a leaked receiver.
	 */
	@Override
	protected void onDestroy() {
		if (broadcast != null) {
			unregisterReceiver(broadcast);
			broadcast = null;
		}
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);

		// Posted so the bounds are read after layout; read earlier, the rectangle would still be
		// empty. The stored bottom edge is used by dispatchTouchEvent.
		resultView.post(new Runnable() {
			@Override
			public void run() {
				Rect viewRect = new Rect();
				resultView.getGlobalVisibleRect(viewRect);
				viewTop = viewRect.top;
				viewBottom = viewRect.bottom;
				System.out.println("范围是：" + viewRect.top + "底部：" + viewRect.bottom + "左边：" + viewRect.left + "右边：" + viewRect.right);
			}
		});
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private long t = 0;
	private float rawY;

	/**
	 * Sets canMove for every touch before normal dispatch: true only when the touch lies below the
	 * picker view's bottom edge. Until onResume's measurement runs, viewBottom is 0, so any touch
	 * with a positive raw Y sets canMove to true.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		rawY = event.getRawY();
		if (rawY > viewBottom) {
			canMove = true;
		} else {
			canMove = false;
		}
		return super.dispatchTouchEvent(event);
	}
}
