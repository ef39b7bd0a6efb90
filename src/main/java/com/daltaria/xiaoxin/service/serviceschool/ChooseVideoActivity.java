/*
 * Lets the user pick a video from the device's media store, or record a new one, and passes the
 * chosen file path back to the caller. onCreate installs a message handler and finds the views.
 * initView then builds the grid adapter and the album popup, and starts initVideosThread. That
 * thread queries MediaStore, groups the videos by album into AllList, and posts message 1 when
 * videos were found or 0 when none were. On the handler side, a "record" placeholder tile is put
 * in front of the grid data, and message 1 also wires up the album popup. Both the
 * thumbnail-preview path and the record path are launched with CHOOSEVIDEO, so they return through
 * the same branch of onActivityResult.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.model.Video;
import com.daltaria.xiaoxin.service.adapter.SelectVideoActivity_BottomListDialogAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.abslistview.CommonAdapter;
import com.daltaria.xiaoxin.view.abslistview.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ChooseVideoActivity extends BaseActivity {

    /**
     * Grid adapter created in initView; its data is later replaced by the handler and by album
     * taps in the popup.
     */
    GridePic adapter;
    private RelativeLayout layout_bottom;
    private Button btn_chooseType;
    private GridView allVideo;
    private PopupWindow popupWindow;
    private SelectVideoActivity_BottomListDialogAdapter popupWindowAdapter;
    /**
     * Album list shown inside the popup; it only gets an adapter and click listener when message 1
     * arrives.
     */
    ListView __picker_listView;
    private int finishNum;
    private int unFinishNum;
    private ArrayList<Student> students;
    /**
     * One request code serves both VideoPreviewActivity and RecordVideoActivity, so a single check
     * in onActivityResult handles either screen.
     */
    public static final int CHOOSEVIDEO = 10;
    public static final int VIDEOPLAY = 16;
    /**
     * Page name reported to MobclickAgent in onResume and onPause, so the start and end of this
     * page are paired.
     */
    private final String mPageName = "ChooseVideoActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CHOOSE comes back from the preview or recording screen; the chosen path is then
        // passed on to this activity's caller with result code 12.
        if (requestCode == CHOOSEVIDEO && resultCode == VideoPreviewActivity.RESULT_CHOOSE) {
            String path = data.getStringExtra("path");
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(12, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with AppManager before the layout is set.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_video);
        // The handler receives the results posted by initVideosThread. The guard below drops a
        // message if the activity is already finishing, since the scan can complete after the user
        // has left.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // No videos were found, so the grid ends up holding only the record
                    // placeholder.
                    case 0:
                        Video video = new Video();
                        video.isTakeVideo = true;
                        list.add(video);
                        adapter.setNewData(list);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The thread's list replaces the field. The placeholder goes at index 0 so
                        // the record tile is always the first cell.
                        list = (List<Video>) msg.obj;
                        Video video1 = new Video();
                        video1.isTakeVideo = true;
                        list.add(0, video1);
                        adapter.setNewData(list);

                        // The popup adapter is only built in this branch, so when no videos exist
                        // the album button's click returns early because popupWindowAdapter is
                        // still null.
                        popupWindowAdapter = new SelectVideoActivity_BottomListDialogAdapter(ChooseVideoActivity.this, AllList);
                        __picker_listView.setAdapter(popupWindowAdapter);
                        popupWindowAdapter.setAllList(AllList);
                        __picker_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                popupWindow.dismiss();
                                // The album is picked by its position in AllList.keySet()
                                // iteration order, so the popup rows must follow that same order
                                // for a tap to select the matching album.
                                String album = (String) AllList.keySet().toArray()[position];
                                Video video2 = new Video();
                                video2.isTakeVideo = true;
                                // A copy is made so that inserting the placeholder does not change
                                // the album's own list stored in AllList.
                                List<Video> videos = new ArrayList();
                                videos.addAll(AllList.get(album));
                                videos.add(0, video2);
                                adapter.setNewData(videos);
                                btn_chooseType.setText(album);
                            }
                        });
                        break;
                }
            }
        };
        // Views are looked up before initView, because initView sets the adapter on allVideo and
        // builds the popup.
        findViewById();
        initView();
    }

    /**
     * Sizes the popup to at most four album rows: height = row dimension × min(count, 4). For
     * example, 6 albums give 4 rows and the rest scroll; 2 albums give 2 rows.
     */
    public void adjustHeight() {
        if (popupWindowAdapter == null) {
            return;
        }
        int count = popupWindowAdapter.getCount() >= 4 ? 4 : popupWindowAdapter.getCount();
        if (popupWindow != null) {
            popupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.__picker_item_directory_height) * count);
        }
    }

    @Override
    protected void findViewById() {
        // The left button of the top bar just closes this screen, with no result set.
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ChooseVideoActivity.this.finish();
                    }
                })
                .setTitle("选择小视频");
        allVideo = (GridView) findViewById(R.id.allVideo);
        btn_chooseType = (Button) findViewById(R.id.btn_chooseType);
        btn_chooseType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The album button toggles the popup: a second tap closes it.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    if (isFinishing() || popupWindowAdapter == null) {
                        return;
                    }
                    adjustHeight();
                    // The height is set first because showUp2 uses pop.getHeight() to place the
                    // popup just above the bottom bar.
                    showUp2(layout_bottom, popupWindow);
                }

            }
        });
        // Assigned after the listener is attached; that is fine because the listener only reads
        // layout_bottom when a click happens.
        layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
    }

    @Override
    protected void initView() {
        // The adapter starts with the empty list; the real data arrives through the handler once
        // the background scan ends.
        adapter = new GridePic(this, R.layout.adapter_select_video_item, list);
        allVideo.setAdapter(adapter);
        View popupWindowView = View.inflate(this, R.layout.popup_layout_listview, null);
        __picker_listView = (ListView) popupWindowView.findViewById(R.id.__picker_listView);
        popupWindow = new PopupWindow(this);
        // A background drawable is set so that setOutsideTouchable can dismiss the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(getResources().getDisplayMetrics().widthPixels);
        popupWindow.setContentView(popupWindowView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.__picker_mystyle);

        // The scan starts last, after the adapter and popup exist, because the handler's message 1
        // uses both of them.
        initVideosThread ivt = new initVideosThread();
        ivt.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    private void previewVideo(Video item) {
        // The millisecond duration is truncated to whole seconds, so 15,900 ms counts as 15 s and
        // passes, while 16,000 ms is rejected.
        int sec = (int) (item.getDuration() / 1000);
        if (sec > 15) {
            showToast("小视频时间不能超过15秒");
            return;
        }
        // The size limit is 30 × 1024 × 1024 = 31,457,280 bytes; larger files are refused with a
        // toast and never previewed.
        if (item.getSize() > 30 * 1024 * 1024) {
            showToast("小视频大小不能超过30M");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, VideoPreviewActivity.class);
        intent.putExtra("path", item.getPath());
        showLog(item.getPath());
        intent.putExtra("from", "ChooseVideo");
        startActivityForResult(intent, CHOOSEVIDEO);
    }

    private void takeVideo() {
        // Recording needs camera, microphone and storage access. Request code 2 is what
        // permissionSuccess and permissionFail check for.
        String[] VIDEO_PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermission(VIDEO_PERMISSION, 2);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        // Only request 2 opens the recorder; its result also comes back with CHOOSEVIDEO.
        if (requestCode == 2) {
            Intent intent = new Intent(this, RecordVideoActivity.class);
            startActivityForResult(intent, CHOOSEVIDEO);
        }
    }

    @Override
    public void permissionFail(int requestCode) {
        if (requestCode == 2){
            showToast("权限没有赋予");
            // Skips showing the explanation dialog if CustomSureDialog already has one up, so the
            // dialogs do not stack.
            if (!CustomSureDialog.getInstance().isAlertDialog()){
                showUpdateDialog(ChooseVideoActivity.this,getString(R.string.open_external_storage));
            }
        }

    }

    public void showUpdateDialog(Context context,String msg) {
        // Any exception thrown while building or showing the dialog is printed and otherwise
        // ignored.
        try {
            CustomSureDialog.getInstance().createAlertDialog(context, msg, "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomSureDialog.getInstance().cancelAlertDialog();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //将秒数转化成"mm:ss"或"HH:mm:ss"形式的字符串
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = CommonTools.unitFormat(minute) + ":" + CommonTools.unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = CommonTools.unitFormat(hour) + ":" + CommonTools.unitFormat(minute) + ":" + CommonTools.unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Centres the popup horizontally on v and puts its bottom edge at v's top on screen. For
     * example, with v at x=0 and both widths 1080, x = 0 + 540 − 540 = 0, and y = v's top − popup
     * height.
     */
    public void showUp2(View v, PopupWindow pop) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        pop.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + v.getWidth() / 2 - pop.getWidth() / 2,
                location[1] - pop.getHeight());
    }

    /**
     * This list is shared between initVideosThread, which reassigns it, and the handler, which
     * adds the placeholder to it.
     */
    private List<Video> list = new ArrayList<Video>();
    /**
     * Maps an album name to its videos. The "所有视频" key holds every video, and the other keys come
     * from each video's album.
     */
    private Map<String, List<Video>> AllList = new HashMap<>();

    class initVideosThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The old list is cleared and then replaced by a fresh query result, so a rescan does
            // not keep earlier entries.
            list.clear();
            list = getList();
            List<String> texts = new ArrayList<>();
            // A new map is built rather than clearing the old one, so the popup adapter's existing
            // reference is not changed mid-scan.
            AllList = new HashMap<>();
            ArrayList<Video> allvideo = new ArrayList<>();
            allvideo.addAll(list);
            AllList.put("所有视频", allvideo);
            for (Video picsItem : allvideo) {
                String album = picsItem.getAlbum();
                // Videos with no album are grouped under "Camera".
                if (TextUtils.isEmpty(album)) {
                    album = "Camera";
                }
                if (AllList.containsKey(album)) {
                    AllList.get(album).add(picsItem);
                } else {
                    List<Video> templist = new ArrayList<>();
                    templist.add(picsItem);
                    AllList.put(album, templist);
                }
            }
            // getList always returns a list, so only its size decides between message 1 and
            // message 0.
            if (list != null && list.size() != 0) {
                Message message = new Message();
                message.what = 1;
                message.obj = list;
                mHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 0;
                message.obj = list;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Queries every external video, newest first by date_added, and builds a Video for each row
     * from its id, title, album, artist, name, type, path, size and duration.
     */
    public List<Video> getList() {
        List<Video> list = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                "date_added desc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String artist = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String path = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                // The duration is read with getInt and widened to long, in milliseconds as stored
                // by MediaStore.
                long duration = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                Video zdy = new Video(id, title, album, artist, displayName,
                        mimeType, path, size, duration);
                // Rows with no file path, and .flv files, are left out of the result.
                if (path != null && !path.endsWith(".flv")) {
                    list.add(zdy);
                }

            }
            // The cursor is closed only after every row has been read; if the query returned null,
            // an empty list is returned.
            cursor.close();
        }
        return list;
    }

    class GridePic extends CommonAdapter<Video> {
        /**
         * Each cell is a square one third of the screen wide after a 3-pixel allowance; for
         * example, 1080 gives (1080 − 3) / 3 = 359.
         */
        private int width = (CommonTools.getScreenWidth(ChooseVideoActivity.this) - 3) / 3;

        public GridePic(Context context, int layoutId, List<Video> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder viewHolder, final Video item, final int position) {
            if (!item.isTakeVideo) {
                ImageView simpleDraweeView = viewHolder.getView(R.id.img);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
                simpleDraweeView.setLayoutParams(lp);

                LoadingImgUtil.displayLocalImage(item.getPath(), simpleDraweeView, new ImageSize(width, width));

                // Splits the duration into hours, the minutes left over and the seconds left over.
                // For example, 75,500 ms gives 0 h, 1 − 0 = 1 min and 75 − 60 = 15 s, so
                // "00:01:15".
                String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(item.getDuration()),
                        TimeUnit.MILLISECONDS.toMinutes(item.getDuration()) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(item.getDuration())),
                        TimeUnit.MILLISECONDS.toSeconds(item.getDuration()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(item.getDuration())));
                viewHolder.setText(R.id.text_duration, hms);
                simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewVideo(item);
                    }
                });
            } else {
                // The placeholder tile shows the record icon and a label in place of a thumbnail
                // and duration, and tapping it starts the permission request for recording.
                ImageView simpleDraweeView = viewHolder.getView(R.id.img);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
                simpleDraweeView.setLayoutParams(lp);
                simpleDraweeView.setImageResource(R.mipmap.takevideo);
                viewHolder.setText(R.id.text_duration,"拍摄小视频");
                simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takeVideo();
                    }
                });
            }
        }

    }
}
