/*
 * Embeds a live video player from the LeChange open SDK in a vertical layout and reacts to its
 * playback and gesture events. Construction inflates the layout, sizes the video frame for
 * portrait, binds the SDK play window into it and registers an inner listener for its callbacks.
 * play() stops any running stream and starts a real-time one. Results arrive on SDK callbacks and
 * are posted through one Handler to the thread that built the view. The fullscreen button asks the
 * host, through ViewChangeListener, to rotate the activity, and the host reports the new
 * configuration back through initWindow.
 */
package com.daltaria.xiaoxin.service.online;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.util.CommonTools;
import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

import java.io.FileOutputStream;

public class DaHuaPlayView extends LinearLayout implements View.OnClickListener{
	public RelativeLayout rl_default_bg; //没有数据的时候显示
	public RelativeLayout live_menu;
	public FrameLayout live_window;
	/**
	 * 视频预览窗口
	 */
	public LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
	public RelativeLayout live_window_content;
	public ImageView live_scale;
	/**
	 * Starts as isNone and is set only by onClick to the orientation just requested from the host.
	 */
	protected ORIENTATION mOrientation = ORIENTATION.isNone;
	public LCOpenSDK_EventListener listener;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructed
	 * the view, normally the UI thread.
	 */
	public Handler mHander = new Handler();

	/**
	 * Success code from the SDK's audio calls; openAudio and closeAudio compare the SDK return
	 * value against it.
	 */
	protected static final int retOK = 1;
	private boolean isPlaying;
	private Context mcontext;
	private boolean isRecord = false;//是否录像了
	private boolean isOpenSound = false;//是否开启声音
	private boolean IsPTZOpen = false;
	public ViewChangeListener viewChangeListener;

	public DaHuaPlayView(Context context) {
		super(context);
		initView(context);
	}

	public DaHuaPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DaHuaPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Every constructor runs this, so the API host is set before the play window is created.
	 */
	private void initView(Context context) {
		//设置域名
		LCOpenSDK_Api.setHost("openapi.lechange.cn:443");
		mcontext = context;
		View view = View.inflate(context, R.layout.dahua_play_view, this);
		live_scale = (ImageView) view.findViewById(R.id.live_scale);
		live_window = (FrameLayout) view.findViewById(R.id.live_window);
		live_window_content = (RelativeLayout) view.findViewById(R.id.live_window_content);
		live_menu = (RelativeLayout) view.findViewById(R.id.live_menu);
		rl_default_bg = (RelativeLayout) view.findViewById(R.id.rl_default_bg);
		//设置默认竖屏的时候
		LinearLayout.LayoutParams mLayoutParams = (LayoutParams) live_window.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		mLayoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
		mLayoutParams.height = CommonTools.dip2px(mcontext,200);
		mLayoutParams.setMargins(0, 10, 0, 0);
		live_window.setLayoutParams(mLayoutParams);

		// The SDK draws video into live_window_content, so that container must exist before this
		// call.
		mPlayWin.initPlayWindow(context, live_window_content, 0);

		live_scale.setOnClickListener(this);
		listener = new MyBaseWindowListener();
		mPlayWin.setWindowListener(listener);
		mPlayWin.openTouchListener();
	}

