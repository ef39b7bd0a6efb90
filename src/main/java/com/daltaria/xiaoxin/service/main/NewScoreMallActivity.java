/*
 * Shows score-shop products in a paged grid and lets the user spend score to exchange a product
 * and give it to the user named by the ClassDynamic extra, or exchange it directly. Startup sends
 * three requests (products, account availability, user score), and each completion sets one of
 * flag1, flag3 and flag4; the shared loading dialog is closed once all three are set. Network
 * callbacks post results to mHandler, which updates the list or finishes a flow on the UI thread.
 * A quantity popup built by showPopupWindow binds its confirm button to a StepListener or
 * SureListener, whose requests end in handler messages 7 or 8 and a result popup.
 */
package com.daltaria.xiaoxin.service.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.ClassDynamic;
import com.daltaria.xiaoxin.model.Goods;
import com.daltaria.xiaoxin.myself.adapter.ScoreMallAdapter;
import com.daltaria.xiaoxin.myself.mall.MyGiftActivity;
import com.daltaria.xiaoxin.myself.mall.RechargeActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.view.BottomLoadingScrollView;
import com.daltaria.xiaoxin.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

/**
 * 商城积分兑换及赠送
 * Type 1:只能兑换  2.能兑换能赠送
 */
public class NewScoreMallActivity extends BaseActivity {

    /**
     * Page name passed to MobclickAgent in onResume and onPause, so the start and end events pair
     * up under the same key.
     */
    private final String mPageName = "NewScoreMallActivity";

