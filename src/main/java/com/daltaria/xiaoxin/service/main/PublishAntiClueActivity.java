package com.daltaria.xiaoxin.service.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.splash.main.RegAreaActivity;
import com.daltaria.xiaoxin.util.CommonTools;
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

import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;
import me.iwf.photopicker.widget.MultiPickResultView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布线索: a clue about a child seen somewhere (type "2", not tied to a missing notice): pictures
 * (optional), where and when, what was seen, the phone to call. Opened from the 发布 chooser of
 * AntiLostActivity; after publishing, the lists of 线索 and 与我有关 are told (hasPublishClue).
 */
@SuppressLint("SimpleDateFormat")
public class PublishAntiClueActivity extends BaseActivity implements OnClickListener {

	private TextView address;
	private TextView time;
	private EditText desc;
	private EditText phone;
	private Button publish;
	private MultiPickResultView resultView;
	private String mPageName = "PublishAntiClueActivity";

	private MyBroadcast broadcast = null;

	private String provinceId = "";
	private String cityId = "";
	private String areaId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_publish_anticlue);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		new TopBarBuilder(findViewById(R.id.header)).setTitle("发布线索")
				.setLeftClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doSomeThingBeforeFinish();
					}
				}).build();
		time = (TextView) findViewById(R.id.time);
		address = (TextView) findViewById(R.id.address);
		desc = (EditText) findViewById(R.id.desc);
		// Emoji are filtered out as they are typed, and the description is capped at 100
		// characters.
		desc.setFilters(new InputFilter[] {new EmojiFilter(this), new LengthFilter(100)});
		phone = (EditText) findViewById(R.id.phone);
		// 默认填自己的手机号
		phone.setText(UserPreference.getInstance(this).getPhoneNo());
		publish = (Button) findViewById(R.id.publish);
		resultView = (MultiPickResultView) findViewById(R.id.recyclerView);
		// Starts with the images already stored under "drr" in ImagePreference.
		resultView.init(8, this, 1, ImagePreference.getInstance(getApplicationContext()).getImagesList("drr"));
	}

	/**
	 * 离开前清掉选过的图片
	 */
	private void doSomeThingBeforeFinish() {
		// Runs on every way out (top bar, back, after publishing), so the next visit starts
		// without pictures. A failure here is only logged, so finish always runs.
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
		address.setOnClickListener(this);
		time.setOnClickListener(this);
		publish.setOnClickListener(this);
		// 地区选择（RegAreaActivity）用这个广播送回选中的地方
		IntentFilter filter = new IntentFilter("com.RegQu");
		// Registered once and unregistered in onDestroy.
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
			case R.id.publish:
				if (verify()) {
					// The loading dialog is shown before the network check, so the no-network
					// branch has to cancel it.
					DialogManager.getInstance().createLoadingDialog(this, getString(R.string.publishing)).show();
					if (NetworkUtils.isNetworkAvailable(this)) {
						// With no pictures, the clue is published at once with an empty pic.
						ArrayList<String> images = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");
						if (images.isEmpty()) {
							publish("");
						} else {
							// Reset for each attempt, so urls from an earlier failed attempt do
							// not count.
							stringBuffer = new StringBuilder();
							upload(images);
						}
					} else {
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(this, R.string.useless_network);
					}
				}
				break;
		}
	}

	StringBuilder stringBuffer = new StringBuilder();

	private void upload(final ArrayList<String> list) {
		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("AccessToken", token);
		map.put("Uid", uid);
		NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, map, list, new NetConnectTools.CallBackListen() {
			@Override
			public void onSuccess(String result) {
				try {
					String url = JsonUtil.getFileUrlBig(result);
					// Each success adds one url and a ";". With three pictures, publishing starts
					// after the third: "u1;u2;u3;" splits into 3, because the trailing empty entry
					// is dropped.
					stringBuffer.append(url + ";");
					// 全部图片都传完了才发布
					if (stringBuffer.toString().split(";").length == list.size()) {
						publish(stringBuffer.toString());
					}
				} catch (Exception e) {
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(PublishAntiClueActivity.this, R.string.publish_fail);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failure of any one picture ends the attempt. The count then never reaches the
				// number of pictures, so nothing is published.
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(PublishAntiClueActivity.this, R.string.publish_fail);
			}

			@Override
			public void onFinished() {

			}
		});
	}

	protected void publish(String pic) {
		// Emoji are removed again here. A description made only of emoji ends up empty, and
		// nothing is sent.
		String content = Utils.filterEmoji(desc.getText().toString().trim()).trim();
		if (content.length() == 0) {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, R.string.not_support_expressions_submitted);
			return;
		}
		String reqUrl = Global.UrlApi + "api/v2/users/" + uid + "/missingSafe";
		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("AccessToken", token);
		map.put("Uid", uid);
		JSONObject obj = new JSONObject();
		try {
			// Type "2" with an empty parentId marks a clue that is not tied to a missing notice.
			obj.put("type", "2");
			obj.put("parentId", "");
			obj.put("content", content);
			obj.put("phone", phone.getText().toString().trim());
			obj.put("contacts", UserPreference.getInstance(this).getUserName());
			obj.put("pic", pic);
			// The picked time, in yyyy-MM-dd HH:mm:ss.
			obj.put("missingTime", time.getText().toString().trim());
			obj.put("address", address.getText().toString().trim());
			// These ids arrive with the place from RegAreaActivity and stay empty until an area is
			// picked.
			obj.put("provinceId", provinceId);
			obj.put("cityId", cityId);
			obj.put("areaId", areaId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetConnectTools.getInstance().postData(reqUrl, map, null, obj.toString(), new NetConnectTools.CallBackListen() {
			@Override
			public void onSuccess(String result) {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(PublishAntiClueActivity.this, R.string.publish_success);
				// Tells the lists of 线索 and 与我有关 to reload; result 40 goes to the caller.
				Intent it = new Intent("com.juzi.exiaoxin.hasPublishClue");
				it.putExtra("which", "clue");
				sendBroadcast(it);
				setResult(40);
				doSomeThingBeforeFinish();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(PublishAntiClueActivity.this, R.string.publish_fail);
			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 按界面顺序检查，只提示第一个没填的
	 */
	public boolean verify() {
		boolean result = false;
		if (time.getText().toString().trim().equals("")) {
			CommonTools.showToast(this, "请选择时间");
		} else if (address.getText().toString().trim().equals("")) {
			CommonTools.showToast(this, "请选择地址");
		} else if (desc.getText().toString().trim().equals("")) {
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
		// Results from the picture picker are handed to resultView.
		resultView.onActivityResult(requestCode, resultCode, data);
	}

	private Dialog timeDialog;

	private void showTimePopupWindow() {
		// The dialog is built once and reused, so the wheels keep the last choice; on first build
		// they start at the current time.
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
					// A time later than now keeps the dialog open with a prompt. A time that does
					// not parse also leaves it open.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = sdf.parse(main.getTime());
						// 发现的时间不能晚于现在
						if (date.getTime() <= new Date().getTime()) {
							time.setText(main.getTime());
							timeDialog.dismiss();
						} else {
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

	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The place name and its province, city and area ids come in the extras "name",
			// "puuid", "cuuid" and "quuid".
			address.setText(intent.getExtras().getString("name"));
			provinceId = intent.getExtras().getString("puuid");
			cityId = intent.getExtras().getString("cuuid");
			areaId = intent.getExtras().getString("quuid");
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same cleanup as the top bar.
		doSomeThingBeforeFinish();
	}

	@Override
	protected void onDestroy() {
		if (broadcast != null) {
			unregisterReceiver(broadcast);
			// Cleared so that a second call cannot unregister the receiver twice.
			broadcast = null;
		}
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
