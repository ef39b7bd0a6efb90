/*
 * Runs the screen for writing a new topic in a circle: a title and a body with length toasts,
 * optional images, and a POST that creates the topic. Images come from the picker view, which is
 * seeded with the stored "drr" list, and from camera shots, which are downscaled, rotated,
 * recompressed and added to Bimp.drr. On publish, any images in the stored "uploadDir" list are
 * uploaded first, and the returned URLs, joined with ";", go to createTopic; with none, the topic
 * is created with an empty picture string. The group id comes from the required "datamodel" extra.
 * Each exit path clears the stored image lists and temp files through doSomeThingBeforeFinish.
 */
package com.daltaria.xiaoxin.cricle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.util.Bimp;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.Utils;
import com.daltaria.xiaoxin.view.ResizeLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;
import me.iwf.photopicker.widget.MultiPickResultView;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleCreateTopicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the camera intent started in photo() to the branch in
     * onActivityResult.
     */
    private static final int TAKE_PICTURE = 0;
    private View topBar;
    private TopBarBuilder topBarBuilder;
    private EditText edittext_desc;
    private Button camerabtn, photobtn, cancel, bangdingrequest;
    private PopupWindow beforePopMean;
    private TextView include_circlr_textview;
    private MultiPickResultView resultView;
    int k = 0;
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    /**
     * Collects uploaded image URLs, each ending in ";", and is rebuilt on every publish attempt.
     */
    private StringBuffer stringBuffer;
    private String[] pics;
    private final String mPageName = "CircleCreateTopicActivity";
    private CircleAndTopicModel datamodel;
    private ResizeLayout resizeLayout;

    private EditText topic_title_edittext;
    private String groupID = "";
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Output file path of the last camera capture, set by photo() and read back in
     * onActivityResult, because the camera writes to that file rather than returning the image.
     */
    private String path = "";
    private EditText topic_content_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_create_topic_activity);
        AppManager.getInstance().addActivity(this);
        findViewById();
        initView();
    }


    protected void findViewById() {
        resultView = (MultiPickResultView) findViewById(R.id.recyclerView);
        // Seeds the picker with the image list stored under the "drr" key, so earlier picks show
        // again when the screen opens.
        resultView.init(8, this, 1, ImagePreference.getInstance(getApplicationContext()).getImagesList("drr"));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        topBarBuilder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("新话题")
                .setRightText("完成").setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSomeThingBeforeFinish();
                        Intent data = new Intent();
                        // Result code 30 tells the caller the user left through the top-bar back
                        // button; a successful creation uses 31 instead.
                        setResult(30, data);
                        finish();
                    }
                }).setRightButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        publishTopic();
                    }
                });
        topic_title_edittext = (EditText) findViewById(R.id.topic_title_edittext);
        topic_content_edittext = (EditText) findViewById(R.id.topic_content_edittext);
    }


    protected void initView() {
        // The "datamodel" extra must be present, because its id is read straight away and becomes
        // the groupID sent with the new topic.
        datamodel = (CircleAndTopicModel) getIntent().getSerializableExtra("datamodel");
        groupID = datamodel.id;
        topic_title_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The toast fires only when the length is exactly 20, so a paste that jumps from
                // 15 to 25 characters shows nothing.
                if (s.toString().length() == 20) {
                    CommonTools.showToast(CircleCreateTopicActivity.this, "话题名称最多输入20字");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        topic_content_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same exact-match check as the title, at 1200 characters.
                if (s.toString().length() == 1200) {
                    CommonTools.showToast(CircleCreateTopicActivity.this, "话题内容最多输入1200字");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The cancel and photo entries only close the popup; only the camera entry also starts
            // a capture.
            case R.id.item_popupwindows_cancel:
                beforePopMean.dismiss();
                break;
            case R.id.item_popupwindows_Photo:
                beforePopMean.dismiss();
                break;
            case R.id.item_popupwindows_camera:
                beforePopMean.dismiss();
                photo();
                break;
            default:
                break;
        }
    }

    private void publishTopic() {

        try {
            // Both are reset so URLs from an earlier, failed attempt don't carry into this one.
            stringBuffer = new StringBuffer();
            pics = new String[8];
            // Blank checks run before any network work; publish later filters emoji again, so text
            // that is only emoji passes here but is rejected there.
            if (topic_title_edittext.getText().toString().trim().equals("")) {
                CommonTools.showToast(getApplicationContext(), "请输入话题名称");
                return;
            }
            if (topic_content_edittext.getText().toString().trim().equals("")) {
                CommonTools.showToast(getApplicationContext(), "请输入话题内容");
                return;
            }
            ArrayList<String> description = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");
            int size = description.size();
            // With images, a loading dialog is shown before uploading; createTopic later shows
            // another only if this one is no longer showing.
            if (size != 0) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    DialogManager.getInstance().createLoadingDialog(this, "正在发布中...").show();
                    upload(description);
                } else {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(this, R.string.useless_network);
                }
            } else {
                // No stored images means the topic is created at once with an empty picture field.
                publish("");
            }

        } catch (Exception e) {
        }
    }

    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(Environment.getExternalStorageDirectory() + "/formats/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The file name is the current time in milliseconds, so each capture gets its own path
        // under the formats folder, which is created first if absent.
        File file = new File(Environment.getExternalStorageDirectory() + "/formats/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the picker view first, so its own picking requests are handled
        // whatever the request code is.
        resultView.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAKE_PICTURE:
                // Handles a capture only if fewer than 8 images are held, the result is RESULT_OK
                // (-1), and photo() has set a path.
                if (Bimp.drr.size() < 8 && resultCode == -1 && (path != null && !path.equals(""))) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true; // 只读取图片尺寸
                    BitmapFactory.decodeFile(path, options); // 此时返回的bitmap为null

                    int outWidth = options.outHeight; // 计算倍率的时候，要注意这个地方，input的height由于手机旋转时，width也可能是它

                    int outHeight = options.outWidth; // 计算倍率的时候，要注意这个地方，input的width由于手机旋转时，height也可能是它
                    int inSampleSize = 1;

                    // Example: a 4000x3000 photo gives outWidth 3000 and outHeight 4000; both are
                    // over their limits, so halfWidth is round(3000/800)=4, halfHeight is
                    // round(4000/480)=8, and inSampleSize becomes the smaller value, 4.
                    if (outWidth > 800 || outHeight > 480) {
                        int halfWidth = Math.round((float) outWidth / (float) 800);
                        int halfHeight = Math.round((float) outHeight / (float) 480);

                        inSampleSize = halfWidth < halfHeight ? halfWidth : halfHeight;// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高一定都会大于等于目标的宽和高。
                    }

                    options.inSampleSize = inSampleSize;// 设置采样率

                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    // If the file records a non-zero rotation, the bitmap is turned upright before
                    // saving.
                    int degree = Utils.readPictureDegree(path);
                    if (degree != 0)
                        bitmap = Utils.rotateBitmap(bitmap, degree);
                    File mimgFile = null;
                    try {
                        File dirs = new File("/mnt/sdcard/orange/");
                        if (!dirs.exists()) {
                            dirs.mkdirs();
                        }

                        // The copy is named from uid plus the current message time, and the bitmap
                        // is written into it as JPEG data at quality 80 and then recycled.
                        mimgFile = new File("/mnt/sdcard/orange/" + uid + Utils.getMsgCurrentTime().trim() + ".png");
                        try {
                            mimgFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileOutputStream mout = null;
                        mout = new FileOutputStream(mimgFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, mout);
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The recompressed copy, not the camera's original file, is what joins
                    // Bimp.drr.
                    Bimp.drr.add(mimgFile.getAbsolutePath());
                }
            default:
                break;
        }

    }

    /**
     * 图片上传时选择方式
     */
    public void showPopupWindowBefore() {
        View popMean = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.publish_dynamic_photo_camera, null);

        camerabtn = (Button) popMean.findViewById(R.id.item_popupwindows_camera);
        photobtn = (Button) popMean.findViewById(R.id.item_popupwindows_Photo);
        cancel = (Button) popMean.findViewById(R.id.item_popupwindows_cancel);

        camerabtn.setOnClickListener(this);
        photobtn.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // The window is built once and reused; the empty BitmapDrawable background together with
        // outside-touchable lets a tap outside the popup close it.
        if (beforePopMean == null) {
            beforePopMean = new PopupWindow(this);
            beforePopMean.setBackgroundDrawable(new BitmapDrawable());
            beforePopMean.setFocusable(true);
            beforePopMean.setTouchable(true);
            beforePopMean.setOutsideTouchable(true);
            beforePopMean.setContentView(popMean);
            beforePopMean.setWidth(LayoutParams.MATCH_PARENT);
            beforePopMean.setHeight(LayoutParams.WRAP_CONTENT);
            beforePopMean.setAnimationStyle(R.style.popuStyle);
        }
        // It is anchored through the back button only to reach the window, then placed at the
        // bottom across the full width.
        beforePopMean.showAtLocation(topBarBuilder.getBack_btn(), Gravity.BOTTOM, 0, 0);
        beforePopMean.update();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cleanup also runs here, so it can run more than once on one exit (for example after the
        // back button or success); it must tolerate running again.
        doSomeThingBeforeFinish();
        super.onDestroy();
    }

    protected void publish(String path) {
        String editText = Utils.filterEmoji(topic_content_edittext.getText().toString().trim()).trim();
        String editTextTitle = Utils.filterEmoji(topic_title_edittext.getText().toString().trim()).trim();
        // Example: a title of only emoji filters to "", so the dialog closes and the emoji toast
        // shows instead of a request.
        if (editText.length() == 0 || editTextTitle.length() == 0) {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, "暂不支持表情发布!");
        } else {
            createTopic(editTextTitle, editText, groupID, path);
        }
    }

    /**
     * 上传图片
     */
    private void upload(final ArrayList<String> description) {
        // The shared header map is cleared and refilled on each upload, so only the current uid
        // and token are sent.
        if (!header.isEmpty())
            header.clear();
        header.put("Uid", uid);
        header.put("AccessToken", token);
        try {
            NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, header, description, new NetConnectTools.CallBackListen() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(CircleCreateTopicActivity.this, "上传失败");
                }

                @Override
                public void onSuccess(String result) {
                    // Example: after two URLs the buffer is "a;b;", and split drops the trailing
                    // empty part, giving pics of length 2, which is compared with the number of
                    // images.
                    String fileUrl = JsonUtil.getFileUrl2(result);
                    stringBuffer.append(fileUrl).append(";");
                    pics = stringBuffer.toString().split(";");
                    if (pics.length == description.size()) {
                        // The whole ";"-terminated string becomes topicPic in createTopic.
                        publish(stringBuffer.toString());
                    } else {
                        // All images go up in one request with one answer; fewer URLs than
                        // images means the upload failed, so the dialog closes with a failure.
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(CircleCreateTopicActivity.this, "上传失败");
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建话题
     */
    private void createTopic(String topicName, String topicDesc, String groupID, String topicPic) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // When called after an upload, the "正在发布中..." dialog is usually still open, so no
                // second dialog is stacked on it.
                if (DialogManager.getInstance().isShow() == false)
                    DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
                String url = Global.UrlApi + "api/v2/topics";
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                // The request sends Source "102" along with the same AccessToken and Uid headers
                // used for uploads.
                header.put("Source", "102");
                header.put("AccessToken", token);
                header.put("Uid", uid);

                JSONObject obj = new JSONObject();
                obj.put("topicName", topicName);
                obj.put("topicDesc", topicDesc);
                obj.put("groupID", groupID);
                // topicPic is either "" or the ";"-joined URL list from upload.
                obj.put("topicPic", topicPic);

                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), "话题创建失败，请重试");
                    }

                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), "话题创建成功");
                        // Stored image lists and temp files are cleared before closing, so the
                        // next topic starts with no images.
                        doSomeThingBeforeFinish();
                        Intent data = new Intent();
                        setResult(31, data);
                        data.putExtra("isno", "is");
                        finish();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }


    private void doSomeThingBeforeFinish() {
        try {
            // Clears every stored image list, including "drr" and "uploadDir", and then deletes
            // the image files through BimpUtils; any failure is only logged, so finishing goes
            // ahead.
            ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
            BimpUtils.deleteFile(CircleCreateTopicActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // System back also clears the stored images, but unlike the top-bar button it sets no
        // result code.
        doSomeThingBeforeFinish();
        super.onBackPressed();
    }
}
