/*
 * Shows the signed-in user's bank cards in a list and lets the user add, delete or pick one.
 * onCreate installs a handler, binds views, reads the user id and token, then getCardList fetches
 * the cards. Network callbacks post messages to mHandler (what 0 for errors, 1 for a loaded list,
 * 2 for a single deletion result), which update the shared data list, the adapter and the
 * empty-state view. The intent extra flag picks the mode: 0 opens a delete sheet on item click,
 * and any other value returns the tapped card to the caller. Each loaded list is scanned for
 * Alipay entries, whose card numbers are queued in cardStack and deleted one after another when
 * the user agrees, with position set to -1 to mark that batch.
 */
package com.daltaria.xiaoxin.myself.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.exiaoxin.AppManager;
import com.daltaria.xiaoxin.exiaoxin.BaseActivity;
import com.daltaria.xiaoxin.model.BankCard;
import com.daltaria.xiaoxin.myself.adapter.MyBankCardListAdapter;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.JsonUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.TopBarBuilder;
import com.daltaria.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description：银行卡管理界面
 */
public class AccountBankCardManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page name passed to the analytics agent in onResume and onPause, so page start and end
     * events match.
     */
    private final String mPageName = "AccountBankCardManagerActivity";
    private ListView my_bankcard_listview;
    private LinearLayout main;
    private MyBankCardListAdapter adapter;
    private String userToken;
    private String userId;
    /**
     * Single list created in initView and handed to the adapter; the handler refills it in place,
     * and doSomeThingBeforeFinish checks it for emptiness.
     */
    private ArrayList<BankCard> data;
    /**
     * Bottom sheet for deleting a card, built on first use in showPopupWindowBefore and reused
     * afterwards.
     */
    private Dialog morePopu;
    private View topbar;
    private RelativeLayout no_data;
    /**
     * Mode from the launching intent: 0 means manage, where a tap offers deletion; any other value
     * means select, where a tap returns the card with result code 50.
     */
    private int flag = 0;

    /**
     * Index of the last tapped row, used by the delete sheet and by handler case 2 to remove that
     * row; -1 marks a batch Alipay deletion, which makes deleteBackCard chain requests instead of
     * posting a result message.
     */
    private int position = -1;

    // 待删除的卡号（支付宝账户或选中的银行卡）
    private Stack<String> cardStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_my_bankcard_activity);
        AppManager.getInstance().addActivity(this);
        // A missing extra yields 0, so the screen opens in manage mode.
        flag = getIntent().getIntExtra("flag", 0);
        // Receives results posted from the network callbacks; handling is skipped when the
        // activity reference is null.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity != null) {
                    switch (msg.what) {
                    case 0:
                        // /加载数据错误
                        DialogManager.getInstance().cancelDialog();
                        // Both error callbacks in this class post "failure", which takes the else
                        // branch and shows the generic request-failure toast; only an obj of "204"
                        // shows the empty-state view.
                        String error = (String) msg.obj;
                        if (error.equals("204")) {
                            no_data.setVisibility(View.VISIBLE);
                            CommonTools.showToast(AccountBankCardManagerActivity.this, "您还没有添加银行卡");
                        } else {
                            CommonTools.showToast(AccountBankCardManagerActivity.this, R.string.fail_to_request);
                        }
                        break;
                    case 1:
                        // /显示数据
                        ArrayList<BankCard> data = (ArrayList<BankCard>) msg.obj;
                        //更新列表数据
                        AccountBankCardManagerActivity.this.data.clear();
                        // Clearing and refilling keeps the same list instance the adapter was
                        // built with, so notifyDataSetChanged picks up the new rows.
                        AccountBankCardManagerActivity.this.data.addAll(data);
                        adapter.notifyDataSetChanged();
                        // Runs on every successful load, so the Alipay prompt comes back on each
                        // reload while such an entry remains.
                        showDeleteAlipayDialog(data);
                        // The empty-state view is only hidden here: a load that returns zero cards
                        // leaves it in whatever state it already had.
                        if (AccountBankCardManagerActivity.this.data.size() != 0) {
                            no_data.setVisibility(View.GONE);
                        }

                        DialogManager.getInstance().cancelDialog();
                        break;
                    case 2:
                        // 删除银行卡情况
                        String result = (String) msg.obj;
                        DialogManager.getInstance().cancelDialog();
                        // A status of "" from a parse failure, or any value other than "success",
                        // lands in the failure toast and leaves the list unchanged.
                        if (result.equals("success")) {
                            //说明删除成功
                            AccountBankCardManagerActivity.this.data.remove(position);
                            adapter.notifyDataSetChanged();
                            if (AccountBankCardManagerActivity.this.data.size() == 0) {
                                //暂无银行卡
                                no_data.setVisibility(View.VISIBLE);
                            } else {
                                no_data.setVisibility(View.GONE);
                            }
                            CommonTools.showToast(AccountBankCardManagerActivity.this, "删除成功");
                        } else {
                            CommonTools.showToast(AccountBankCardManagerActivity.this, "删除失败");
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        };
        // Order matters: initView uses the list view found by findViewById, and getCardList needs
        // the user id, token and adapter set in initView.
        findViewById();
        initView();
        getCardList();

    }

    @Override
    protected void findViewById() {
        // Back arrow goes through doSomeThingBeforeFinish so the caller gets the nocard result;
        // the right-hand text launches the add-card screen.
        topbar = new TopBarBuilder(findViewById(R.id.top_layout_header))
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSomeThingBeforeFinish();
                    }
                }).setTitle("银行卡")
                .setRightButtonClickListener(
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // canOpen is cleared before launching, so further taps are ignored
                                // until it is set true again.
                                if (canOpen) {
                                    canOpen = false;
                                    Intent intent_addBankCard = new Intent(AccountBankCardManagerActivity.this, AccountAddBankCardActivity.class);
                                    // Request code 10 is matched in onActivityResult, which
                                    // reloads the list only on result code 11.
                                    startActivityForResult(intent_addBankCard, 10);
                                }
                            }
                        }).setRightText("添加").build();
        my_bankcard_listview = (ListView) findViewById(R.id.my_bankcard_listview);
        main = (LinearLayout) findViewById(R.id.main);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
    }

    @Override
    protected void initView() {
        // Credentials are read once here; every request's Uid and AccessToken headers use these
        // values.
        userId = UserPreference.getInstance(this).getUid();
        userToken = UserPreference.getInstance(this).getToken();
        data = new ArrayList<>();
        adapter = new MyBankCardListAdapter(data, this);
        my_bankcard_listview.setAdapter(adapter);
        my_bankcard_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountBankCardManagerActivity.this.position = position;

                if (flag == 0) {
                    showPopupWindowBefore();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The card is cast to Serializable to fit in the bundle under the key
                    // "BankCard"; the caller receives result code 50 and this screen closes.
                    bundle.putSerializable("BankCard", (Serializable) AccountBankCardManagerActivity.this.data.get(position));
                    intent.putExtras(bundle);
                    setResult(50, intent);
                    finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows a loading dialog unless one is already up, so calls chained from deleteBackCard reuse
     * the current one; without a network it only toasts and leaves the list untouched.
     */
    public void getCardList() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!DialogManager.getInstance().isShow()) {
                DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
            }
            String url = Global.UrlApi + "api/v2/account/bankCards";
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("Uid", userId);
            header.put("AccessToken", userToken);
            NetConnectTools.getInstance().getData(url, header, new NetConnectTools
                    .CallBackListen() {

                @Override
                public void onSuccess(String result) {
                    // An empty body is treated as no cards: the empty-state view is shown and the
                    // dialog closed, but no message is posted, so the list keeps its previous
                    // rows.
                    if (TextUtils.isEmpty(result)) {
                        no_data.setVisibility(View.VISIBLE);
                        DialogManager.getInstance().cancelDialog();
                    } else {
                        // The parsed list goes to the handler as what 1, and the list and adapter
                        // are updated in handleMessage.
                        ArrayList<BankCard> data = JsonUtil.getBankCard(result);
                        Message msg = mHandler.obtainMessage();
                        msg.obj = data;
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request posts what 0 with "failure", which closes the loading
                    // dialog and shows the failure toast.
                    CommonTools.outputError(ex);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = "failure";
                    mHandler.sendMessage(msg);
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
     * 显示删除支付宝账户的对话框
     */
    private void showDeleteAlipayDialog(ArrayList<BankCard> bankCards) {
        // Rebuilt from scratch on each load, so numbers from an earlier list don't linger.
        cardStack.clear();
        for (BankCard bankCard : bankCards) {
            // An entry counts as Alipay when bankId is "01" or the bank name is 支付宝; calling
            // equals on the constant means a null field simply doesn't match.
            if ("01".equals(bankCard.bankId) || "支付宝".equals(bankCard.bankName)) {
                cardStack.push(bankCard.cardNo);
            }
        }

        // The prompt appears only if something matched; for example, a list with one bank card and
        // two Alipay entries pushes two numbers and shows a single dialog.
        if (!cardStack.isEmpty()) {
            CustomAlertDialog.getInstance().createAlertDialog(this,
                    "目前系统已不支持支付宝提现，建议删除支付宝账户", "下次再说", "直接删除",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance()
                                    .cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.getInstance()
                                    .cancelAlertDialog();
                            // Setting -1 switches deleteBackCard into batch mode, so successes
                            // chain on to the next number instead of removing a row by index.
                            position = -1;
                            deleteBackCard();
                        }
                    }).show();
        }
    }

    /**
     * Opens the delete sheet for the row at position; choosing delete queues only that row's card
     * number.
     */
    public void showPopupWindowBefore() {
        // 加载menu布局
        View popMean = LayoutInflater.from(this).inflate(R.layout.publish_bankcard_more, null);
        Button delete = (Button) popMean.findViewById(R.id.item_popupwindows_delete);
        Button cancle = (Button) popMean.findViewById(R.id.item_popupwindows_cancel);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                morePopu.dismiss();
                cardStack.clear();
                // The stack is cleared first so leftover Alipay numbers are not deleted along with
                // the chosen card.
                cardStack.push( data.get(position).cardNo);
                deleteBackCard();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopu.dismiss();
            }
        });

        // Only the first call builds the dialog: full screen width, content height, anchored to
        // the bottom, with the chooseDialog style.
        if (morePopu == null) {
            morePopu = new Dialog(this, R.style.chooseDialog);
            morePopu.setCancelable(true);
            morePopu.setContentView(popMean);
            Window dialogWindow = morePopu.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }
        morePopu.show();
    }

    /**
     * Sends one delete request per call for the number popped from cardStack, and does nothing
     * when the stack is empty; the number is removed before the request, so a failed request is
     * not retried.
     */
    protected void deleteBackCard() {
        if (!cardStack.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (!DialogManager.getInstance().isShow()) {
                    DialogManager.getInstance().createLoadingDialog(this, "正在删除中...").show();
                }
                String url = Global.UrlApi + "api/v2/account/deleteBankCard/" + cardStack.pop() + "/";
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", userId);
                header.put("AccessToken", userToken);
                NetConnectTools.getInstance().requestData(url, header, null, 1, new NetConnectTools
                        .CallBackListen() {

                    // In batch mode each success pops the next number until the stack is empty,
                    // then reloads; for example, stack [A, B] deletes B, then A, then calls
                    // getCardList. The response body is ignored there, while a single-card
                    // deletion reads status and posts it as what 2.
                    @Override
                    public void onSuccess(String result) {
                        // 这边是支付宝账户的卡号
                        if (position == -1) {
                            if (!cardStack.isEmpty()) {
                                deleteBackCard();
                            } else {
                                getCardList();
                            }
                        } else {
                            // Stays "" if the body is not JSON or has no status, which case 2
                            // reports as a failure.
                            String status = "";
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                status = jsonObject.getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = status;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors in either mode post what 0; in batch mode any numbers still
                        // queued stay in cardStack and no reload happens.
                        CommonTools.outputError(ex);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = "failure";
                        mHandler.sendMessage(msg);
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

    /**
     * Shared by the back button and the top-left arrow: nocard is true when the list is null or
     * empty, and the caller receives it with result code 21.
     */
    private void doSomeThingBeforeFinish() {
        boolean nocard = false;
        if (data == null || data.isEmpty()) {
            nocard = true;
        }
        Intent intent = new Intent();
        intent.putExtra("nocard", nocard);
        setResult(21, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        doSomeThingBeforeFinish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is the add-card launch and result 11 means a card was added; any other result
        // leaves the list as it is.
        if (requestCode == 10 && resultCode == 11) {
            getCardList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing, paired with the end calls in onPause.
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
