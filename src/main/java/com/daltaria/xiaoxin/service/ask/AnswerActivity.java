package com.daltaria.xiaoxin.service.ask;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.model.RewardAnswerType;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.EmojiFilter;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.BimpUtils;
import me.iwf.photopicker.utils.ImagePreference;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 提问：问题内容、最多 4 张图片、问题分类和悬赏积分。有图片时先上传，再发布问题（v1/addQuestion）。
 * 发布成功后通知“我的提问”刷新并切到该页，以结果 400 返回。悬赏积分多于用户的积分时服务端拒绝。
 */
public class AnswerActivity extends BaseActivity implements View.OnClickListener {

    private final String mPageName = "AnswerActivity";
    /**
     * These are the reward choices in the point grid. pointPosition indexes this array, and the
     * default 0 means no reward.
     */
    private static final int[] POINTS = {0, 5, 10, 20, 50};
    /**
     * The limit is also written literally in the "最多可以选择4张图片" toast.
     */
    private static final int MAX_PIC = 4;

    private EditText et_content;
    private GridView gv_photo;
    private GridView gv_type;
    private GridView gv_point;

    private List<RewardAnswerType> types = new ArrayList<>();
    private ArrayList<String> choosedPic = new ArrayList<>();
    /**
     * -1 means no category is chosen yet. onClick refuses to post until this is a valid index into
     * types.
     */
    private int typePosition = -1;
    private int pointPosition = 0;
    private TypeAdapter typeAdapter;
    private PointAdapter pointAdapter;
    private PhotoAdapter photoAdapter;
    /**
     * This blocks a second 发布 tap while an upload or post is in flight. Every callback that ends
     * the flow resets it.
     */
    private boolean posting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        AppManager.getInstance().addActivity(this);
        // Clears picker lists left from an earlier screen, so "drr" and "uploadDir" start empty
        // here.
        ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
        findViewById();
        initView();
        getTypes();
    }

    @Override
    protected void findViewById() {
        new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle("提问").setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setRightText("发布").setRightButtonClickListener(this);
        et_content = (EditText) findViewById(R.id.et_content);
        gv_photo = (GridView) findViewById(R.id.gv_photo);
        gv_type = (GridView) findViewById(R.id.gv_type);
        gv_point = (GridView) findViewById(R.id.gv_point);
    }

    @Override
    protected void initView() {
        // Emoji are filtered out and the question is capped at 500 characters.
        et_content.setFilters(new InputFilter[]{new EmojiFilter(this), new InputFilter.LengthFilter(500)});
        photoAdapter = new PhotoAdapter();
        gv_photo.setAdapter(photoAdapter);
        typeAdapter = new TypeAdapter();
        gv_type.setAdapter(typeAdapter);
        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index types directly, because the server's first item has already
                // been dropped.
                typePosition = position;
                typeAdapter.notifyDataSetChanged();
            }
        });
        pointAdapter = new PointAdapter();
        gv_point.setAdapter(pointAdapter);
        gv_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pointPosition = position;
                pointAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 问题分类。第一项是“全部”，提问时不可选
     */
    private void getTypes() {
        // Without a network the type list stays empty. Every post is then refused by the category
        // check.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("AccessToken", token);
        map.put("Uid", uid);
        NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/getAllRewardAnswerType", map, null, new JSONObject().toString(), new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                ArrayList<RewardAnswerType> list = JsonUtil.getRewardAnswerType(result);
                // Clearing first keeps a repeated load from adding duplicates.
                types.clear();
                // Starting at 1 drops the "全部" item. A response with 0 or 1 items leaves types
                // empty.
                for (int i = 1; i < list.size(); i++) {
                    types.add(list.get(i));
                }
                typeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CommonTools.outputError(ex);
                CommonTools.showToast(AnswerActivity.this, R.string.fail_to_request);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 标题栏右边的“发布”
        if (posting) {
            return;
        }
        String content = et_content.getText().toString().trim();
        if (CommonTools.isEmpty(content)) {
            CommonTools.showToast(this, "请输入问题内容");
            return;
        }
        // This also catches the case where the type list has not loaded yet (size 0).
        if (typePosition < 0 || typePosition >= types.size()) {
            CommonTools.showToast(this, "请选择问题分类");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonTools.showToast(this, R.string.useless_network);
            return;
        }
        // This is set before the dialog and the request, so a second tap returns at once.
        posting = true;
        DialogManager.getInstance().createLoadingDialog(this, "正在发布...").show();
        // The files to upload come from the "uploadDir" list, not from choosedPic. The delete
        // handler keeps the two index-aligned.
        ArrayList<String> uploadDir = ImagePreference.getInstance(getApplicationContext()).getImagesList("uploadDir");
        if (uploadDir.size() > 0) {
            uploadPic(uploadDir, content);
        } else {
            // With no pictures, pic is sent as an empty string.
            postQuestion(content, "");
        }
    }

    private void uploadPic(ArrayList<String> uploadDir, final String content) {
        ArrayMap<String, String> header = new ArrayMap<>();
        header.put("Uid", uid);
        header.put("AccessToken", token);
        NetConnectTools.getInstance().upLoadPicture(Global.requestURL1, header, uploadDir, new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                // A successful upload goes straight to posting. posting and the loading dialog
                // stay on until postQuestion's callbacks end them. The large-image URL from the
                // upload result is sent as pic.
                postQuestion(content, JsonUtil.getFileUrlBig(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                posting = false;
                DialogManager.getInstance().cancelDialog();
                CommonTools.outputError(ex);
                CommonTools.showToast(AnswerActivity.this, "图片上传失败，请重试");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void postQuestion(String content, String pic) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("Uid", uid);
        map.put("Accesstoken", token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("content", content);
            obj.put("pic", pic);
            // typePosition was range-checked in onClick before any request started.
            obj.put("queType", types.get(typePosition).getQueId());
            // For example, pointPosition 3 sends 20.
            obj.put("point", POINTS[pointPosition]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetConnectTools.getInstance().postData(Global.BoBoApi + "v1/addQuestion", map, null, obj.toString(), new NetConnectTools.CallBackListen() {
            @Override
            public void onSuccess(String result) {
                // This is reset before parsing, so a rejected post can be retried.
                posting = false;
                DialogManager.getInstance().cancelDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // Only code "SUCCESS" counts. Any other code shows the server's errorMsg, or
                    // "发布失败" when that is empty.
                    if ("SUCCESS".equals(json.optString("code"))) {
                        CommonTools.showToast(getApplicationContext(), "提问成功");
                        functionNames.add("提问");
                        // The picture lists are cleared so the next question starts without these
                        // images.
                        ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
                        // 我的提问刷新，问答首页切到“我的提问”
                        sendBroadcast(new Intent("MyQuestionFragmentUpdateData"));
                        sendBroadcast(new Intent("AskAndAnswerActivityChange"));
                        // Result 400 tells the caller a question was posted.
                        setResult(400);
                        finish();
                    } else {
                        showToast(CommonTools.isEmpty(json.optString("errorMsg")) ? "发布失败" : json.optString("errorMsg"));
                    }
                } catch (JSONException e) {
                    CommonTools.outputError(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                posting = false;
                DialogManager.getInstance().cancelDialog();
                // Not enough points is recognised only by "point.not.enough" in the HTTP error
                // body. Other failures get the generic message.
                if (ex instanceof HttpException && ((HttpException) ex).getResult() != null
                        && ((HttpException) ex).getResult().contains("point.not.enough")) {
                    CommonTools.showToast(AnswerActivity.this, "积分不足");
                } else {
                    CommonTools.showToast(AnswerActivity.this, R.string.fail_to_request);
                }
                CommonTools.outputError(ex);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void callAlbum() {
        ArrayList<String> drr = ImagePreference.getInstance(getApplicationContext()).getImagesList("drr");
        // The picker opens only below 4 pictures. It receives the current selection and a total
        // cap of 4, so it returns the full set, not just the additions.
        if (drr.size() < MAX_PIC) {
            PhotoPicker.builder().setPhotoCount(MAX_PIC, getApplicationContext()).setShowCamera(true).setShowGif(true)
                    .setPreviewEnabled(true).setSelected(drr).start(this);
        } else {
            CommonTools.showToast(getApplicationContext(), "你最多可以选择4张图片");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 30 is the request code used by the add-picture click. The album opens only when the
        // first permission is granted.
        if (requestCode == 30) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callAlbum();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK) {
            // The whole list is replaced by the picker's updated "drr" list, not merged with it.
            choosedPic = ImagePreference.getInstance(getApplicationContext()).getImagesList("drr");
            photoAdapter.notifyDataSetChanged();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    class TypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(AnswerActivity.this, R.layout.layout_textview_grid, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
            tv.setText(types.get(position).getQueName());
            // setSelected drives the cell's selected look. It is set on every bind because cells
            // are recycled.
            tv.setSelected(position == typePosition);
            return convertView;
        }
    }

    class PointAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return POINTS.length;
        }

        @Override
        public Object getItem(int position) {
            return POINTS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(AnswerActivity.this, R.layout.layout_textview_grid, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
            // 0 shows as "不悬赏"; other values show as points, e.g. 20 gives "20积分".
            tv.setText(POINTS[position] == 0 ? "不悬赏" : POINTS[position] + "积分");
            tv.setSelected(position == pointPosition);
            return convertView;
        }
    }

    /**
     * 已选的图片，最后一格是添加图片（选满 4 张时不显示）
     */
    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // An extra add cell appears until the limit is reached: 2 pictures give 3 cells, and 4
            // pictures give 4 cells.
            return choosedPic.size() < MAX_PIC ? choosedPic.size() + 1 : choosedPic.size();
        }

        @Override
        public Object getItem(int position) {
            return position < choosedPic.size() ? choosedPic.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(AnswerActivity.this, R.layout.photo_gridview_item, null);
            }
            ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            ImageView add = (ImageView) convertView.findViewById(R.id.iv_avatar_show);
            ImageView delete = (ImageView) convertView.findViewById(R.id.badge_delete1);
            if (position < choosedPic.size()) {
                avatar.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
                LoadingImgUtil.loadingLocalImage(choosedPic.get(position), new ImageSize(50, 50), avatar);
            } else {
                avatar.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                add.setImageResource(R.drawable.add_image_selector);
            }
            // Both listeners are attached on every bind, even when their view is hidden.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album opens directly only when checkPermission returns false. Otherwise
                    // the answer arrives in onRequestPermissionsResult with code 30.
                    if (!CommonTools.checkPermission(AnswerActivity.this, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 30)) {
                        callAlbum();
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same index is removed from choosedPic and from all three stored lists,
                    // so that they stay aligned. Otherwise a deleted picture would still be
                    // uploaded.
                    if (position < choosedPic.size()) {
                        choosedPic.remove(position);
                    }
                    ImagePreference.getInstance(getApplicationContext()).removeOnePath("drr", position);
                    ImagePreference.getInstance(getApplicationContext()).removeOnePath("uploadDir", position);
                    ImagePreference.getInstance(getApplicationContext()).removeOnePath("cacheDir", position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Picker lists and the files BimpUtils created are discarded when the screen goes away,
        // whether or not the question was posted.
        ImagePreference.getInstance(getApplicationContext()).clearAllImagesList();
        BimpUtils.deleteFile(this);
    }
}
