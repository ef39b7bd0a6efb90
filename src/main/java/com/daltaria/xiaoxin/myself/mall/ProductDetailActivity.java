/*
 * Shows a mall product's detail page in a web view and lets the user redeem it for score points
 * through a quantity dialog. onCreate reads the Goods, the starting score and the
 * account-availability flag from the Intent, then loads or restores the page; initView then wires
 * the progress bar and title updates, and onResume replaces the score with a server value. Tapping
 * the exchange text builds a fresh dialog in showPopupWindow, whose quantity watcher recomputes
 * price × quantity against userScore and rebinds the confirm button to either the recharge step or
 * a SureListener. The dialog's views and the Dialog itself live in fields that are reassigned on
 * each opening, and the listeners read the latest ones.
 */
package com.daltaria.xiaoxin.myself.mall;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.X5utils.X5WebView;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.OnPageFinishendLisenter;
import com.daltaria.xiaoxin.util.OnProgressChangeListener;
import com.daltaria.xiaoxin.util.TopBarBuilder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ProductDetailActivity extends BaseActivity {
    private View topbar;
    private TopBarBuilder builder;
    private ProgressBar mPageLoadingProgressBar = null;
    private View line;
    private final String mPageName = "ProductDetailActivity";

    private X5WebView mWebView;

    public TextView tv_exchange;

    public String url = "";
    private boolean isShowTrueTitle = false;
    private String currentTilte = "商品详情";
    public static final String CURRENTGOOD = "currentgood";
    public static final String ISAVAILABLE = "isAvailable";
    /**
     * Raw string extra; SureListener lets the exchange go ahead only when it equals "true".
     */
    public String isAvailable;
    /**
     * Set once in onCreate; its detailUrl and id build the page address, and its remainCount gates
     * the exchange button.
     */
    private Goods currentGood;

    private Dialog dialog;
    private Dialog successDialog;

    private TextView title;
    private EditText num;
    private TextView desc;
    private ImageView img;
    private ImageView remove;
    private ImageView add;
    private TextView input;
    private Button cancel;
    private Button sure;
    private LinearLayout choosenum;
    private ListView list;
    private TextView num_tv;
    /**
     * Set to 1 each time the exchange dialog is opened from the exchange button.
     */
    private int count = 0;

    public static final String USERSCORE = "userscore";
    /**
     * Starts as the Intent extra (0 if absent) and is overwritten by getUserScore on every resume;
     * every affordability check compares it with price × quantity.
     */
    private int userScore = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        AppManager.getInstance().addActivity(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        findViewById();

        currentGood = (Goods) getIntent().getSerializableExtra(CURRENTGOOD);

        userScore = getIntent().getIntExtra(USERSCORE, 0);
        // url keeps the relative detail path, which the page-finish listener compares with
        // Global.ZHUMADIANURL to decide whether to retitle the bar.
        url = currentGood.detailUrl;
        isAvailable = getIntent().getStringExtra(ISAVAILABLE);
        initTopbar(true);
        mWebView.setVerticalScrollBarEnabled(false);
        // On recreation the web view's saved history is restored instead of reloading; this pairs
        // with saveState in onSaveInstanceState.
        if (null != savedInstanceState) {
            mWebView.restoreState(savedInstanceState);
        } else {
            // The id is appended straight after "?" with no parameter name, so a detailUrl of
            // "goods/detail" and an id of 42 load baseURL + "goods/detail?42".
            mWebView.loadUrl(Global.baseURL + url + "?" + currentGood.id);
        }
        initView();

    }


    /**
     * Builds the top bar with the current title and a back arrow that calls onBackPressed; builder
     * is kept so the page-finish listener can change the title later.
     */
    public void initTopbar(boolean type) {
        builder = new TopBarBuilder(findViewById(R.id.top_layout_header)).setTitle(currentTilte).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topbar = builder.build();
    }


    @Override
    protected void findViewById() {
        mWebView = (X5WebView) findViewById(R.id.myWebView);
        line = findViewById(R.id.line);
        mPageLoadingProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progressbar_bg));

        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A remainCount of 0 or less only shows an out-of-stock toast and no dialog opens.
                if(currentGood.remainCount > 0){
                    count = 1;
                    showPopupWindow(currentGood,1);

                }else{
                    showToast("库存不足");
                }


            }
        });


    }

    /**
     * Inflates a new dialog each call. Type 1 is exchange mode (hides the input view, confirm
     * leads to ConfirmOrderActivity); any other type is gift mode (confirm reads "选好友"). The view
     * fields are replaced, so earlier listeners and SureListener read the newest dialog's quantity
     * field.
     */
    public void showPopupWindow(Goods goods, int type) {

        View view = getLayoutInflater().inflate(R.layout.layout_mall_score_popupwindow, null);

        title = (TextView) view.findViewById(R.id.title);
        num = (EditText) view.findViewById(R.id.num);
        desc = (TextView) view.findViewById(R.id.desc);
        img = (ImageView) view.findViewById(R.id.img);
        remove = (ImageView) view.findViewById(R.id.remove);
        add = (ImageView) view.findViewById(R.id.add);
        input = (TextView) view.findViewById(R.id.input);
        cancel = (Button) view.findViewById(R.id.cancel);
        sure = (Button) view.findViewById(R.id.sure);
        choosenum = (LinearLayout) view.findViewById(R.id.choosenum);
        list = (ListView) view.findViewById(R.id.list);
        num_tv = (TextView) view.findViewById(R.id.num_tv);

        LoadingImgUtil.loadimg(Global.baseURL + goods.imgs, img, null, false);
        if (type == 1) {
            input.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Goods with type 1 hide the quantity chooser, so the quantity stays at the field's
        // initial text.
        if (goods.type == 1) {
            choosenum.setVisibility(View.GONE);
            num_tv.setVisibility(View.GONE);
        }
        // setSelection(1) needs the layout's initial quantity text to be at least one character
        // long. The watcher is added afterwards, so this does not trigger it.
        num.setSelection(1);
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (TextUtils.isEmpty(arg0.toString())) {
                    remove.setImageResource(R.mipmap.mall_score_remove);
                    remove.setEnabled(false);

                } else {
                    int i = Integer.parseInt(arg0.toString());
                    // Zero is replaced by "1"; the nested call for "1" then disables the remove
                    // button, so the quantity cannot stay below 1.
                    if (i == 0) {
                        num.setText("1");
                        num.setSelection(1);
                        remove.setImageResource(R.mipmap.mall_score_remove);
                        remove.setEnabled(false);
                    } else if (i == 1) {
                        remove.setImageResource(R.mipmap.mall_score_remove);
                        remove.setEnabled(false);
                    } else if (i > 1) {
                        remove.setImageResource(R.mipmap.mall_score_remove2);
                        remove.setEnabled(true);
                    }
                    // Clamps to stock only when stock is positive. With remainCount 3, typing "5"
                    // sets "3". The nested call for 3 re-enables add because 3 is not above 3,
                    // then the outer call disables add and shows the toast.
                    if (i > goods.remainCount && goods.remainCount > 0) {
                        num.setText(goods.remainCount + "");
                        num.setSelection(num.getText().toString().length());
                        add.setEnabled(false);
                        showToast("库存不足");
                    } else {
                        add.setEnabled(true);
                    }
                }

                // Reads the field, not arg0, so the block below prices the value after any reset
                // or clamp above. Empty text disables confirm.
                if (CommonTools.isEmpty(num.getText().toString().trim())) {
                    desc.setText("请输入数量");
                    sure.setEnabled(false);
                } else {
                    sure.setEnabled(true);
                    int i = Integer.parseInt(num.getText().toString());
                    // Total cost is unit price × quantity: price 50 with quantity 3 needs 150, so
                    // a score of 100 shows the shortfall text and turns confirm into the recharge
                    // step.
                    if (userScore < (goods.price * i)) {
                        desc.setText("所需" + (goods.price * i) + getString(R.string.ebill) + "，" + getString(R.string.ebill) + "不足");
                        cancel.setText("算了吧");
                        sure.setText("去充值");
                        sure.setOnClickListener(new StepListener(1, null, 0));
                    } else {
                        desc.setText("所需" + (goods.price * i) + getString(R.string.ebill));

                        cancel.setText("算了吧");
                        if (type == 1) {
                            sure.setText("确认");
                            if (goods.type == 1) {
                                sure.setOnClickListener(new SureListener(goods, 7));
                            } else {
                                sure.setOnClickListener(new SureListener(goods, 8));
                            }

                        } else {
                            sure.setText("选好友");
                            // This local shadows the count field, and the field is left unchanged.
                            int count = 0;
                            if (!CommonTools.isEmpty(num.getText().toString().trim())) {
                                count = Integer.parseInt(num.getText().toString());
                            }
                            sure.setOnClickListener(new StepListener(2, goods, count));
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // The watcher disables this button at 1 or when the field is empty, so a click always
        // finds a number of at least 2 to decrement.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(num.getText().toString());
                num.setText((i - 1) + "");
                num.setSelection(num.getText().toString().length());
            }
        });

        // Empty text becomes "1"; otherwise the value is incremented and the watcher clamps it to
        // the stock.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonTools.isEmpty(num.getText().toString())) {
                    num.setText("1");
                    num.setSelection(num.getText().toString().length());
                } else {
                    int i = Integer.parseInt(num.getText().toString());
                    num.setText((i + 1) + "");
                    num.setSelection(num.getText().toString().length());
                }
            }
        });

        title.setText(goods.name);

        // Initial binding before any edit prices a single unit; after the first edit the watcher's
        // binding replaces it.
        if (userScore < goods.price) {
            if (type == 1) {
                desc.setText(getString(R.string.ebill) + "不足，不能兑换");
            } else {
                desc.setText(getString(R.string.ebill) + "不足，不能赠送");
            }
            cancel.setText("算了吧");
            sure.setText("去充值");
            sure.setOnClickListener(new StepListener(1, null, 0));
        } else {
            desc.setText("所需" + goods.price + getString(R.string.ebill));
            cancel.setText("算了吧");
            if (type == 1) {
                sure.setText("确认");
                if (goods.type == 1) {
                    sure.setOnClickListener(new SureListener(goods, 7));
                } else {
                    sure.setOnClickListener(new SureListener(goods, 8));
                }
            } else {
                sure.setText("选好友");
                sure.setOnClickListener(new StepListener(2, goods, Integer.parseInt(num.getText().toString())));
            }
        }
        // The Dialog is kept in a field so cancel, SureListener and StepListener can dismiss it.
        // Any failure while showing or sizing it is only logged.
        try {
            dialog = new Dialog(this, R.style.textDialogStyle);
            dialog.setContentView(view);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    /**
     * Refreshing on every resume also covers the return from RechargeActivity. An already open
     * dialog keeps its texts until the quantity is edited again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserScore();
    }

    @Override
    protected void initView() {

        mPageLoadingProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.webview_progressbar_bg));
        mWebView.setOnProgressChangeListener( new OnProgressChangeListener() {

            @Override
            public void onProgressChanged(int newProgress) {
                mPageLoadingProgressBar.setProgress(newProgress);

                // The bar is visible while loading is below 100 and hidden once it reaches 100.
                if (mPageLoadingProgressBar != null && newProgress != 100) {

                    mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                } else if (mPageLoadingProgressBar != null) {

                    mPageLoadingProgressBar.setVisibility(View.GONE);
                }
            }

        });
        mWebView.setOnPageFinishListenter(new OnPageFinishendLisenter() {
            @Override
            public void onPageFinish(String url) {
                // Retitling applies only when this product's url is Global.ZHUMADIANURL. Reaching
                // that page restores the default title, and other pages use the web page title.
                // Titles longer than 8 characters become their first 8 plus "...", so a
                // 10-character title shows 8 characters and "...".
                if (ProductDetailActivity.this.url.equals(Global.ZHUMADIANURL)) {
                    if (url.equals(Global.ZHUMADIANURL)) {
                        builder.setTitle(currentTilte.length() > 8 ? currentTilte.substring(0, 8) + "..." : currentTilte);
                    } else {
                        String title = mWebView.getTitle();
                        builder.setTitle(title != null && title.length() > 8 ? title.substring(0, 8) + "..." : title);
                    }
                }
                showLog("url = " + url);
            }
        });



    }


    /**
     * Confirm action in exchange mode. It checks the availability flag, closes any open dialogs
     * and, for a positive quantity, starts ConfirmOrderActivity for a result with request code 10.
     */
    class SureListener implements View.OnClickListener {

        private Goods goods;
        private int type;

        public SureListener(Goods goods, int type) {
            this.goods = goods;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Accounts whose flag is not "true" get the frozen-account toast and the dialog stays
            // open.
            if (!isAvailable.equals("true")) {
                CommonTools.showToast(ProductDetailActivity.this, "您的e学账户被冻结，无法兑换，请联系客服");
                return;
            }
            if(ProductDetailActivity.this.dialog != null){
                ProductDetailActivity.this.dialog.dismiss();
            }
            if(successDialog != null){
                successDialog.dismiss();
            }
            // Quantity must be non-empty and above zero. The order passes the activity's
            // currentGood and the parsed count under "count" and "currentgood".
            if (!CommonTools.isEmpty(num.getText().toString().trim())&&Integer.parseInt(num.getText().toString().trim())>0) {
                Intent intent = new Intent(ProductDetailActivity.this, ConfirmOrderActivity.class);
                intent.putExtra("count",Integer.parseInt(num.getText().toString()));
                intent.putExtra("currentgood", currentGood);
                startActivityForResult(intent, 10);
            } else {
                CommonTools.showToast(getApplicationContext(),"请输入要兑换的数量");
            }

        }

    }

    /**
     * Bound to the confirm button when the score is short (type 1) and in gift mode (type 2);
     * goods and count are filled only for type 2.
     */
    class StepListener implements View.OnClickListener {
        private int count = 0;
        private int type;
        private Goods goods;

        public StepListener(int type, Goods goods, int count) {
            this.type = type;
            this.goods = goods;
            this.count = count;
        }

        @Override
        public void onClick(View v) {
            // Type 1 closes the exchange dialog before opening RechargeActivity, and onResume
            // refetches the score when the user comes back.
            if (type == 1) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(ProductDetailActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        }
    }


    /**
     * Fetches the current score with the user's Uid and AccessToken headers and stores it in
     * userScore; the loading dialog is cancelled on success and on error.
     */
    public void getUserScore() {

        // Without a network only a toast is shown and userScore keeps its previous value.
        if (NetworkUtils.isNetworkAvailable(this)) {
            DialogManager.getInstance().createLoadingDialog(this, "正在加载中...")
                    .show();
            ArrayMap<String, String> header = new ArrayMap<String, String>();
            // uid and token are not declared in this class, so they come from the inherited
            // activity state.
            header.put("Uid", uid);
            header.put("AccessToken", token);

            NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/account/userScore", header, new NetConnectTools.CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // If the response lacks an integer "score", the exception is logged and
                        // the previous score is kept.
                        userScore = obj.getInt("score");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.outputError(ex);
                    CommonTools.showToast(ProductDetailActivity.this, R.string.fail_to_request);
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }


}
