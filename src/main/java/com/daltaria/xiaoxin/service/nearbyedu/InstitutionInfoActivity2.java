/*
 * Shows the detail screen for one institution or one-to-one teacher, taken from the Teacher passed
 * as the "teacher" intent extra, in a ParallaxListView with an inflated header. The same Teacher
 * object is shared state: the booking, collection and comment callbacks change its orderId,
 * orders, collection, commentCount and commontId fields and refresh the matching views. onCreate
 * must run findViewById before initView, because initView reads every view field. The top-bar back
 * button and the system back both return the possibly changed teacher and its list position with
 * result code 50, so the caller can update its row.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.service.adapter.NearbyEduVideoPhotoAdapter;
import com.daltaria.xiaoxin.service.onlineschool.OnLineSchoolDetailsActivity;
import com.daltaria.xiaoxin.service.onlineschool.OnlineSchoolNewsActivity;
import com.daltaria.xiaoxin.splash.main.DetailNewsActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.CustomSureDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.PictureUtils;
import com.daltaria.xiaoxin.view.ParallaxListView;
import com.daltaria.xiaoxin.view.RectImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 机构或者一对一详情界面
 */
public class InstitutionInfoActivity2 extends BaseActivity implements
        View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Page name passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the
     * two calls stay paired.
     */
    private String mPageName = "InstitutionInfoActivity";
    private View topbar;
    private View top_background;
    /**
     * commentCount sits in the scrolling list header and commentCount2 in the activity layout, so
     * the count appears in two places.
     */
    private TextView commentCount,commentCount2;
    /**
     * black2 starts hidden in findViewById and the scroll listener in initView switches it on and
     * off.
     */
    private View black,black2;
    private TextView name;
    private ImageView background;
    private RatingBar ratingBar;
    /**
     * Booking counts, one in the header and one in the fixed activity layout, both filled from
     * teacher.orders in initView.
     */
    private TextView yuyue_count,yuyue_count2;
    private LinearLayout commentlist,commentlist2;

    private RectImageView iconHead;
    private ImageView topbar_back;
    private ImageView topbar_collection;
    private TextView topbar_textView;

    /**
     * Holds headerView and headerView2 as its two header rows, and its scroll position decides how
     * the top bar looks.
     */
    private ParallaxListView dampview;
    private View headerView;
    private View headerView2;
    private NearbyEduVideoPhotoAdapter adapter = null;
    /**
     * Read from the intent in initView, changed in place by the network and result callbacks, and
     * sent back to the caller on exit.
     */
    private Teacher teacher;
    /**
     * The four action buttons; initView and a successful appointment() decide which of them are
     * visible.
     */
    private View yuyue, liaotian, pingjia, zixun;
    /**
     * Index the caller passed in; it is returned unchanged with result code 50 so the caller knows
     * which entry the teacher belongs to.
     */
    private int position = 0;
    private boolean flag = false;
    private boolean add_flag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with AppManager before the layout is built.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_institutioninfo2);
        findViewById();
        // Has to come after findViewById, since it dereferences the view fields that method
        // assigns.
        initView();
    }


    @Override
    protected void findViewById() {
        top_background =findViewById(R.id.top_background);
        // Inflated with no parent, because it only joins the list later through
        // dampview.addHeaderView in initView.
        headerView = LayoutInflater.from(this).inflate(R.layout.institution_info_list_header, null, false);
        // Second header row; the scroll listener compares its getTop() with a 90dp threshold.
        headerView2 = LayoutInflater.from(this).inflate(R.layout.noview, null, false);
        iconHead = (RectImageView) headerView.findViewById(R.id.image);
        background = (ImageView) headerView.findViewById(R.id.background);
        ratingBar = (RatingBar) headerView.findViewById(R.id.ratingbar);
        name = (TextView) headerView.findViewById(R.id.name);
        // Looked up in the activity layout, not in headerView, unlike the fields around it.
        black = findViewById(R.id.black);
        yuyue_count = (TextView) headerView.findViewById(R.id.yuyue_count);
        commentCount = (TextView) headerView.findViewById(R.id.commentCount);
        commentlist = (LinearLayout) headerView.findViewById(R.id.commentlist);

        // From here on the views belong to the activity layout, which holds the top bar and a
        // second copy of the counters and comment entry.
        topbar = findViewById(R.id.topbar);
        topbar_back = (ImageView) findViewById(R.id.back);
        topbar_collection = (ImageView) findViewById(R.id.collection);
        topbar_textView = (TextView) findViewById(R.id.instutution_name);
        black2= findViewById(R.id.black2);
        yuyue_count2 = (TextView) findViewById(R.id.yuyue_count2);
        commentCount2 = (TextView) findViewById(R.id.commentCount2);
        commentlist2 = (LinearLayout) findViewById(R.id.commentlist2);

        // Hidden at start, so the bar-side block only shows once the scroll listener's else branch
        // runs.
        black2.setVisibility(View.GONE);
        yuyue = findViewById(R.id.yuyue);
        zixun = findViewById(R.id.zixun);
        liaotian = findViewById(R.id.chat);
        pingjia = findViewById(R.id.comment);
        dampview = (ParallaxListView) findViewById(R.id.dampview);
    }

    @Override
    protected void initView() {
        Intent intent = this.getIntent();
        // getSerializableExtra returns null when the extra is missing, and the next line would
        // then throw a NullPointerException, so callers must always pass "teacher".
        teacher = (Teacher) intent.getSerializableExtra("teacher");
        position = intent.getIntExtra("position", 0);
        // The header's RatingBar is filled from teacher.grand.
        ratingBar.setRating(teacher.grand);
        name.setText(teacher.name);
        topbar_textView.setText(teacher.name);
        commentlist.setOnClickListener(this);
        commentlist2.setOnClickListener(this);
        topbar_back.setOnClickListener(this);

        yuyue.setOnClickListener(this);
        pingjia.setOnClickListener(this);
        liaotian.setOnClickListener(this);
        zixun.setOnClickListener(this);
        topbar_collection.setOnClickListener(this);

        // Appending "" turns the int counts into strings; passing a bare int to setText would be
        // read as a string resource id.
        commentCount.setText(teacher.commentCount + "");
        commentCount2.setText(teacher.commentCount + "");
        yuyue_count.setText(teacher.orders + "");
        yuyue_count2.setText(teacher.orders + "");
        // A non-empty collection key means the item is already collected, and the selected state
        // marks the star icon.
        if (!TextUtils.isEmpty(teacher.collection)) {
            topbar_collection.setSelected(true);
        }
        // Both headers are added before setAdapter, since older ListView versions reject
        // addHeaderView once an adapter is set.
        dampview.addHeaderView(headerView);
        dampview.addHeaderView(headerView2);
        dampview.setHeader(background);
        dampview.setAdapter(new InstitutionInfoAdapter2(this, teacher));
        // Without orderId only yuyue stays visible. With orderId, type 0 keeps pingjia and
        // liaotian, and other types keep pingjia and zixun. For example, type 1 with orderId "abc"
        // hides yuyue and liaotian.
        if (teacher.type == 0) {
            if (TextUtils.isEmpty(teacher.orderId)) {
                zixun.setVisibility(View.GONE);
                pingjia.setVisibility(View.GONE);
                liaotian.setVisibility(View.GONE);
            } else {
                yuyue.setVisibility(View.GONE);
                zixun.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(teacher.orderId)) {
                zixun.setVisibility(View.GONE);
                pingjia.setVisibility(View.GONE);
                liaotian.setVisibility(View.GONE);
            } else {
                yuyue.setVisibility(View.GONE);
                liaotian.setVisibility(View.GONE);
            }
        }
        // With no image, the default head drawable is used instead of asking LoadingImgUtil to
        // load it.
        if(CommonTools.isEmpty(teacher.img)){
            iconHead.setImageResource(R.mipmap.default_head);
        }else{
            LoadingImgUtil.loadimg(teacher.img, iconHead, null, true);
        }

        // The background is decoded, cropped to its lower half and blurred once here, so each
        // scroll callback reuses the same bitmap.
        final Bitmap background_src = BitmapFactory.decodeResource(getResources(), R.mipmap.zbjy_bg);
        // Keeps the lower half: for a 1080x601 bitmap, y starts at 300 and the height is 300,
        // since integer division drops the odd row.
        final Bitmap background_dest = Bitmap.createBitmap(background_src, 0, background_src.getHeight()/2, background_src.getWidth(), background_src.getHeight()/2);
        final Bitmap bitmap= PictureUtils.doBlur(background_dest, 10, true);

        dampview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // While the first header is still the top row and headerView2 sits more than 90dp
                // (converted by CommonTools.dip2px) below the list top, the bar is transparent
                // with no title. Once headerView scrolls off, firstVisibleItem is 1 or more and
                // the else branch runs whatever headerView2's position is.
                if(headerView2.getTop()>CommonTools.dip2px(InstitutionInfoActivity2.this,90)&&firstVisibleItem<1) {
                    black2.setVisibility(View.GONE);
                    top_background.setBackgroundDrawable(null);
                    topbar_textView.setVisibility(View.INVISIBLE);
                }else {
                    // A new BitmapDrawable wrapping the shared blurred bitmap is made on each
                    // scroll event that reaches this branch.
                    top_background.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    topbar_textView.setVisibility(View.VISIBLE);
                    black2.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches by view id; several ids share this activity as their click listener.
        switch (v.getId()) {
            case R.id.yuyue:
                appointment();
                break;
            case R.id.zixun:
                // Asks for confirmation first; the positive button closes the dialog and then goes
                // on to the permission step.
                CustomAlertDialog.getInstance().createAlertDialog(this, "确认拨打电话？", "取消", "拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                        // callPhone runs here only when CommonTools.checkPermission returns false;
                        // request code 20 is the one onRequestPermissionsResult handles.
                        if (!CommonTools.checkPermission(InstitutionInfoActivity2.this, null, new String[]{"android.permission.CALL_PHONE"}, 20)) {
                            callPhone();
                        }
                    }
                }).show();
                break;
            case R.id.chat:
                // Chat needs a userId that differs from the inherited uid. A friend opens
                // ProfileActivity with "identify", and anyone else opens AddFriendActivity with
                // "id"; otherwise a toast is shown.
                if (!CommonTools.isEmpty(teacher.userId)) {
                    if (!teacher.userId.equals(uid)) {
                        if (FriendshipInfo.getInstance().isFriend(teacher.userId)) {
                            intent = new Intent(InstitutionInfoActivity2.this, ProfileActivity.class);
                            intent.putExtra("identify", teacher.userId);
                            InstitutionInfoActivity2.this.startActivity(intent);
                        } else {
                            intent = new Intent(InstitutionInfoActivity2.this, AddFriendActivity.class);
                            intent.putExtra("id", teacher.userId);
                            InstitutionInfoActivity2.this.startActivity(intent);
                        }
                    } else {
                        CommonTools.showToast(InstitutionInfoActivity2.this, "亲，这是您自己哦");
                    }
                } else {
                    CommonTools.showToast(InstitutionInfoActivity2.this, "该教师不存在");
                }
                break;
            case R.id.comment:
                // canOpen is set false before launching, so a quick second tap starts nothing
                // until canOpen is true again.
                if (canOpen) {
                    canOpen = false;
                    Bundle data = new Bundle();
                    data.putString("platId", teacher.id);
                    data.putString("commontId", teacher.commontId);
                    Intent it = new Intent(this, NearbyEduCommentActivity.class);
                    it.putExtras(data);
                    // Request code 20 pairs with result code 30 in onActivityResult, which adds
                    // one to the comment count and stores the new commontId.
                    startActivityForResult(it, 20);
                }
                break;
            case R.id.collection:
                // Disabled until a collection callback or the no-network branch makes it clickable
                // again, so a second tap cannot send a second request.
                topbar_collection.setClickable(false);
                collection();
                break;
            // Both comment lists, the one in the header and the one in the fixed bar, open the
            // same list screen.
            case R.id.commentlist2:
            case R.id.commentlist:
                if (canOpen) {
                    canOpen = false;
                    Intent it = new Intent(this, NearbyEduCommentListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("platId", teacher.id);
                    bundle.putString("name", teacher.name);
                    bundle.putString("subject", teacher.subjectName);
                    bundle.putInt("type",teacher.type);
                    it.putExtras(bundle);
                    // Request code 30 pairs with result code 9 in onActivityResult, which copies
                    // the returned total into the count.
                    startActivityForResult(it, 30);
                }
                break;

            case R.id.all_videophoto:
                if (canOpen) {
                    canOpen = false;
                    Bundle data = new Bundle();
                    // The whole Teacher goes to the video and photo screen as a Serializable.
                    data.putSerializable("teacher", teacher);
                    openActivity(NearbyEduVideoPhotoActivity.class, data);
                }
                break;

            case R.id.back:
                // Builds the same result as onBackPressed: result code 50 with the teacher and
                // position.
                intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("teacher", teacher);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                setResult(50, intent);
                finish();
                break;
            case R.id.distance_ll:
                if (canOpen) {
                    canOpen = false;
                    Bundle data = new Bundle();
                    // Opens the coupon page at teacher.couponUrl in DetailNewsActivity, with
                    // sharing turned off and an empty picture URL.
                    data.putString("url", teacher.couponUrl);
                    data.putString("title", "优惠说明");
                    data.putString("picurl", "");
                    data.putString("desc", "优惠说明");
                    data.putBoolean("isShowTrueTitle", true);
                    data.putBoolean("isShare", false);
                    openActivity(DetailNewsActivity.class, data);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // 20 is the request code used for the CALL_PHONE permission in onClick; other codes go
            // to the superclass.
            if (requestCode == 20) {
                // An empty grantResults array throws ArrayIndexOutOfBoundsException here, which
                // the surrounding catch absorbs, so nothing happens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    //申请权限被拒绝
                    if (!CustomSureDialog.getInstance().isAlertDialog()) {
                        CustomSureDialog.getInstance().createAlertDialog(InstitutionInfoActivity2.this,
                                getString(R.string.open_call_phone), "知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomSureDialog.getInstance().cancelAlertDialog();
                                    }
                                }).show();
                    }
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {

        }
    }

    private void callPhone() {
        Intent callintent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL dials at once, with no dialer screen in between, using the number in
        // teacher.phone.
        callintent.setData(Uri.parse("tel:" + teacher.phone));
        // Checked again before starting, because ACTION_CALL without CALL_PHONE throws a
        // SecurityException; without the permission the method does nothing.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
            startActivity(callintent);
        }
    }

    private void getOnlineSchool(String provinceId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams(Global.BoBoApi + "v1/getAccountById/" + provinceId);
            params.addHeader("AccessToken", token);
            params.addHeader("Uid", uid);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    OnlineSchool onlineSchool = JsonUtil.getOneSchool(result);
                    Bundle data = new Bundle();
                    data.putSerializable("school", onlineSchool);
                    if (onlineSchool.isFollow.equals("1")) {
                        openActivity(OnLineSchoolDetailsActivity.class, data);
                    } else {
                        openActivity(OnlineSchoolNewsActivity.class, data);
                    }
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    if (ex instanceof HttpException) {
                        HttpException ht = (HttpException) ex;
                        if (ht.getResult() != null && ht.getResult().contains("id.error")) {
                            CommonTools.showToast(getApplicationContext(), "不存在此学堂");
                            DialogManager.getInstance().cancelDialog();
                            return;
                        }
                    }
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

    /**
     * 预约
     */
    public void appointment() {

        // A loading dialog appears before the request, and every callback path and the
        // JSONException catch close it again.
        if (NetworkUtils.isNetworkAvailable(InstitutionInfoActivity2.this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            try {
                String appointmentUrl = Global.BoBoApi + "v1/order";
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("Uid", uid);
                params.put("AccessToken", token);
                // The request body is {"nearName": teacher.name, "nearId": teacher.id}; Uid and
                // AccessToken travel in the params map.
                JSONObject dataArr = new JSONObject();
                dataArr.put("nearName", teacher.name);
                dataArr.put("nearId", teacher.id);
                NetConnectTools.getInstance().requestData(appointmentUrl, params, dataArr.toString(), 0, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            DialogManager.getInstance().cancelDialog();
                            JSONObject res = new JSONObject(result);
                            // The response's "value" becomes the orderId. If it is missing,
                            // getString throws before orders is incremented, but the button
                            // changes below still run.
                            teacher.orderId = res.getString("value");
                            teacher.orders++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        yuyue_count.setText(""+teacher.orders);
                        // Repeats initView's orderId-present case: yuyue goes and pingjia shows,
                        // together with liaotian for type 0 or zixun for other types.
                        if (teacher.type == 0) {
                            liaotian.setVisibility(View.VISIBLE);
                            zixun.setVisibility(View.GONE);
                        } else {
                            zixun.setVisibility(View.VISIBLE);
                            liaotian.setVisibility(View.GONE);
                        }
                        yuyue.setVisibility(View.GONE);
                        pingjia.setVisibility(View.VISIBLE);
                        CommonTools.showToast(getApplicationContext(), "预约成功");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    private void collection() {
        if (NetworkUtils.isNetworkAvailable(InstitutionInfoActivity2.this)) {
            // An empty collection key means not collected, so this branch adds the item. A
            // non-empty key leads to the delete branch.
            if (TextUtils.isEmpty(teacher.collection)) {
                try {
                    String collectionUrl = Global.BoBoApi + "v1/operation";
                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("Uid", uid);
                    params.put("AccessToken", token);
                    JSONObject dataArr = new JSONObject();
                    dataArr.put("platId", teacher.id);
                    // The opt field is 6 when type is 0 and 7 for every other type.
                    if(teacher.type==0){
                        dataArr.put("opt", 6);
                    }else{
                        dataArr.put("opt", 7);
                    }
                    NetConnectTools.getInstance().postData(collectionUrl, params, null, dataArr.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // The returned "hkey" is stored as teacher.collection, and the
                                // delete branch puts it into the URL path.
                                teacher.collection = json.getString("hkey");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            topbar_collection.setSelected(true);
                            CommonTools.showToast(getApplicationContext(), "收藏成功");
                            // Re-enabled in both the success and error callbacks, which ends the
                            // lock set in onClick.
                            topbar_collection.setClickable(true);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_collect);
                            topbar_collection.setClickable(true);
                        }

                        @Override
                        public void onFinished() {
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    topbar_collection.setClickable(true);
                }
            } else {
                // The stored key goes straight into the path of the delete request.
                final String collectionUrl = Global.BoBoApi + "v1/delNearCollect/" + teacher.collection;
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("Uid", uid);
                params.put("AccessToken", token);
                NetConnectTools.getInstance().requestData(collectionUrl, params, null, 1, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Clearing the key to "" sends the next tap back to the add branch and
                            // marks the item as not collected for the caller.
                            teacher.collection = "";
                            topbar_collection.setSelected(false);
                            CommonTools.showToast(getApplicationContext(), "取消成功");
                            topbar_collection.setClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_del_collect);
                        topbar_collection.setClickable(true);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        } else {
            // No request was sent, so the button is made clickable again here, since no callback
            // will do it.
            topbar_collection.setClickable(true);
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super, so the caller always gets
        // result code 50 with the teacher and position instead of a cancelled result.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("teacher", teacher);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        setResult(50, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 20 with result 30 is a newly posted comment: for example, a count of 4 becomes
        // 5, and the returned commontId is sent with the next launch of the comment screen.
        if (requestCode == 20 && resultCode == 30) {
            teacher.commentCount++;
            teacher.commontId = data.getStringExtra("commontId");
            commentCount.setText(teacher.commentCount + "");
        } else if (requestCode == 50 && resultCode == 60) {
            // The article's collectId is copied only when the extra is present.
            Article article = (Article) data.getSerializableExtra("article");
            if (article != null) {
                teacher.collectId = article.collectId;
            }
        } else if (requestCode == 30 && resultCode == 9) {
            // -1 is the default for a missing extra and leaves the count alone; a returned 12 sets
            // both the field and the header text to 12.
            int totalComment = data.getIntExtra("totalComment", -1);
            if (totalComment != -1) {
                teacher.commentCount = totalComment;
                commentCount.setText(totalComment + "");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under mPageName; onPause ends it with the same name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

}
