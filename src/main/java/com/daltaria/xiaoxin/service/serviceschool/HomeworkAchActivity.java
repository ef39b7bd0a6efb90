/*
 * Lets a user submit a homework result made of optional photos and a completion time chosen from a
 * fixed list, then posts it to one of two endpoints. Tapping the top-bar upload action reads the
 * stored "uploadDir" image list and checks it with verity. It then shows a loading dialog and
 * either calls completeHomework at once or first runs upload, whose success callback joins the
 * returned file URLs with ";" before calling completeHomework. The completion time lives in
 * selectTime, which the options picker built in showPopWindow sets. Back, the left top-bar button
 * and a successful submit all finish through doSomeThingBeforeFinish, which clears the shared
 * static Bimp state and the stored image lists.
 */
package com.daltaria.xiaoxin.service.serviceschool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.util.Bimp;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.FileUtils;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;
import me.iwf.photopicker.widget.MultiPickResultView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the launching intent's extras to carry a HomeworkInfo under "homework"; initView
 * dereferences it unchecked, so a missing extra throws there.
 */
public class HomeworkAchActivity extends BaseActivity implements View.OnClickListener {
    private OptionsPickerView optionsPickerView;
    private List<String> timeList = new ArrayList<String>();
    /**
     * These labels feed the picker wheel, and the chosen label is sent unchanged as the finishTime
     * value.
     */
    private String[] Stime = {"10分钟", "15分钟", "20分钟", "25分钟", "30分钟", "40分钟", "50分钟", "1小时", "1小时以上"};
    private HomeworkInfo homework;
    /**
     * Index from the caller's extras, defaulting to -1, returned untouched in the result intent so
     * the caller can find the submitted row.
     */
    private int position;

    /**
     * Recreated on every upload tap so a retry starts from an empty URL list; upload appends one
     * "url;" segment per returned file.
     */
    private StringBuffer stringBuffer;
    /**
     * Zero, the request code that onActivityResult checks for a camera capture.
     */
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * The capture file path. onActivityResult only decodes it when it is non-empty and the file
     * exists.
     */
    private String path = "";

    private TextView cancle;
    private RelativeLayout selecttime;
    private TextView complete_time;
    private RelativeLayout select_pic;
    private ArrayList<String> uploadDir;
    private MultiPickResultView recyclerView;