    /**
     * exchangeList is the adapter's backing list; it is mutated in place and followed by
     * notifyDataSetChanged, so it must not be replaced by a new list object.
     */
    private ArrayList<Goods> exchangeList, medalList;
    private ClassDynamic classDynamic;
    private NoScrollGridView exchange_gridview;
    private ScoreMallAdapter exchangeAdapter;
    private boolean hasData = false;//是否有更多数据
    /**
     * Offset of the next page, equal to the number of products loaded so far; for example, after a
     * full first page of 20 it is 20.
     */
    private int start = 0;
    /**
     * Page size sent to the server, also used to guess whether another page exists.
     */
    private int limit = 20;
    /**
     * Set while a next-page request is running so repeated scroll-bottom events do not send
     * duplicate requests.
     */
    private boolean isLoading = false;
    /**
     * Loading footer inflated once and added to or removed from the scroll view's first child
     * around each page request.
     */
    private View footer;
    /**
     * Set when the first product request finishes in any way; one of the three conditions for
     * closing the startup loading dialog.
     */
    private boolean flag1;
    private boolean flag2;
    /**
     * Set when availability arrives through message 5.
     */
    private boolean flag3;
    /**
     * Set when the score request succeeds or fails, even if the reply could not be parsed.
     */
    private boolean flag4;
    private ImageView no_data;
    /**
     * Stays empty until message 5 arrives, so giving is refused until the server reports the
     * string "true".
     */
    private String isAvailable = "";
    private BottomLoadingScrollView scrollView;
    /**
     * These popup views are reassigned on every showPopupWindow call; listeners such as
     * SureListener read num from the most recently built popup.
     */
    private EditText num;
    private TextView desc;
    private TextView title, num_tv;
    private ImageView img, remove, add;
    /**
     * Quantity of the current exchange or gift, read by exchange_give, give and showSuccessPopup;
     * it must be set before those run.
     */
    private int count = 0;
    private Dialog dialog, successDialog;
    private Button cancel, sure;
    /**
     * Header map shared by exchange_give and give; each clears and refills it before use.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Score balance fetched from the server and lowered locally after a successful exchange; it
     * decides between the confirm and recharge buttons.
     */
    private int userScore = 0;
    private TextView input;
    private LinearLayout choosenum;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_score_mall);
        AppManager.getInstance().addActivity(this);

        // Message codes: 0 appends a page, 2 replaces the list, 5 delivers availability, 7 and 8
        // end a gift or, carrying a Goods, an exchange, and 3, 4 and 6 only try to close the
        // loading dialog. Messages are ignored
        // once the activity is finishing.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null && !activity.isFinishing()) {
                    switch (msg.what) {
                        case 0:
                            ArrayList<Goods> list1 = (ArrayList<Goods>) msg.obj;
                            // A full page (for example 20 items with limit 20) suggests more data,
                            // while a shorter page such as 13 items ends paging.
                            if (list1.size() == limit)
                                hasData = true;
                            else
                                hasData = false;
                            // A start of zero means this page is the first, so older items are
                            // dropped before appending.
                            if (start == 0)
                                exchangeList.clear();
                            exchangeList.addAll(list1);
                            start += list1.size();
                            // Unlike case 2, an appended page does not change the empty-data
                            // image.
                            exchangeAdapter.notifyDataSetChanged();
                            isLoading = false;
                            ((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
                            break;
                        case 2:
                            ArrayList<Goods> list2 = (ArrayList<Goods>) msg.obj;
                            if (list2.size() == limit)
                                hasData = true;
                            else
                                hasData = false;
                            // A replace resets the offset to the size of the fresh list, so the
                            // next scroll loads right after it.
                            start = 0;
                            start += list2.size();
                            exchangeList.clear();
                            exchangeList.addAll(list2);

                            // medalList counts toward showing content only when it is not null.
                            if (exchangeList.size() > 0 || (medalList != null && medalList.size() > 0)) {
                                no_data.setVisibility(View.GONE);
                            } else {
                                no_data.setVisibility(View.VISIBLE);
                            }
                            exchangeAdapter.notifyDataSetChanged();
                            // The refresh closes the startup dialog only if availability and score
                            // have also finished; otherwise whichever arrives last closes it.
                            if (flag1 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            break;
                        case 3:
                            if (flag1 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            break;
                        case 4:
                            if (flag1 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            break;
                        case 5:
                            flag3 = true;
                            isAvailable = (String) msg.obj;
                            if (flag1 && flag3 && flag4)
                                DialogManager.getInstance().cancelDialog();
                            break;
                        case 6:
                            if (flag1 && flag3 && flag4) {
                                DialogManager.getInstance().cancelDialog();
                            }
                            break;
                        case 7:
                            DialogManager.getInstance().cancelDialog();
                            // A Goods object means the message came from SureListener's exchange,
                            // so the exchange result popup is shown instead of the gift result.
                            if (msg.obj instanceof Goods) {
                                showSuccessPopup((Goods) msg.obj, 2);
                                break;
                            }
                            // A String object is the "data" value from the gift reward reply;
                            // success finishes with result code 200 for the caller.
                            if (((String) msg.obj).equals("success")) {
                                CommonTools.showToast(NewScoreMallActivity.this, "赠送成功");
                                setResult(200);
                                finish();
                            } else {
                                CommonTools.showToast(NewScoreMallActivity.this, "赠送失败");
                            }
                            break;
                        case 8:
                            DialogManager.getInstance().cancelDialog();
                            // Without a Goods object, message 8 is a failure reported by
                            // exchange_give or give.
                            if (msg.obj instanceof Goods) {
                                showSuccessPopup((Goods) msg.obj, 2);
                                break;
                            }
                            CommonTools.showToast(NewScoreMallActivity.this, "赠送失败");
                            break;
                    }
                }
            }
        };
        // Views are bound before initView because initView attaches the adapter and starts
        // requests whose callbacks use these views.
        findViewById();
        initView();

    }


    @Override
    protected void findViewById() {

        // The back arrow in the top bar finishes the activity.
        new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setTitle(getString(R.string.myself_mall))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewScoreMallActivity.this.finish();
                    }
                });

        // The ClassDynamic extra supplies the recipient user id and event id that give later
        // sends.
        classDynamic = (ClassDynamic) getIntent().getSerializableExtra("ClassDynamic");
        exchange_gridview = (NoScrollGridView) findViewById(R.id.exchange_gridview);
        no_data = (ImageView) findViewById(R.id.nodata);
        scrollView = (BottomLoadingScrollView) findViewById(R.id.scrollview);
        footer = View.inflate(this, R.layout.footer, null);
    }

    @Override
    protected void initView() {
        exchangeList = new ArrayList<>();
        // The adapter is created in mode 1; its give callback is the entry point for gifting.
        exchangeAdapter = new ScoreMallAdapter(this, exchangeList, 1);
        exchange_gridview.setAdapter(exchangeAdapter);

        exchangeAdapter.setOnGiveListener(new ScoreMallAdapter.onGiveListener() {
            @Override
            public void give(int postion) {
                // The equality is checked on isAvailable, so an empty value (availability not yet
                // loaded) also shows the frozen-account toast.
                if (!isAvailable.equals("true")) {
                    CommonTools.showToast(NewScoreMallActivity.this, "您的e学账户被冻结，无法赠送，请联系客服");
                } else {
                    // Each gift starts from a quantity of 1.
                    count = 1;
                    showPopupWindow(exchangeList.get(postion), 3);
                }
            }
        });

        scrollView.setScrollBottomListener(new BottomLoadingScrollView.ScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // Pages are only requested when the last page was full and no request is in
                // flight.
                if (hasData && !isLoading) {
                    isLoading = true;
                    ((LinearLayout) scrollView.getChildAt(0)).addView(footer);
                    // Message code 0 makes the handler append this page rather than replace the
                    // list.
                    getExchange(0, limit, start);
                }
            }
        });

        // The dialog opened here is closed by whichever of the three requests below completes the
        // flag set.
        DialogManager.getInstance().createLoadingDialog(NewScoreMallActivity.this, "正在加载中...").show();
        getExchange(2, limit, 0);
        getIsAvailable();
        getUserScore();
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

    /**
     * type is the handler message code used for the result, 0 to append or 2 to replace; limit and
     * start shadow the fields of the same name.
     */
    public void getExchange(final int type, int limit, int start) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                JSONObject json = new JSONObject();
                JSONObject obj = new JSONObject();
                // The request body has the form {"searchParams":{"type":0},"limit":20,"start":0}
                // for the first page.
                obj.put("type", 0);
                json.put("searchParams", obj);
                json.put("limit", limit);
                json.put("start", start);
                ArrayMap<String, String> header = new ArrayMap<String, String>();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/scoreshop/products", header, null, json.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result) ) {
                            ArrayList<Goods> goods = JsonUtil.getGoods(result,0);
                            Message msg = mHandler.obtainMessage();
                            msg.what = type;
                            msg.obj = goods;
                            // flag1 is set before sending so the handler's flag check sees this
                            // request as finished.
                            flag1 = true;
                            mHandler.sendMessage(msg);
                        } else {
                            flag1 = true;
                            // This check leaves out flag4, so the dialog can close here before the
                            // score arrives.
                            if (flag1 && flag3)
                                DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(getApplicationContext(), "没有找到商品信息");
                            ((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        flag1 = true;
                        isLoading = false;
                        ((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
                        // Message 6 only re-checks the three flags, so a failed product load still
                        // lets the loading dialog close.
                        mHandler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no network, flag1 is never set, so the loading dialog is closed here instead of
            // by the flag checks.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(this, R.string.useless_network);
        }
    }


    private void getIsAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // JsonUtil handles the request and posts its result to mHandler; case 5 stores it.
            JsonUtil.getIsAvailable(this, mHandler);
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * type decides the popup mode: 1 for exchange, otherwise a gift flow (3 when reached from the
     * give button); a new view is inflated each call.
     */
    public void showPopupWindow(final Goods goods, final int type) {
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

        // Exchange mode hides the message field and skips wiring the message list.
        if (type == 1) {
            input.setVisibility(View.GONE);
        } else {
            if (type == 3) {
                input.setVisibility(View.GONE);
            }
            // Each entry of R.array.message fills the message list.
            list.setAdapter(new ArrayAdapter(NewScoreMallActivity.this, R.layout.layout_mall_score_message_item, R.id.tv, getResources().getStringArray(R.array.message)));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String msg = (String) parent.getItemAtPosition(position);
                    // The text after the first period becomes the message; for example an entry
                    // "2.Hello" yields "Hello", and an entry without a period is used whole.
                    input.setText(msg.substring(msg.indexOf(".") +1, msg.length()));
                }
            });

            input.setOnClickListener(new View.OnClickListener() {
                // isShow is kept per listener, so each new popup starts with the list hidden.
                boolean isShow = false;

                @Override
                public void onClick(View v) {
                    if (isShow) {
                        list.setVisibility(View.GONE);
                        isShow = false;
                    } else {
                        list.setVisibility(View.VISIBLE);
                        isShow = true;
                    }
                }
            });
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Products of type 1 hide the quantity chooser, so their quantity stays at the layout's
        // initial value.
        if (goods.type == 1) {
            choosenum.setVisibility(View.GONE);
            num_tv.setVisibility(View.GONE);
        }
        // Placing the cursor at index 1 relies on the layout's initial quantity text having at
        // least one character.
        num.setSelection(1);
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s.toString())) {
                    remove.setImageResource(R.mipmap.mall_score_remove);
                    remove.setEnabled(false);
                } else {
                    int n = Integer.parseInt(s.toString());
                    // A typed 0 is replaced by 1; setText fires this watcher again, which then
                    // takes the n == 1 branch.
                    if (n == 0) {
                        num.setText("1");
                        num.setSelection(1);
                        remove.setImageResource(R.mipmap.mall_score_remove);
                        remove.setEnabled(false);
                    } else if (n == 1) {
                        remove.setImageResource(R.mipmap.mall_score_remove);
                        remove.setEnabled(false);
                    } else if (n > 1) {
                        remove.setImageResource(R.mipmap.mall_score_remove2);
                        remove.setEnabled(true);
                    }
                    // A positive remainCount caps the quantity; for example with remainCount 5,
                    // typing 8 resets the text to "5" and disables add. A remainCount of zero or
                    // less sets no cap.
                    if (n > goods.remainCount && goods.remainCount > 0) {
                        num.setText("" + goods.remainCount);
                        num.setSelection(num.getText().toString().length());
                        add.setEnabled(false);
                    } else {
                        add.setEnabled(true);
                    }
                }
                if (CommonTools.isEmpty(num.getText().toString().trim())) {
                    desc.setText("请输入数量");
                    sure.setEnabled(false);
                } else {
                    sure.setEnabled(true);
                    int n = Integer.parseInt(num.getText().toString());
                    // Cost is price times quantity; for example price 30 and quantity 3 need 90,
                    // so a balance of 80 switches the buttons to the recharge flow.
                    if (userScore < goods.price * n) {
                        desc.setText("所需" + goods.price * n + getString(R.string.ebill) + "，" + getString(R.string.ebill) + "不足");
                        cancel.setText("算了吧");
                        sure.setText("去充值");
                        sure.setOnClickListener(new StepListener(1, null, 0));
                    } else {
                        desc.setText("所需" + goods.price * n + getString(R.string.ebill));
                        cancel.setText("取消");
                        // In exchange mode (type 1), the confirm listener is rebound for the
                        // exchange. Gift modes rebind it with the current quantity.
                        if (type == 1) {
                            sure.setText("确认");
                            sure.setOnClickListener(new SureListener(goods, goods.type == 1 ? 7 : 8));
                        } else {
                            sure.setText("选好友");
                            if (type == 3) {
                                sure.setText("确认");
                            }
                            int count1 = 0;
                            if (!CommonTools.isEmpty(num.getText().toString().trim())) {
                                count1 = Integer.parseInt(num.getText().toString());
                            }
                            // The gift listener is rebuilt on each text change so it carries the
                            // current quantity rather than the one from when the popup opened.
                            sure.setOnClickListener(new StepListener(2, goods, count1));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher disables remove at 1, so this decrement does not go below 1 through
                // the button.
                int n = Integer.parseInt(num.getText().toString());
                num.setText(n - 1 + "");
                num.setSelection(num.getText().toString().length());
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field restarts at 1; otherwise the watcher clamps the incremented value
                // to remainCount.
                if (CommonTools.isEmpty(num.getText().toString())) {
                    num.setText("1");
                    num.setSelection(num.getText().toString().length());
                } else {
                    int n = Integer.parseInt(num.getText().toString());
                    num.setText(n + 1 + "");
                    num.setSelection(num.getText().toString().length());
                }

            }
        });

        title.setText(goods.name);
        // The watcher fires only on edits, so the initial text and buttons are set here for a
        // quantity of one unit.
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
            cancel.setText("取消");
            if (type == 1) {
                sure.setText("确认");
                if (goods.type == 1) {
                    sure.setOnClickListener(new SureListener(goods, 7));//数字金币
                } else {
                    sure.setOnClickListener(new SureListener(goods, 8));//其他虚拟品
                }
            } else {
                sure.setText("选好友");
                if (type == 3) {
                    sure.setText("确认");
                }
                // The current field text is parsed here, so the initial quantity text must be a
                // number.
                sure.setOnClickListener(new StepListener(2, goods, Integer.parseInt(num.getText().toString())));
            }

        }
        // Failures while showing the dialog are only logged, leaving no popup on screen.
        try {
            dialog = new Dialog(this, R.style.textDialogStyle);
            dialog.setContentView(view);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog sizes to its content.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void getUserScore() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayMap<String, String> header = new ArrayMap<String, String>();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            // The reply is read as a JSON object whose "score" field holds the balance.
            NetConnectTools.getInstance().getData(Global.UrlApi + "api/v2/account/userScore", header, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        userScore = obj.getInt("score");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // flag4 is set even when parsing fails, so the loading dialog can still close;
                    // userScore then keeps its previous value.
                    flag4 = true;
                    mHandler.sendEmptyMessage(4);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    flag4 = true;
                    mHandler.sendEmptyMessage(6);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(this, R.string.useless_network);
        }
    }

    /**
     * type 1 shows a confirm-exchange button, 2 an exchange result and 3 a gift result; quantity
     * and total come from the activity's count field, not from the popup.
     */
    public void showSuccessPopup(Goods goods, int type) {
        View view = getLayoutInflater().inflate(R.layout.layout_mall_score_result_popupwindow, null);
        // These locals shadow the activity fields of the same names, so the quantity popup's views
        // stay untouched.
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView count = (TextView) view.findViewById(R.id.count);
        TextView desc = (TextView) view.findViewById(R.id.desc);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        Button success = (Button) view.findViewById(R.id.success);

        LoadingImgUtil.loadimg(Global.baseURL + goods.imgs, img, null, false);
        // Names longer than six characters are cut to six plus "..."; for example an
        // eight-character name shows its first six characters and the ellipsis.
        title.setText(goods.name.length() > 6 ? goods.name.substring(0, 6) + "..." : goods.name
        );
        count.setText("数量：" + this.count);
        if (type == 1) {
            // Total equals price times count; for example price 30 with count 2 shows 60.
            desc.setText("共消耗" + goods.price * this.count + getString(R.string.ebill));
            success.setText("确认兑换");
            if (goods.type == 1) {
                success.setOnClickListener(new SureListener(goods, 7));//数字金币
            } else {
                success.setOnClickListener(new SureListener(goods, 8));//其他虚拟品
            }
        } else if (type == 2) {
            desc.setText("共消耗" + goods.price * this.count + getString(R.string.ebill));
            success.setText("兑换成功，点击查看");
            // StepListener 3 opens the gift list; type 3 below uses StepListener 4, which also
            // passes position 2.
            success.setOnClickListener(new StepListener(3, null, 0));
        } else if (type == 3) {
            tv.setText("赠送");
            // goods.tagTxt is shown as the recipient in the gift result.
            desc.setText("赠送给：" + goods.tagTxt);
            success.setText("赠送成功，点击查看");
            success.setOnClickListener(new StepListener(4, null, 0));
        }
        try {
            successDialog = new Dialog(this, R.style.textDialogStyle);
            successDialog.setContentView(view);
            successDialog.show();
            Window dialogWindow = successDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /****************************************************
     * 赠送
     *****************************************************/
    private void exchange_give(final String goodid, final int price) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The loading dialog stays open across both requests; handler cases 7 and 8 close it.
            DialogManager.getInstance().createLoadingDialog(this, "正在赠送...").show();
            try {
                String url = Global.UrlApi + "api/v2/scoreshop/exchange";
                // Clearing first keeps stale entries from a previous call out of the shared header
                // map.
                if (!header.isEmpty())
                    header.clear();
                header.put("Uid", uid);
                header.put("AccessToken", token);
                JSONObject obj1 = new JSONObject();
                obj1.put("productId", goodid);//商品id
                obj1.put("count", count);
                NetConnectTools.getInstance().postData(url, header, null, obj1.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String result1 = json.getString("status");
                            // The gift id is read before the status check, so a reply without "id"
                            // throws and goes to the catch, which sends message 8.
                            String id = json.getString("id");
                            if (result1.equals("success")) {
                                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    // The network is checked again before the second request;
                                    // without it the dialog is closed and only a toast is shown.
                                    give(id, price, classDynamic.eventId);
                                } else {
                                    DialogManager.getInstance().cancelDialog();
                                    CommonTools.showToast(getApplicationContext(), R.string.useless_network);
                                }
                            } else {
                                mHandler.sendEmptyMessage(8);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(8);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        mHandler.sendEmptyMessage(8);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(8);
            }
        } else {
            CommonTools.showToast(getApplicationContext(), R.string.useless_network);
        }
    }

    /**
     * The body names the recipient from classDynamic, the gift id from the exchange, the
     * activity's count and the event; the reply's "data" string goes to handler case 7.
     */
    private void give(String userGiftId, int point, String eventId) {
        try {
            String url = Global.UrlApi + "api/v2/eventsReward";
            if (!header.isEmpty())
                header.clear();
            header.put("Uid", uid);
            header.put("AccessToken", token);
            JSONObject obj = new JSONObject();
            obj.put("acceptUserId",
                    classDynamic.userId);
            obj.put("gift", userGiftId);//奖品ID
            obj.put("count", count);
            // 数量
            obj.put("point", "");
            obj.put("rewardType", 0);
            obj.put("eventId", eventId);
            NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);

                        String result1 = json.getString("data");
                        Message msg = mHandler.obtainMessage();
                        msg.what = 7;
                        msg.obj = result1;
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without a "data" field is reported as a failed gift through
                        // message 8.
                        mHandler.sendEmptyMessage(8);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    mHandler.sendEmptyMessage(8);
                }

                @Override
                public void onFinished() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(8);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 400 comes from the recharge flow in StepListener; result code 200 makes the
        // balance reload so the new score applies to the next popup.
        if (requestCode == 400 && resultCode == 200) {
            getUserScore();
        }
    }

    /**
     * type picks the action: 1 opens recharge, 2 exchanges and gives, 3 and 4 open the gift list
     * from a result popup.
     */
    class StepListener implements View.OnClickListener {

        private int type;
        private Goods goods;
        /**
         * This count shadows the activity's count; it holds the quantity captured when the
         * listener was built.
         */
        private int count = 0;

        public StepListener(int type, Goods goods, int count) {
            this.type = type;
            this.goods = goods;
            this.count = count;
        }

        @Override
        public void onClick(View v) {
            if (type == 1) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(NewScoreMallActivity.this, RechargeActivity.class);
                // Starting recharge with request code 400 lets onActivityResult refresh the score
                // on return.
                startActivityForResult(intent, 400);
            } else if (type == 2) {
                if (dialog != null)
                    dialog.dismiss();
                // The popup is already dismissed when a non-positive quantity is rejected, so the
                // user must reopen it.
                if (count <= 0) {
                    CommonTools.showToast(getApplicationContext(), "请输入要赠送的数量");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putSerializable("goods", goods);
                bundle.putInt("count", count);
                if (input != null) {
                    String msg = input.getText().toString();
                    if(!TextUtils.isEmpty(msg)) {
                        bundle.putString("extra", msg.substring(2, msg.length()));
                    }
                }

                // The activity field is set before exchange_give because both exchange_give and
                // give read the quantity from it.
                NewScoreMallActivity.this.count = count;
                exchange_give(goods.id, goods.price);//直接兑换并赠送
            } else if (type == 3) {
                if (successDialog != null)
                    successDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("isAvailable", isAvailable);
                openActivity(MyGiftActivity.class, bundle);
                // dialog is the quantity popup; it is dismissed as well so neither dialog stays
                // open behind the gift list.
                dialog.dismiss();
            } else if (type == 4) {
                if (successDialog != null)
                    successDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("position", 2);
                bundle.putString("isAvailable", isAvailable);
                openActivity(MyGiftActivity.class, bundle);
                dialog.dismiss();
            }
        }
    }

    /**
     * type is the handler code used on success, 7 for products of type 1 and 8 for others; the
     * success path in both cases shows the exchange result popup.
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
            if (dialog != null)
                dialog.dismiss();
            if (successDialog != null)
                successDialog.dismiss();
            // The quantity is read from the latest popup's num field and must be a positive
            // number.
            if (!CommonTools.isEmpty(num.getText().toString().trim()) && Integer.parseInt(num.getText().toString().trim()) > 0) {
                DialogManager.getInstance().createLoadingDialog(NewScoreMallActivity.this, "正在兑换中...").show();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("productId", goods.id);
                    obj.put("count", Integer.parseInt(num.getText().toString()));
                    ArrayMap<String, String> header = new ArrayMap<String, String>();
                    header.put("Uid", uid);
                    header.put("AccessToken", token);
                    NetConnectTools.getInstance().postData(Global.UrlApi + "api/v2/scoreshop/exchange", header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String result1 = json.getString("status");
                                if (result1.equals("success")) {
                                    // Stores the quantity in the activity's count so
                                    // showSuccessPopup can display it and compute the total.
                                    count = Integer.parseInt(num.getText().toString());
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = goods;
                                    msg.what = type;
                                    // The balance is lowered locally instead of refetched; for
                                    // example 500 minus 30 times 3 leaves 410.
                                    userScore = userScore - goods.price * count;
                                    mHandler.sendMessage(msg);
                                } else {
                                    CommonTools.showToast(NewScoreMallActivity.this, "兑换失败");
                                    DialogManager.getInstance().cancelDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogManager.getInstance().cancelDialog();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            if (ex instanceof HttpException) {
                                HttpException exception = (HttpException) ex;
                                if (exception.getCode() == 500) {
                                    if (exception.getResult() != null) {
                                        // An HTTP 500 whose body contains "api.product.novalue"
                                        // means the product is offline; that case shows its own
                                        // toast and returns before the generic handling.
                                        if (exception.getResult().contains("api.product.novalue")) {
                                            CommonTools.showToast(getApplicationContext(), "此商品已下线");
                                            DialogManager.getInstance().cancelDialog();
                                            if (isLoading) {
                                                isLoading = !isLoading;
                                                ((LinearLayout) scrollView.getChildAt(0)).removeView(footer);
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.outputError(ex);
                            // Message 3 only re-checks the startup flags; this dialog was already
                            // closed just above.
                            mHandler.sendEmptyMessage(3);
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
                CommonTools.showToast(getApplicationContext(), "请输入要兑换的数量");
            }
        }
    }
}
