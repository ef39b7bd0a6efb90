/*
 * Shows the detail page for a teacher or institution passed in as a serialized Teacher. The page
 * has a parallax banner header, a tab header, and a list whose single adapter switches between an
 * intro entry and paged article history. onCreate measures the screen and decodes the banner
 * before findViewById sizes the banner, and reads the intent in initData before initView uses the
 * teacher. Asynchronous callbacks from the comment, article, booking and bookmark requests update
 * the shared teacher object and institutionArticles, the list that backs the adapter. Article
 * results reach the UI through handler messages 1, 3 and 10. Leaving returns the teacher and its
 * list position with result code 50.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.Comment;
import com.daltaria.xiaoxin.model.InstititionArticle;
import com.daltaria.xiaoxin.model.Teacher;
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

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstitutionInfoActivity extends BaseActivity implements
        View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Holds the two inflated headers plus the adapter; setHeader is given the banner ImageView
     * from the first header.
     */
    private ParallaxListView listView;
    /**
     * Both are inflated with a null parent and later added as list headers; headView carries the
     * banner, rating, avatar and name, and headView2 carries the info/all tabs that scroll with
     * the list.
     */
    private View headView, headView2;
    private ImageView background, back;
    private RatingBar ratingbar;
    private RectImageView image;
    private TextView name, tv_info, tv_all, tv_info1, tv_all1,tv_headTitle;
    /**
     * The fields ending in 1 are the same view ids looked up in the activity layout rather than in
     * headView2; changeTextColor keeps both copies in step.
     */
    private View all_line, jianjie_line, all_line1, jianjie_line1;
    private LinearLayout instutution_info, institution_all, instutution_info1,
            institution_all1, yuyue, comment, zixun, xuanfu,chat;
    /**
     * Decoded only to derive the banner scale and size in findViewById.
     */
    private Bitmap bmp;
    private Teacher teacher;
    /**
     * Screen width in pixels, set in onCreate before findViewById divides it by the banner width.
     */
    public static int displayWidth;
    private ImageView collection;
    private RelativeLayout topbar;
    private InstitutionAdapter infoAdapter;
    /**
     * True while the info tab is selected; handler case 3 reads it so an empty article result does
     * not replace the intro entry.
     */
    private boolean isInfoAdapter;
    public static final int MODE_DRAG = 1;
    /**
     * Two thirds of the scaled banner height, used as the banner view height.
     */
    public static float imgHeight;
    public static float imgWidth;
    /**
     * These matrices are static and shared across instances. findViewById sets the scale of
     * matrix afresh, so an earlier instance's scale is replaced.
     */
    public static Matrix matrix = new Matrix();
    public static Matrix currentMatrix = new Matrix();
    public static Matrix defaultMatrix = new Matrix();
    public static int mode = 0;
    public static PointF startPoint = new PointF();
    /**
     * Offset of the next article page; each load-more adds 10 before requesting, so the first page
     * uses 0 and the second uses 10.
     */
    private int start = 0;
    private boolean add_flag = false;
    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private String mPageName = "InstitutionInfoActivity";
    /**
     * Row index received from the caller and returned unchanged with the result.
     */
    private int position = 0;
    private ArrayList arrayList = new ArrayList();
    /**
     * First comment returned by getCommentList; its allNumComment also supplies the comment count
     * returned on exit.
     */
    private Comment commet;
    /**
     * Backs infoAdapter; it holds either one placeholder flagged "info" or "false", or a copy of
     * realInstitutionArticles.
     */
    private ArrayList<InstititionArticle> institutionArticles = new ArrayList();
    /**
     * Every non-empty article group loaded so far, accumulated across pages and not cleared
     * anywhere in this class.
     */
    private ArrayList<InstititionArticle> realInstitutionArticles = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ordering matters here: displayWidth and bmp must exist before findViewById computes the
        // banner scale, and initData must set teacher before initView reads its fields.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_institutioninfo);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        // The same resource is decoded again in initView for the blurred top bar; this copy is
        // used only for sizing.
        bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.zbjy_bg);
        findViewById();
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // initView reads teacher's fields directly, so the caller must put this extra in the
        // intent.
        teacher = (Teacher) intent.getSerializableExtra("teacher");
        position = intent.getIntExtra("position", 0);
    }

    @Override
    protected void findViewById() {
        // Inflated without a parent so they can be handed to addHeaderView in initView.
        headView = LayoutInflater.from(this).inflate(
                R.layout.activity_institution_head, null, false);
        headView2 = LayoutInflater.from(this).inflate(
                R.layout.activity_institution_head2, null, false);

        background = (ImageView) headView.findViewById(R.id.background);
        ratingbar = (RatingBar) headView.findViewById(R.id.ratingbar);
        image = (RectImageView) headView.findViewById(R.id.image);
        name = (TextView) headView.findViewById(R.id.name);
        all_line = headView2.findViewById(R.id.all_line);
        jianjie_line = headView2.findViewById(R.id.jianjie_line);

        instutution_info = (LinearLayout) headView2
                .findViewById(R.id.instutution_info);
        institution_all = (LinearLayout) headView2
                .findViewById(R.id.instutution_all);
        tv_info = (TextView) headView2.findViewById(R.id.tv_instutution_info);
        tv_all = (TextView) headView2.findViewById(R.id.tv_instutution_all);

        // These views come from the activity layout, not from headView2; they duplicate the tab
        // ids and react to the same click handler.
        all_line1 = findViewById(R.id.all_line);
        jianjie_line1 = findViewById(R.id.jianjie_line);
        instutution_info1 = (LinearLayout) findViewById(R.id.instutution_info);
        institution_all1 = (LinearLayout) findViewById(R.id.instutution_all);
        tv_info1 = (TextView) findViewById(R.id.tv_instutution_info);
        tv_all1 = (TextView) findViewById(R.id.tv_instutution_all);
        yuyue = (LinearLayout) findViewById(R.id.yuyue);
        comment = (LinearLayout) findViewById(R.id.comment);
        zixun = (LinearLayout) findViewById(R.id.zixun);
        chat=(LinearLayout) findViewById(R.id.chat);
        back = (ImageView) findViewById(R.id.back);
        collection = (ImageView) findViewById(R.id.collection);
        listView = (ParallaxListView) findViewById(R.id.lv_institution);
        xuanfu = (LinearLayout) findViewById(R.id.xuanfuall);
        topbar = (RelativeLayout) findViewById(R.id.top_bar);
        tv_headTitle = (TextView) findViewById(R.id.instutution_name);

        listView.setHeader(background);
        // 点击事件
        institution_all.setOnClickListener(this);
        instutution_info.setOnClickListener(this);
        institution_all1.setOnClickListener(this);
        instutution_info1.setOnClickListener(this);
        collection.setOnClickListener(this);
        back.setOnClickListener(this);
        yuyue.setOnClickListener(this);
        zixun.setOnClickListener(this);
        comment.setOnClickListener(this);
        chat.setOnClickListener(this);
        // Scales the banner to the screen width, for example 1080 / 720 = 1.5.
        float scale = (float) (displayWidth) / bmp.getWidth();


        // The pivot 0,0 keeps the image anchored at its top-left corner while scaling.
        matrix.setScale(scale, scale, 0, 0);
        background.setImageMatrix(matrix);
        // Keeps a copy of the banner's starting matrix.
        defaultMatrix.set(background.getImageMatrix());
        // Continuing the example, a 480-pixel-high bitmap scaled by 1.5 is 720 high, and two
        // thirds of that gives a 480-pixel view height; the width becomes 1080.
        imgHeight = bmp.getHeight() * scale * 2 / 3;
        imgWidth = bmp.getWidth() * scale;
        // The float sizes are truncated to whole pixels by the int casts.
        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams((int) imgWidth, (int) imgHeight);
        background.setLayoutParams(relativeLayout);
    }

    @Override
    protected void initView() {
        // teacher.grand drives the star rating.
        ratingbar.setRating(teacher.grand);
        // A non-empty collection key means the item is already bookmarked; collection() uses the
        // same test to choose between adding and deleting.
        if (!TextUtils.isEmpty(teacher.collection)) { // collect       收藏
            collection.setSelected(true);
        }
        // Button layout: without an orderId only the booking button remains of the four. With an
        // orderId the booking button hides and the comment button stays, plus chat for type 0 or
        // the call button for other types. appointment() produces the same booked state after a
        // successful booking.
        if (teacher.type==0) {
            if (TextUtils.isEmpty(teacher.orderId)) {
                zixun.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                chat.setVisibility(View.GONE);
            } else {
                yuyue.setVisibility(View.GONE);
                zixun.setVisibility(View.GONE);
               /* 如果是教师*/
            }
        }else {
            if (TextUtils.isEmpty(teacher.orderId)){
                zixun.setVisibility(View.GONE);
                comment.setVisibility(View.GONE);
                chat.setVisibility(View.GONE);
            }else {
                yuyue.setVisibility(View.GONE);
                chat.setVisibility(View.GONE);
            }
        }

        // Falls back to a bundled placeholder when the teacher has no image path.
        if (CommonTools.isEmpty(teacher.img)) {
            image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.loadimg(teacher.img, image, null, false);
        }
        name.setText(teacher.name);
        // Added in this order, so the tab header sits directly under the banner block.
        listView.addHeaderView(headView);
        listView.addHeaderView(headView2);

        //获取模糊bitmap
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.mipmap.zbjy_bg);
        // Crops a horizontal strip starting a quarter of the way down and a quarter of the height
        // tall; a 480-pixel-high image gives rows 120 to 239.
        final Bitmap bitmap1 = Bitmap.createBitmap(bitmap0, 0, bitmap0.getHeight()/4, bitmap0.getWidth(), bitmap0.getHeight()/4);
        // The blurred strip becomes the top bar background once the tabs scroll under it.
        final Bitmap bitmap = PictureUtils.doBlur(bitmap1, 10, true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // While the first header is still on screen and the tab header's top is below the
                // top bar, the bar stays transparent and untitled and the floating tab copy stays
                // hidden. Once either condition fails, the floating tabs appear and the bar gets
                // the title and blurred background.
                if (headView2.getTop()>topbar.getHeight()&&firstVisibleItem<1){
                    tv_headTitle.setText("");
                    xuanfu.setVisibility(View.GONE);
                    topbar.setBackgroundDrawable(null);
                }else {
                    xuanfu.setVisibility(View.VISIBLE);
                    tv_headTitle.setText(teacher.name);
                    topbar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }
        });

        // The comment request with flag 0 replaces infoAdapter when it returns a comment. That is
        // why the load-more listener set here would be lost, and it is registered again on the
        // new adapter there.
        getCommentList(0,"","");
        // The page opens on the info tab.
        changeTextColor("info");
        // A single entry flagged "info" stands for the intro section; tab switches later rewrite
        // this same list and call notifyDataSetChanged.
        InstititionArticle specailinfo = new InstititionArticle();

        specailinfo.flag = "info";
        institutionArticles.add(specailinfo);
        infoAdapter = new InstitutionAdapter(this, teacher, "info", commet,institutionArticles);
        // Load-more raises the offset by 10 before each request, so pages follow one another
        // without overlap.
        infoAdapter.setLoadMoreListener(new InstitutionAdapter.OnLoadMoreListener() {
            @Override
            public void loadMore(View v) {
                start =start+ 10;
                getOnlineArticle(teacher.platId, start, 10);
            }
        });
        listView.setAdapter(infoAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment:
                // canOpen is cleared before starting the comment screen, so repeated taps cannot
                // open it again until something sets it back to true.
                if (canOpen) {
                    canOpen = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("platId", teacher.id);
                    bundle.putString("commontId", teacher.commontId);
                    Intent intent2 = new Intent(this, NearbyEduCommentActivity.class);
                    intent2.putExtras(bundle);
                    // Request code 20 pairs with result code 30 in onActivityResult, which then
                    // reloads the latest comment.
                    startActivityForResult(intent2, 20);
                }
                break;
            case R.id.back:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // type 1 means a comment screen returned a total through request 999. Types 0 and
                // 2 take the count from commet, so an allNumComment of "12" makes commentCount 12.
                if (type == 1) {
                    teacher.commentCount = totalComment;
                } else if (type == 2 || type == 0) {
                    if (commet != null && !commet.allNumComment.equals("")) {
                        teacher.commentCount = Integer.valueOf(commet.allNumComment);
                    }
                }
                bundle.putSerializable("teacher", teacher);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                // Result code 50 carries the possibly updated teacher and its original position
                // back to the caller; onBackPressed does the same.
                setResult(50, intent);
                finish();
                break;
            case R.id.instutution_info:
                changeTextColor("info");
                // Turns off the load-more footer and resets the list to the single intro entry.
                infoAdapter.setLoadmore(false);
                institutionArticles.clear();
                InstititionArticle specailinfo = new InstititionArticle();
                specailinfo.flag = "info";
                institutionArticles.add(specailinfo);
                infoAdapter.notifyDataSetChanged();
                break;
            case R.id.instutution_all:
                changeTextColor("all");
                // On the first tap of the all tab with nothing loaded, it registers the load-more
                // listener on the current adapter and fetches the first page. When groups are
                // cached, it shows them with load-more on. When a fetch already happened and found
                // nothing, it shows one "false" placeholder.
                if (realInstitutionArticles.size() == 0&&!hasLoad) {//第一次进入页面加载的
                    infoAdapter.setLoadMoreListener(new InstitutionAdapter.OnLoadMoreListener() {
                        @Override
                        public void loadMore(View v) {
                            start =start+ 10;
                            getOnlineArticle(teacher.platId, start, 10);
                        }
                    });
                    getOnlineArticle(teacher.platId, start, 10);
                } else if (realInstitutionArticles.size() >= 1 && !realInstitutionArticles.isEmpty()) {
                    infoAdapter.setLoadmore(true);
                    institutionArticles.clear();
                    institutionArticles.addAll(realInstitutionArticles);
                    infoAdapter.notifyDataSetChanged();
                } else {
                    institutionArticles.clear();
                    InstititionArticle specailinfo1 = new InstititionArticle();
                    specailinfo1.flag = "false";
                    institutionArticles.add(specailinfo1);
                    infoAdapter.notifyDataSetChanged();
                }
                // Set only after getOnlineArticle has run, so the loading dialog appears for the
                // first fetch but not for later pages.
                hasLoad = true;
                break;
            case R.id.yuyue:  //预约     跟客服 点击拨打电话
                appointment();
                break;
            case R.id.zixun:
                // On confirmation the dialog closes. callPhone runs at once only when
                // CommonTools.checkPermission returns false; request code 20 matches
                // onRequestPermissionsResult, which calls callPhone once the permission is
                // granted.
                CustomAlertDialog.getInstance().createAlertDialog(this,"确认拨打电话？", "取消", "拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                        return;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                        if (!CommonTools.checkPermission(InstitutionInfoActivity.this, null, new String[]{Manifest.permission.CALL_PHONE}, 20)) {
                            callPhone();
                        }
                    }
                }).show();
                break;
            case R.id.chat:
                // uid is the signed-in user from BaseActivity, so a teacher whose userId matches
                // gets a toast instead of a chat.
                if (CommonTools.isEmpty(teacher.userId)) {
                    CommonTools.showToast(this, "该教师不存在");
                } else if (teacher.userId.equals(uid)) {
                    CommonTools.showToast(this, "亲，这是您自己哦");
                }else {
                    boolean isfriend = FriendshipInfo.getInstance().isFriend(teacher.userId);
                    // Existing friends open ProfileActivity under the "identify" extra; others
                    // open AddFriendActivity under the "id" extra.
                    if(isfriend) {
                        Intent profile = new Intent(this,ProfileActivity.class);
                        profile.putExtra("identify",teacher.userId);
                        startActivity(profile);
                    }else{
                        Intent profile = new Intent(this,AddFriendActivity.class);
                        profile.putExtra("id", teacher.userId);
                        startActivity(profile);
                    }
                }
                break;
            case R.id.collection:
                // Disabled until a request callback or failure path in collection() re-enables it,
                // so taps cannot start overlapping add or delete requests.
                collection.setClickable(false);
                collection();
                break;
            default:
                break;
        }
    }

    /**
     * Any value other than "info" selects the all tab. Both tab copies get the same underline and
     * colour so the scrolling header and the floating one always agree.
     */
    private void changeTextColor(String s) {
        if (s.equals("info")) {
            all_line.setVisibility(View.GONE);
            jianjie_line.setVisibility(View.VISIBLE);

            all_line1.setVisibility(View.GONE);
            jianjie_line1.setVisibility(View.VISIBLE);

            isInfoAdapter = true;
            tv_info.setTextColor(getResources().getColor(R.color.orange));
            tv_info1.setTextColor(getResources().getColor(R.color.orange));

            tv_all.setTextColor(getResources().getColor(R.color.black));
            tv_all1.setTextColor(getResources().getColor(R.color.black));

        } else {
            isInfoAdapter = false;
            all_line.setVisibility(View.VISIBLE);
            jianjie_line.setVisibility(View.GONE);

            all_line1.setVisibility(View.VISIBLE);
            jianjie_line1.setVisibility(View.GONE);

            tv_info.setTextColor(getResources().getColor(R.color.black));
            tv_info1.setTextColor(getResources().getColor(R.color.black));

            tv_all.setTextColor(getResources().getColor(R.color.orange));
            tv_all1.setTextColor(getResources().getColor(R.color.orange));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Only request code 20, the call-phone permission, is handled here. A grant dials at
            // once, while a denial shows an explanation dialog unless one is already showing;
            // other codes go to the superclass.
            if (requestCode == 20) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else if (!CustomSureDialog.getInstance().isAlertDialog()) {
                    CustomSureDialog.getInstance().createAlertDialog(this, getString(R.string.open_call_phone), "知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomSureDialog.getInstance().cancelAlertDialog();
                            return;
                        }
                    }).show();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {

        }
    }

    private void callPhone() {
        // ACTION_CALL dials immediately rather than opening the dialer, which is why CALL_PHONE is
        // checked again before starting it; without the permission nothing happens.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + teacher.phone));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    private void getOnlineArticle(String platId, int start, int limit) {
        // Only the very first article fetch shows a loading dialog; load-more pages load silently.
        if (!hasLoad) {
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中..").show();
        }
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("Uid", uid);
        arrayMap.put("AccessToken", token);
        // The offset and page size form the path, so start 10 with limit 10 ends in "/10/10". The
        // request body is an empty JSON object.
        String url = Global.BoBoApi + "v1/historyInfo/" + platId + "/" + start + "/" + limit;
        try {
            NetConnectTools.getInstance().postData(url, arrayMap, null, new JSONObject().toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {

                    // The size before parsing lets the code later tell whether this page added any
                    // groups.
                    int count = realInstitutionArticles.size();
                    StringBuilder sb = new StringBuilder();
                    ArrayList<Integer> integers = new ArrayList<>();
                    ArrayList<InstititionArticle> ars = new ArrayList<>();
                    try {
                        // The response is an array of objects, each holding a sendHistoryList;
                        // every non-empty list becomes one InstititionArticle group appended to
                        // realInstitutionArticles.
                        JSONArray array = new JSONArray(result);
                        InstititionArticle innerArticle;
                        InstititionArticle.Article innerArticleShow;
                        for (int i = 0; i < array.length(); i++) {//太外层
                            innerArticle = new InstititionArticle();
                            JSONObject jo = array.getJSONObject(i);
                            JSONArray ja = jo.getJSONArray("sendHistoryList");//外层数组
                            JSONObject object;
                            for (int index = 0; index < ja.length(); index++) {//最内层数据
                                object = ja.getJSONObject(index);
                                innerArticleShow = new InstititionArticle.Article();

                                innerArticleShow.setTitle(object.getString("s_title"));
                                innerArticleShow.setAbstracts(object.getString("s_abstract"));
                                String s = object.getString("s_pic");
                                // Relative picture paths get Global.baseURL in front; empty values
                                // and absolute http or https URLs are kept as they are.
                                if (!CommonTools.isEmpty(s) && !s.startsWith("http://") && !s.startsWith("https://")) {
                                    s = Global.baseURL+object.getString("s_pic");
                                }
                                innerArticleShow.setPic(s);
                                innerArticleShow.setCreate_time(object.getString("s_creater_time"));
                                innerArticleShow.setType(object.getString("s_type"));
                                innerArticleShow.setUrl(object.getString("s_url"));
                                innerArticleShow.setP_id(object.getString("p_id"));
                                innerArticleShow.setLikeId(object.getString("likeId"));
                                innerArticleShow.setReadId(object.getString("readId"));
                                innerArticleShow.setS_static_path(object.getString("s_static_path"));
                                innerArticleShow.setS_origin_filename(object.getString("s_origin_filename"));
                                // Each article is stamped with the teacher's plat fields so the
                                // adapter can show them without the response carrying them.
                                innerArticleShow.setPlatId(teacher.platId);
                                innerArticleShow.setPlatName(teacher.platName);
                                innerArticleShow.setPlatImg(teacher.platImg);
                                innerArticleShow.setS_html(innerArticleShow.getS_static_path());
                                innerArticleShow.setS_size(object.getInt("s_size"));
                                innerArticleShow.setCollectId(object.getString("collectId"));
                                innerArticleShow.setS_creator(object.getString("s_creator"));

                                try {
                                    innerArticle.getArticles().add(innerArticleShow);
                                    // Articles of type "1" collect their url into a comma-led
                                    // list; for urls a and b the builder holds ",a,b" and
                                    // substring(1) sends "a,b".
                                    if (innerArticleShow.getType().equals("1")) {
                                        sb.append("," + innerArticleShow.getUrl());
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Groups whose sendHistoryList is empty are dropped.
                            if (ja.length() > 0) {
                                realInstitutionArticles.add(innerArticle);
                            }
                        }
                        Message message;
                        // When type 1 articles exist, their ids and the article list are handed to
                        // JsonUtil.getYoukuImg together with the handler; handler case 10 reads
                        // the same bundle keys.
                        if (sb.length() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("article", realInstitutionArticles);
                            bundle.putSerializable("ints", integers);
                            bundle.putInt("flag", 0);
                            JsonUtil.getYoukuImg(sb.substring(1), handler, bundle);
                        } else {
                            message = handler.obtainMessage();
                            message.obj = realInstitutionArticles;
                            handler.sendMessage(message);
                        }

                        message = Message.obtain();
                        // arg1 1 means this page added no groups and 2 means it added some; for
                        // example 3 groups before and 5 after gives 2, which keeps load-more on.
                        if (realInstitutionArticles.size() - count <= 0) {
                            message.arg1 = 1;//没有数据
                        } else {
                            message.arg1 = 2;//加载更多
                        }
                        message.what = 1;
                        handler.sendMessage(message);
                        DialogManager.getInstance().cancelDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogManager.getInstance().cancelDialog();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {
                    // Runs after success or error; when nothing has been loaded at all, case 3
                    // shows the empty placeholder, but only if the all tab is selected.
                    if (realInstitutionArticles.size() <= 0) {
                        Message message = Message.obtain();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built in a field initializer while the activity is constructed, so it is bound to the main
     * looper and its cases can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With no new groups, the list shows the "false" placeholder if nothing was
                    // ever loaded, or else keeps showing the cached groups; either way the
                    // load-more footer is switched off.
                    if (msg.arg1 == 1) {
                        if (realInstitutionArticles.size() == 0) {
                            institutionArticles.clear();
                            InstititionArticle specailinfo = new InstititionArticle();
                            specailinfo.flag = "false";
                            institutionArticles.add(specailinfo);
                            infoAdapter.setLoadmore(false);
                            infoAdapter.notifyDataSetChanged();
                        } else {
                            infoAdapter.setLoadmore(false);
                            institutionArticles.clear();
                            institutionArticles.addAll(realInstitutionArticles);
                        }
                    }
                    // New groups arrived, so the adapter list is refilled from the accumulated
                    // groups and load-more stays available.
                    if (msg.arg1 == 2) {
                        infoAdapter.setLoadmore(true);
                        institutionArticles.clear();
                        institutionArticles.addAll(realInstitutionArticles);
                    }
                    infoAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    if (!isInfoAdapter) {
                        institutionArticles.clear();
                        InstititionArticle specailinfo = new InstititionArticle();
                        specailinfo.flag = "false";
                        institutionArticles.add(specailinfo);
                        infoAdapter.setLoadmore(false);
                        infoAdapter.notifyDataSetChanged();
                    }
                    break;
                // Reads the "videos" array from imageJson and, for each entry, sets the thumbnail
                // as the pic of every article whose url equals the entry's id; unmatched articles
                // keep their picture.
                case 10:
                    Bundle bundle = msg.getData();
                    String imageJson = bundle.getString("imageJson");
                    ArrayList serializable = (ArrayList) bundle.getSerializable("ints");
                    ArrayList<InstititionArticle> ars = (ArrayList<InstititionArticle>) bundle.getSerializable("article");
                    try {
                        InstititionArticle a;
                        InstititionArticle.Article article;
                        JSONObject obj = new JSONObject(imageJson);
                        JSONArray objArr = obj.getJSONArray("videos");
                        for (int i = 0; i < objArr.length(); i++) {
                            String thumbnail = objArr.getJSONObject(i).getString("thumbnail");
                            String id = objArr.getJSONObject(i).getString("id");
                            for (int l = 0; l < ars.size(); l++) {
                                a = ars.get(l);
                                for (int k = 0; k < a.getArticles().size(); k++) {
                                    article = a.getArticles().get(k);
                                    if (article.getUrl().equals(id)) {
                                        article.setPic(thumbnail);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    infoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * False until the all tab is first tapped; it selects the first-fetch branch in onClick and
     * the loading dialog in getOnlineArticle.
     */
    private boolean hasLoad = false;


    public void appointment() {
        // Without a network it only shows a toast and sends nothing.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            try {
                String url = Global.BoBoApi + "v1/order";
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                JSONObject jsonObject = new JSONObject();
                // Books the teacher by name and id, with the same Uid and AccessToken headers as
                // the other requests.
                jsonObject.put("nearName", teacher.name);
                jsonObject.put("nearId", teacher.id);
                NetConnectTools.getInstance().requestData(url, map, jsonObject.toString(), 0, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            DialogManager.getInstance().cancelDialog();
                            JSONObject jsonObject = new JSONObject(result);
                            // The returned value becomes orderId, which initView treats as the
                            // booked state; orders is incremented locally.
                            teacher.orderId = jsonObject.getString("value");
                            teacher.orders = teacher.orders + 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The buttons switch to the booked layout even if the response could not
                        // be parsed, matching initView's booked branch for each type.
                        if(teacher.type==0){
                            chat.setVisibility(View.VISIBLE);
                            zixun.setVisibility(View.GONE);
                        }
                        else {
                            zixun.setVisibility(View.VISIBLE);
                            chat.setVisibility(View.GONE);
                        }
                        yuyue.setVisibility(View.GONE);
                        comment.setVisibility(View.VISIBLE);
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
        if (NetworkUtils.isNetworkAvailable(this)) {
            // An empty key means the item is not yet bookmarked, so the click adds it; otherwise
            // it deletes the bookmark by key.
            if (TextUtils.isEmpty(teacher.collection)) { // collect
                try {
                    String url = Global.BoBoApi + "v1/operation";
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("Uid", uid);
                    map.put("AccessToken", token);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("platId", teacher.id);
                    // opt 6 bookmarks a type 0 teacher and opt 7 any other type.
                    if (teacher.type == 0) {//教师
                        jsonObject.put("opt", 6);
                    } else {
                        jsonObject.put("opt", 7);
                    }
                    NetConnectTools.getInstance().postData(url, map, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // The returned hkey is stored as the bookmark key and later forms
                                // the delete URL path.
                                teacher.collection = json.getString("hkey");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            collection.setSelected(true);
                            CommonTools.showToast(getApplicationContext(), "收藏成功");
                            collection.setClickable(true);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.showToast(getApplicationContext(), R.string.fail_to_collect);
                            collection.setClickable(true);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    collection.setClickable(true);
                }
            } else {
                /**delete collection*/
                String url = Global.BoBoApi + "v1/delNearCollect/" + teacher.collection;
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                NetConnectTools.getInstance().requestData(url, map, null, 1, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {

                            // Clearing the key makes the next tap add the bookmark again, and also
                            // unselects the icon.
                            teacher.collection = "";
                            collection.setSelected(false);
                            CommonTools.showToast(getApplicationContext(), "取消成功");
                            collection.setClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_del_collect);
                        collection.setClickable(true);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } else {
            // Every path in this method, including this no-network one, re-enables the button.
            collection.setClickable(true);
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * Comment total reported by request 999; only used when type is 1.
     */
    private int totalComment;
    /**
     * Tracks where the returned comment count comes from: 0 at start, 2 after posting a comment
     * through request 20, and 1 once request 999 returned a total.
     */
    private int type = 0;

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so the caller always receives result code 50 with
        // the teacher and position, exactly as the back button does.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (type == 1) {
            teacher.commentCount = totalComment;
        } else if (type == 2 || type == 0) {
            if (commet != null && !commet.allNumComment.equals("")) {
                teacher.commentCount = Integer.valueOf(commet.allNumComment);
            }
        }
        bundle.putSerializable("teacher", teacher);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        setResult(50, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a new comment, the returned commontId is stored and the latest comment is fetched
        // again with flag -1, which rebuilds the adapter.
        if (requestCode == 20 && resultCode == 30) {
            type = 2;
            teacher.commontId = data.getStringExtra("commontId");
            getCommentList(-1,"","");
        } else if (requestCode == 50 && resultCode == 60) {
            Article article = (Article) data.getSerializableExtra("article");
            if (article != null) {
                teacher.collectId = article.collectId;
            }
        } else if (requestCode == 999 && resultCode == 9) {
            Comment comment = (Comment) data.getSerializableExtra("comment");
            totalComment = data.getIntExtra("totalComment", -1);
            if (totalComment != -1) {
                type = 1;
                infoAdapter.setComment(comment, totalComment);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported in pairs so the analytics session covers only the time
        // the page is visible.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Posts type flag, limit 1 and start 0, so at most one comment is fetched. initView passes 0
     * and onActivityResult passes -1.
     */
    private void getCommentList(final int flag, String id,String createTime) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, getString(R.string.onloading)).show();
            try {
                String url = Global.BoBoApi + "v1/nearComment/1/" + teacher.id;

                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("Uid", uid);
                map.put("AccessToken", token);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", flag);
                jsonObject.put("limit", 1);
                jsonObject.put("start", 0);
                jsonObject.put("id",id);
                jsonObject.put("time",createTime);

                NetConnectTools.getInstance().postData(url, map, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            DialogManager.getInstance().cancelDialog();
                            ArrayList<Comment> list = JsonUtil.getNearbyEduCommentList(result);
                            // With a comment, the adapter is rebuilt around it with the intro
                            // entry and the info tab selected, discarding any article view. With
                            // no comments, the current adapter is left as it is.
                            if (list.size() >= 1 && !list.isEmpty()) {
                                commet = list.get(0);
                                institutionArticles.clear();
                                InstititionArticle specailinfo = new InstititionArticle();
                                specailinfo.flag = "info";
                                institutionArticles.add(specailinfo);
                                infoAdapter = new InstitutionAdapter(InstitutionInfoActivity.this, teacher, "info", commet,institutionArticles);
                                // A new adapter has no load-more listener, so the same paging
                                // listener used in initView is attached again.
                                infoAdapter.setLoadMoreListener(new InstitutionAdapter.OnLoadMoreListener() {
                                    @Override
                                    public void loadMore(View v) {
                                        start =start+ 10;
                                        getOnlineArticle(teacher.platId, start, 10);
                                    }
                                });
                                changeTextColor("info");
                                listView.setAdapter(infoAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Collects the stack traces of the exception and its cause into a string
                        // writer, then closes the dialog and reports the failure with a toast.
                        Writer info = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(info);
                        ex.printStackTrace(printWriter);

                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            cause.printStackTrace(printWriter);
                        }

                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(getApplicationContext(), R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a network no request is made; the user gets a toast and any open loading
            // dialog is closed.
            CommonTools.showToast(this, R.string.useless_network);
            DialogManager.getInstance().cancelDialog();
        }
    }

}