    /**
     * Page name reported to Umeng analytics in onResume and onPause, so both calls must use the
     * same string.
     */
    private final String mPageName = "HomeworkAchActivity";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_homework_ach);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("上传成果").setRightText("上传").setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read fresh on each tap, so the list reflects whatever the picker stored since
                // the screen opened.
                uploadDir = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");
                stringBuffer = new StringBuffer();
                if (verity()) {
                    DialogManager.getInstance().createLoadingDialog(HomeworkAchActivity.this, "正在上传中...").show();
                    // With no images the submit goes straight out with an empty homeworkPic
                    // string. homework.open picks the endpoint in completeHomework.
                    if (uploadDir.size() == 0) {
                        completeHomework("", homework.open);
                    } else {
                        upload(uploadDir);
                    }
                }
            }
        }).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSomeThingBeforeFinish();
            }
        });
        selecttime = (RelativeLayout) findViewById(R.id.selecttime);
        selecttime.setOnClickListener(this);
        complete_time = (TextView) findViewById(R.id.complete_time);
        // Matches the initial selectTime value, so the label and the submitted time agree before
        // the picker is ever used.
        complete_time.setText("10分钟");
        select_pic = (RelativeLayout) findViewById(R.id.select_pic);
        recyclerView = (MultiPickResultView) findViewById(R.id.recyclerView);
        // Restores the images stored under "drr" into the picker view, which is capped at 8 like
        // the camera branch of onActivityResult.
        recyclerView.init(8, this, 1, ImagePreference.getInstance(getApplicationContext()).getImagesList("drr"));
    }

    @Override
    protected void initView() {
        for (int i = 0; i < Stime.length; i++) {
            timeList.add(Stime[i]);
        }
        // The picker is built before the homework is read. It only needs timeList, which the loop
        // above has just filled.
        showPopWindow();

        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("position", -1);
        homework = (HomeworkInfo) bundle.getSerializable("homework");
        // The flags are compared with "0" and "1" only. Any other value leaves the layout's
        // default visibility, and that same flag also decides whether finishTime is sent.
        if (homework.isNeedTime.equals("0")) {
            selecttime.setVisibility(View.GONE);
        } else if (homework.isNeedTime.equals("1")) {
            selecttime.setVisibility(View.VISIBLE);
        }
        if (homework.isNeedPic.equals("0")) {
            select_pic.setVisibility(View.GONE);
        } else if (homework.isNeedPic.equals("1")) {
            select_pic.setVisibility(View.VISIBLE);
        }

    }

    private void showPopWindow() {
        optionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes timeList directly. For example, index 7 gives "1小时", which
                // becomes both the label and selectTime.
                String s = timeList.get(options1);
                complete_time.setText(s);
                selectTime = s;
            }
        }).setLayoutRes(R.layout.select_complete, new CustomListener() {
            private RelativeLayout ensure_relation;

            @Override
            public void customLayout(final View v) {
                cancle = (TextView) v.findViewById(R.id.cancle);
                ensure_relation = (RelativeLayout) v.findViewById(R.id.ensure_relation);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionsPickerView.dismiss();

                    }
                });
                ensure_relation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the wheel's current position back to the select listener above,
                        // which is what updates selectTime. Cancel only dismisses, so selectTime
                        // keeps its old value.
                        optionsPickerView.returnData();

                    }
                });
            }
        }).build();
        optionsPickerView.setPicker(timeList);


    }


    /**
     * Sends the submit request. When flag (homework.open) is true it POSTs to the open-class
     * report endpoint without stuId. Otherwise it goes through requestData to the class finish
     * endpoint and includes stuId. pic is either empty or the ";"-joined URL string built by
     * upload. On success it returns result code 60 with position and hwId and leaves through
     * doSomeThingBeforeFinish. On error or no network it only dismisses the loading dialog and
     * shows a toast, so the screen stays open for another try.
     */
    private void completeHomework(String pic, boolean flag) {
        if (NetworkUtils.isNetworkAvailable(this)) {
//        {"classId":"10658f8af3ab4b99b29ead8de830a395",
//        "homeworkId":"b2a23d9a6a9f4635950dcc6a2388c30b",
//        "finishTime":"60分钟",
//        "homeworkPic":"ac0b6c60c40a482b86e699f40eb1c026;af2796cdc3b5469097fa2ccfcec5b2ce"}//如果有pic若有多张，用；隔开

            String url = "";
            if (flag) {
                url = Global.UrlApi + "api/v2/openclass/homework/createreportnew";
            } else {
                url = Global.UrlApi + "api/v2/classes/finishHomeworknew";
            }

            ArrayMap<String, String> header = new ArrayMap<>();
            // uid and token are inherited fields, while upload reads the same values from
            // UserPreference.
            header.put("Uid", uid);
            header.put("AccessToken", token);

            JSONObject object = new JSONObject();

            try {
                object.put("classId", homework.ClassId);
                object.put("homeworkId", homework.hwUid);

                if (!flag) {
                    object.put("stuId", homework.studentId);
                }

                object.put("homeworkPic", pic);

                // selectTime is sent only when the homework asks for a time. Otherwise finishTime
                // is an empty string, even if the picker was used.
                if (homework.isNeedTime.equals("1")) {
                    object.put("finishTime", selectTime);
                } else {
                    object.put("finishTime", "");
                }


            } catch (JSONException e) {
                // A failed put is only logged, and the request still goes out with whatever keys
                // were already set.
                e.printStackTrace();
            }

            if (flag) {
                NetConnectTools.getInstance().postData(url, header, null, object.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        Intent it = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("hwId", homework.hwUid);
                        it.putExtras(bundle);
                        setResult(60, it);
                        doSomeThingBeforeFinish();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(HomeworkAchActivity.this, "上传失败");
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                NetConnectTools.getInstance().requestData(url, header, object.toString(), 0, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        Intent it = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("hwId", homework.hwUid);
                        it.putExtras(bundle);
                        setResult(60, it);
                        doSomeThingBeforeFinish();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(HomeworkAchActivity.this, "上传失败");
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * Posts every path in list to Global.requestURL1 in one call, with the uid and token taken
     * from UserPreference. A thrown exception only dismisses the dialog, with no toast.
     */
    private void upload(ArrayList<String> list) {
        ArrayMap<String, String> header = new ArrayMap<>();

        header.put("Uid", UserPreference.getInstance(getApplicationContext()).getUid());
        header.put("AccessToken", UserPreference.getInstance(getApplicationContext()).getToken());

        try {
            NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, header, list, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {

                    String url = JsonUtil.getFileUrlBig(result);//原图
                    // Each call adds one "url;" segment. With two images the buffer becomes
                    // "a;b;", and split(";") drops the trailing empty piece, giving 2.
                    stringBuffer.append(url).append(";");

                    // Submits only when the segment count equals the stored "uploadDir" size; any
                    // other count ends with the failure toast and no submit.
                    if (stringBuffer.toString().split(";").length == ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir").size()) {
                        completeHomework(stringBuffer.toString(), homework.open);
                    } else {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(HomeworkAchActivity.this, "发布失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(HomeworkAchActivity.this, "发布失败");
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            DialogManager.getInstance().cancelDialog();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Default equals the first Stime entry, so a time is always present if the homework needs one
     * and the picker is never opened.
     */
    private String selectTime = "10分钟";

    @Override
    public void onClick(View v) {
        // Only the time row is registered with this listener, and a tap on it opens the picker.
        switch (v.getId()) {
            case R.id.selecttime:
                optionsPickerView.show();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before the switch, so the picker view sees every result, not only
        // TAKE_PICTURE.
        recyclerView.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PICTURE:
                // Photos beyond 8 are ignored, matching the picker's limit.
                if (Bimp.drr.size() < 8 && resultCode == RESULT_OK) {
                    if (path != null && !path.equals("") && new File(path).exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the dimensions, which lets the sample size
                        // be chosen before any pixels are loaded.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        //图片实际高宽
                        int imageHeight = options.outHeight;
                        int imageWidth = options.outWidth;
                        int inSampleSize = CommonTools.getBitmapSampleSize(imageWidth, imageHeight);
                        options.inSampleSize = inSampleSize;
                        // The second pass loads pixels at the reduced size picked from the bounds
                        // read above.
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory
                                .decodeFile(path, options);
                        // Rotates by the degree read from the file, so the saved copy is upright.
                        int degree = CommonTools.readPictureDegree(path);
                        if (degree != 0) {
                            bitmap = CommonTools.rotateBitmap(bitmap, degree);
                        }
                        // The current time in milliseconds gives a distinct PNG name, and the
                        // stored path is FileUtils.imgPath plus that name plus ".png".
                        String fileName = String.valueOf(System.currentTimeMillis());
                        //保存图片到sd卡
                        FileUtils.savePNGBitmap(bitmap, fileName);
                        //记录图片路径
                        Bimp.drr.add(FileUtils.imgPath + fileName + ".png");
                    }

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through the same cleanup as the left button, so image state is cleared on every
        // way out.
        doSomeThingBeforeFinish();
    }

    //结束Activity之前需要进行一些处理
    private void doSomeThingBeforeFinish() {
        try {
            //清空已选图片
            Bimp.drr.clear();
            Bimp.uploadDir.clear();
            Bimp.max = 0;
            ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
            //清除显示图片的缓存文件夹
            BimpUtils.deleteFile(this);
            //向系统媒体库更新图片
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://"
                            + Environment
                            .getExternalStorageDirectory())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Returns false, after a toast, only when isNeedPic is "1", isNeedTime is "0" or "1", and no
     * images are selected. In every other case it passes, so the two branches differ only in the
     * time flag.
     */
    private boolean verity() {
        boolean value = false;
        if (homework.isNeedTime.equals("1") && homework.isNeedPic.equals("1")) {
            if (uploadDir.size() == 0) {
                CommonTools.showToast(HomeworkAchActivity.this, "请选择上传图片");
                return value;
            }
        } else if (homework.isNeedPic.equals("1") && homework.isNeedTime.equals("0")) {
            if (uploadDir.size() == 0) {
                CommonTools.showToast(HomeworkAchActivity.this, "请选择上传图片");
                return value;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so each visible period is counted once.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