	/**
	 * Meant to be called by the host after a configuration change. Landscape fills the whole
	 * screen; portrait goes back to 200 dp. Any other orientation leaves the size as it was, apart
	 * from reapplying the params.
	 */
	protected void initWindow(Configuration mConfiguration) {
		LayoutParams mLayoutParams = (LayoutParams) live_window.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLayoutParams.width = mcontext.getResources().getDisplayMetrics().widthPixels;
			Resources resources = getResources();
			dm = resources.getDisplayMetrics();
			mLayoutParams.height = dm.heightPixels;
			mLayoutParams.setMargins(0, 0, 0, 0);
		} else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLayoutParams.width = mcontext.getResources().getDisplayMetrics().widthPixels;
			mLayoutParams.height = CommonTools.dip2px(mcontext,200);
			mLayoutParams.setMargins(0, 0, 0, 0);
		}
		live_window.setLayoutParams(mLayoutParams);


		// This tag drives onClick. Until initWindow has run, the tag is null, so the first tap
		// asks for landscape.
		if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			live_scale.setTag("LANDSCAPE");
		} else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			live_scale.setTag("PORTRAIT");
		}
	}

	//退出
	public void destoryView() {
		mPlayWin.uninitPlayWindow();
	}

	@Override
	public void onClick(View view) {
		// A ViewChangeListener must be set before the button is tapped. For example, with the tag
		// "LANDSCAPE" a tap requests SCREEN_ORIENTATION_PORTRAIT, and any other tag requests
		// landscape.
		if (view.getId() == R.id.live_scale) {
			if ("LANDSCAPE".equals(live_scale.getTag())) {
				mOrientation = ORIENTATION.isPortRait;
				viewChangeListener.changeActitivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				mOrientation = ORIENTATION.isLandScape;
				viewChangeListener.changeActitivityOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	class MyBaseWindowListener extends LCOpenSDK_EventListener {
		//播放结果反馈
		@Override
		public void onPlayerResult(int index, String ret, int success) {
			// A success value of 99 is checked before the ret codes. Either error path stops
			// playback on the handler thread, not on the SDK callback thread.
			if (success == 99 ) {
				if (mHander != null) {
					mHander.post(new Runnable() {

						@Override
						public void run() {
							stop("检查网络和密钥");
						}
					});
				}
			}else if(ret.equals("0")||ret.equals("1")||ret.equals("3")||ret.equals("7")){//播放出错

				if (mHander != null) {
					mHander.post(new Runnable() {

						@Override
						public void run() {
							stop("播放出错");
						}
					});
				}
			}
		}

		//播放成功，以后就会持续接收到数据，子类可以用来隐藏播放控件loading等。
		@Override
		public void onPlayBegan(int index) {
			// isPlaying is set on the callback thread right away, while opening audio and hiding
			// the placeholder wait for the posted runnable.
			isPlaying = true;
			if (mHander != null) {
				mHander.post(new Runnable() {

					@Override
					public void run() {
						boolean result = openAudio();
						// The placeholder is hidden once video plays, whether audio opens or not.
						if (result) {
							isOpenSound = true;
						}
						rl_default_bg.setVisibility(GONE);
					}
				});
			}
		}
		//接流回调，如果需要在其它地方录像，用此函数做缓存。
		@Override
		public void onStreamCallback(int index, byte[] buf, int size) {
			FileOutputStream fout = null;
			try {
				// The file lives in the app's private files directory. Exceptions are printed and
				// otherwise ignored, so a failed write does not disturb playback.
				String filePath = mcontext.getFilesDir().getPath() + "/streamCallback.ts";
				// The file is opened in append mode, so data from successive streams builds up in
				// one file. Only the first size bytes of the buffer are written.
				fout = new FileOutputStream(filePath, true);
				fout.write(buf, 0, size);
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		//在视频控件的长安按下方法,子类可能需要更改一些Loading位置等
		@Override
		public void onWindowLongPressBegin(final int index, Direction direction, float x, float y) {// 手指只是在单指点击屏幕，没有滑动屏幕
		}

		@Override
		public void onWindowLongPressEnd(final int index) {

		}

		@Override
		public void onZooming(int index, float scale) {
			// Zoom and pan gestures act on the picture only while IsPTZOpen is false.
			if (!IsPTZOpen) {
				mPlayWin.doScale(scale);
			}
		}

		@Override
		public void onZoomEnd(int index, ZoomType type) {
			if (!IsPTZOpen) {
			}
		}

		//滑动开始
		@Override
		public boolean onSlipBegin(int index, Direction direction, float x, float y) {
			// Returns true in every case, whatever the zoom level.
			if (!IsPTZOpen && mPlayWin.getScale() > 1.0f) {
				Log.d("ContentValues", "onflingBegin ");
			}
			return true;
		}

		//滑动中
		@Override
		public void onSlipping(int index, Direction direction, float preX,
							   float preY, float curX, float curY) {
			if (IsPTZOpen) {
				return;
			}
			// Panning only applies once zoomed past 1.0. At scale 1.0, a drag moves nothing.
			if (mPlayWin.getScale() > 1.0f) {
				Log.d("ContentValues", "onflingBegin onFlinging");
				mPlayWin.doTranslate(curX, curY);
			}
		}

		@Override
		public void onSlipEnd(int index, Direction direction, float curX,
							  float curY) {
			if (IsPTZOpen) {
				return;
			}
			if (mPlayWin.getScale() > 1.0f) {
				Log.d("ContentValues", "onflingBegin onFlingEnd");
			}
		}

		/**
		 * Maps the eight gesture directions to their Cloud counterparts. Any other Direction value
		 * gives null.
		 */
		private Cloud direction2Cloud(Direction direction) {
			Cloud dir = null;
			switch (direction) {
				case Up:
					dir = Cloud.up;
					break;
				case Down:
					dir = Cloud.down;
					break;
				case Left:
					dir = Cloud.left;
					break;
				case Right:
					dir = Cloud.right;
					break;
				case Left_up:
					dir = Cloud.leftUp;
					break;
				case Left_down:
					dir = Cloud.leftDown;
					break;
				case Right_up:
					dir = Cloud.rightUp;
					break;
				case Right_down:
					dir = Cloud.RightDown;
					break;
				default:
					break;
			}
			return dir;
		}

		@Override
		public void onWindowDBClick(int index,float x, float y) {
			// Double tap toggles the menu between GONE and VISIBLE. If it is INVISIBLE, it stays
			// that way.
			switch (live_menu.getVisibility()) {
				case View.GONE:
					live_menu.setVisibility(View.VISIBLE);
					break;
				case View.VISIBLE:
					live_menu.setVisibility(View.GONE);
					break;
			}

		}
	}

	public boolean openAudio() {
		return mPlayWin.playAudio() == retOK;
	}

	public boolean closeAudio() {
		return mPlayWin.stopAudio() == retOK;
	}

	/**
	 * 停止播放
	 */
	public void stop(final String res) {
		// Audio is closed only if onPlayBegan managed to open it, and the flag is cleared so a
		// second stop does not close it again.
		if (isOpenSound) {
			closeAudio();
			isOpenSound = false;
		}
		mPlayWin.stopRtspReal();
		isPlaying = false;
		if (mHander != null) {
			mHander.post(new Runnable() {
				@Override
				public void run() {
					if (res.length() > 0) {
					}
				}
			});
		}
	}

	/**
	 * 开始播放
	 * @param index
     * @param token
     * @param deviceID
     * @param encryptKey 如果没有开加密，需要传递null
     */
	public void play(int index,String token, String deviceID, String encryptKey, final LCOpenSDK_PlayWindow playControl) {
		stop("开始播放");
		// When encryptKey is null, the device ID is passed as the key. For example, play(0, t,
		// "ABC", null, w) sends "ABC" for both the device and the key. The earlier stop call ends
		// any current stream first.
		mPlayWin.playRtspReal(token,deviceID,encryptKey!=null?encryptKey:deviceID,0,0);
	}

	public ViewChangeListener getViewChangeListener() {
		return viewChangeListener;
	}

	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}

	public enum ORIENTATION {
		isPortRait, isLandScape, isNone;
	}

	/**
	 * Includes zoom and stop values in addition to the eight directions direction2Cloud returns.
	 */
	public enum Cloud {
		up, down, left, right, leftUp, rightUp, leftDown, RightDown, zoomin, zoomout, stop
	}

	/**
	 * changeActitivityOrientation receives ActivityInfo.SCREEN_ORIENTATION_* values from onClick.
	 */
	public interface ViewChangeListener {
		void changeActitivityOrientation(int orientation);
		void playStart(int index);
	}

	public void hideTvSend() {
	}

	public void hideExpressionView() {

	}
}
