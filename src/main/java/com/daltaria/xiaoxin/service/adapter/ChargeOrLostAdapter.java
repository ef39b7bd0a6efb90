/*
 * Shows one list row per child card, with the name, card number, school and balance, and lets the
 * user start a recharge or report the card lost. getView styles a row as active only when the card
 * status is "1", and it rebinds the click handlers on every call. A recharge tap is passed to the
 * registered OnRechargeListener. A lost-card tap asks for confirmation and then makes two chained
 * SOAP calls to the school server. First getLoginSession logs in to get a session id, then
 * dealLost uses that session to submit the loss. On success the row's status is set to "2" and the
 * list redraws greyed out.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.model.LoginBody;
import com.daltaria.xiaoxin.service.newopenpay.LoginBodyParse;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.Md5;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.view.RectImageView;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class ChargeOrLostAdapter extends BaseAdapter {
    private Context mContext;
    private List<Child> children;
    /**
     * Both colours are resolved once in the constructor and reused for every row. canUseTextColor
     * is used for active cards and notUseTextColor for greyed-out ones.
     */
    private int canUseTextColor = 0;
    private int notUseTextColor = 0;
    /**
     * The "0.00" pattern always gives two decimals. One instance is shared by every row instead of
     * being built on each bind.
     */
    private DecimalFormat decimalFormat;

    public ChargeOrLostAdapter(Context context, List<Child> children) {
        this.mContext = context;
        this.children = children;
        canUseTextColor = mContext.getResources().getColor(R.color.light_black1);
        notUseTextColor = mContext.getResources().getColor(R.color.light_grey10);
        decimalFormat = new DecimalFormat("0.00");
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the status change made in dealLost shows up once
        // notifyDataSetChanged triggers a rebind.
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        final Child child = children.get(position);
        // A new row is inflated only when no recycled view is offered. The holder stored in the
        // tag saves repeating the findViewById lookups on later binds.
        if (view == null) {
            view = View.inflate(mContext, R
                    .layout.layout_chargeorlost, null);
            holder = new ViewHolder();
            holder.iv_class = ((RectImageView) view.findViewById(R.id.image_heard));
            holder.tv_name = ((TextView) view.findViewById(R.id.tv_name));
            holder.tv_cardnum = ((TextView) view.findViewById(R.id.tv_cardnum));
            holder.tv_money = ((TextView) view.findViewById(R.id.tv_money));
            holder.tv_lost = ((TextView) view.findViewById(R.id.tv_lost));
            holder.school_name = ((TextView) view.findViewById(R.id.school_name));
            holder.btntip = (Button) view.findViewById(R.id.btn_login);
            holder.iv_cardtip = ((ImageView) view.findViewById(R.id.iv_cardtip));
            holder.tv_cardnumtip = (TextView) view.findViewById(R.id.tv_cardnumtip);
            view.setTag(holder);
        } else {
            holder = ((ViewHolder) view.getTag());
        }
        if (!CommonTools.isEmpty(child.getCardNumber())) {
            holder.tv_cardnum.setText("卡号： " + child.getCardNumber());
        }
        holder.tv_name.setText(child.getName());

        // walletFare is read as an amount in hundredths and divided by 100 before formatting. For
        // example "1234" becomes 12.34 and shows "￥12.34", and "5" shows "￥0.05". An empty value
        // is appended as is, without formatting.
        if (!TextUtils.isEmpty(child.walletFare)) {
            holder.tv_money.setText("￥" + decimalFormat.format(Double.parseDouble(child.walletFare) / 100));
        } else {
            holder.tv_money.setText("￥" + child.walletFare);
        }

        holder.school_name.setText(child.schoolName);

        // Only status "1" counts as usable. Any other value, including the "2" written after a
        // successful loss report, greys the row and disables both actions.
        if (child.getCardStatus().equals("1")) {
            holder.iv_class.setImageResource(R.mipmap.babyred);
            holder.tv_cardnum.setTextColor(canUseTextColor);
            holder.tv_name.setTextColor(canUseTextColor);
            holder.tv_cardnumtip.setTextColor(canUseTextColor);
            holder.tv_money.setTextColor(canUseTextColor);
            holder.tv_lost.setTextColor(mContext.getResources().getColor(R.color.main_color));
            holder.tv_lost.setBackgroundResource(R.drawable.deallost_normal);
            holder.iv_cardtip.setImageResource(R.mipmap.daytip);
            // Enabled state and colours are set in both branches because a recycled view may still
            // carry the other state from a previous row.
            holder.btntip.setEnabled(true);
            holder.tv_lost.setEnabled(true);
            holder.school_name.setCompoundDrawablesWithIntrinsicBounds(R.mipmap
                    .icon_card_school_name_sel, 0, 0, 0);
            holder.school_name.setTextColor(canUseTextColor);
        } else {
            holder.iv_class.setImageResource(R.mipmap.btn_greychild);
            holder.tv_cardnum.setTextColor(notUseTextColor);
            holder.tv_name.setTextColor(notUseTextColor);
            holder.tv_cardnumtip.setTextColor(notUseTextColor);
            holder.tv_money.setTextColor(notUseTextColor);
            holder.tv_lost.setBackgroundResource(R.drawable.deallost_innormal);
            holder.tv_lost.setTextColor(notUseTextColor);
            holder.iv_cardtip.setImageResource(R.mipmap.icon_yuliang);
            holder.btntip.setEnabled(false);
            holder.tv_lost.setEnabled(false);
            holder.school_name.setCompoundDrawablesWithIntrinsicBounds(R.mipmap
                    .icon_card_school_name, 0, 0, 0);
            holder.school_name.setTextColor(notUseTextColor);
        }

        // The listener is replaced on every bind so that it captures this row's position and
        // child, not those of whatever row the recycled view last showed.
        holder.btntip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRechargeListener != null) {
                    onRechargeListener.onRecharge(position, child);
                }
            }
        });

        holder.tv_lost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the alert. Confirm starts the login-then-report sequence for
                // this child's school server.
                CustomAlertDialog.getInstance().createtryWatchAlertDialog(mContext,
                        "挂失卡片\n" +
                                "是否挂失" + child.getName() + "的一卡通", "取消", "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogManager.getInstance().cancelDialog();
                                //挂失
                                getLoginSession(position, child.getSchoolIPAndPort());
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();
            }
        });
        return view;
    }


    /**
     * Sends function code 1103 with a session id obtained by getLoginSession. WorkNo carries the
     * child's academic code and IDCardNo carries the card number. On success it updates the card
     * status at the given position.
     */
    private void dealLost(final int position, String sessionId, final String
            WorkNo, final String IDCardNo, String ExpendPwd, final String ip) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {

            //POST请求数据
            String dataInterfaceURL = "http://" + ip + "/PublicServiceInterface/services/Ixkp";

            StringBuffer unloginPostParam = new StringBuffer();
            // The ECard request is embedded as text inside a CDATA section of the SOAP invoke
            // argument, so the server gets it as a single string parameter.
            unloginPostParam.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap" +
                    "/envelope/\" xmlns:ser=\"http://service.com\"><soapenv:Header/><soapenv:Body><ser:invoke><ser:in0><![CDATA[");

            unloginPostParam.append(
                    "<ECard>" +
                            "<Head>" +
                            "<PostId>" +
                            "1111111111111111dh</PostId>" +
                            "<FunCode>" +
                            "1103" +
                            "</FunCode>" +
                            "<Datetime>" +
                            CommonTools.getCurrentTime() +
                            "</Datetime>" +
                            "<SessionId>" +
                            sessionId +
                            "</SessionId>" +
                            "</Head>" +
                            "<Body>" +
                            "<WorkNo>" +
                            WorkNo +
                            "</WorkNo>" +
                            "<IDCardNo>" + IDCardNo + "</IDCardNo>" +
                            "<ExpendPwd>" + ExpendPwd + "</ExpendPwd>" +
                            "</Body>" +
                            "</ECard>");

            unloginPostParam.append("]]></ser:in0></ser:invoke></soapenv:Body></soapenv:Envelope>\n");

            NetConnectTools.getInstance().postDataWithoutDNS(dataInterfaceURL, null, null, unloginPostParam
                    .toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    // The loading dialog is dismissed on every successful HTTP response, before
                    // the result is checked.
                    DialogManager.getInstance().cancelDialog();
                    LogUtil.d("挂失接口==" + result);
                    try {
                        StringReader sr = new StringReader(result);
                        // The response is parsed in two stages. The outer envelope gives a
                        // LoginBody whose info holds the inner ECard XML as text, and its RespCode
                        // is matched with a plain substring search.
                        LoginBody loginBody = LoginBodyParse.parse(sr);
                        if (loginBody != null) {
                            if (!CommonTools.isEmpty(loginBody.getInfo())) {
                                // Code 0216 means the card was already reported, and 0000 means
                                // accepted. Any other code, or a missing info, ends in the same
                                // failure toast.
                                if (loginBody.getInfo().contains("<RespCode>0216</RespCode>")) {
                                    CommonTools.showToast(mContext, "该卡已挂失");
                                } else if (loginBody.getInfo().contains("<RespCode>0000</RespCode>")) {
                                    StringReader sr_new = new StringReader(loginBody
                                            .getInfo());
                                    // Only after 0000 is the inner XML parsed again, to read
                                    // Status. A Status of "1" confirms the loss.
                                    LoginBody loginBody_new = LoginBodyParse.parse(sr_new);
                                    if (loginBody_new != null) {
                                        if (!CommonTools.isEmpty(loginBody_new.getStatus()) &&
                                                loginBody_new.getStatus().equals("1")) {
                                            // Setting the status to "2" makes the next getView
                                            // take the greyed branch, which disables recharge and
                                            // further loss reports for this card.
                                            children.get(position).setCardStatus("2");
                                            notifyDataSetChanged();
                                        } else {
                                            CommonTools.showToast(mContext, "挂失失败，请联系客服");
                                        }
                                    } else {
                                        CommonTools.showToast(mContext, "挂失失败，请联系客服");
                                    }
                                } else {
                                    CommonTools.showToast(mContext, "挂失失败，请联系客服");
                                }
                            } else {
                                CommonTools.showToast(mContext, "挂失失败，请联系客服");
                            }
                        } else {
                            CommonTools.showToast(mContext, "挂失失败，请联系客服");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(mContext, R.string.fail_to_request);
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(mContext, R.string.useless_network);
        }
    }

    /**
     * Logs in with function code 1001, an empty SessionId and fixed credentials. It then passes
     * the returned SessionId to dealLost together with the child's academic code, card number and
     * a hashed spending password.
     */
    private void getLoginSession(final int position, final String ip) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            //POST请求数据
            String dataInterfaceURL = "http://" + ip + "/PublicServiceInterface/services/Ixkp";

            StringBuffer unloginPostParam = new StringBuffer();
            unloginPostParam.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap" +
                    "/envelope/\" xmlns:ser=\"http://service.com\"><soapenv:Header/><soapenv:Body><ser:invoke><ser:in0><![CDATA[");

            unloginPostParam.append(
                    "<ECard>" +
                            "<Head>" +
                            "<PostId>" +
                            "1111111111111111dh</PostId>" +
                            "<FunCode>" +
                            "1001" +
                            "</FunCode>" +
                            "<Datetime>" +
                            CommonTools.getCurrentTime() +
                            "</Datetime>" +
                            "<SessionId>" +
                            "" +
                            "</SessionId>" +
                            "</Head>" +
                            "<Body>" +
                            "<UseName>" +
                            "admin" +
                            "</UseName>" +
                            "<Password>" +
                            Md5.MD5(Md5.MD5("YOUR_SERVICE_PASSWORD")) +
                            "</Password>" +
                            "</Body>" +
                            "</ECard>");

            unloginPostParam.append("]]></ser:in0></ser:invoke></soapenv:Body></soapenv:Envelope>\n");

            NetConnectTools.getInstance().postDataWithoutDNS(dataInterfaceURL, null, null, unloginPostParam
                    .toString(), new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {

                    try {
                        StringReader stringReader = new StringReader(result);
                        LoginBody loginBody = LoginBodyParse.parse(stringReader);
                        if (loginBody != null) {
                            if (!CommonTools.isEmpty(loginBody.getInfo())) {
                                // The info field holds inner XML, so it is parsed a second time to
                                // reach the SessionId.
                                StringReader sr = new StringReader(loginBody.getInfo());
                                LoginBody loginBody_new = LoginBodyParse.parse(sr);
                                if (loginBody_new != null) {
                                    String password = Md5.MD5(Md5.MD5("YOUR_EXPEND_PASSWORD"));
                                    // The child is looked up by position when the response
                                    // arrives, so the list must not be reordered or shortened
                                    // while the request is pending.
                                    dealLost(position, loginBody_new.getSessionId(),
                                            children.get(position).getAcademicCode(),
                                            children.get(position).getCardNumber(), password, ip);
                                } else {
                                    CommonTools.showToast(mContext, "获取数据失败");
                                    DialogManager.getInstance().cancelDialog();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.showToast(mContext, R.string.fail_to_request);
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                }
            });
        } else {
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(mContext, R.string.useless_network);
        }
    }

    /**
     * This stays null until setOnRechargeListener is called. Recharge taps are ignored until then.
     */
    private OnRechargeListener onRechargeListener;

    public void setOnRechargeListener(OnRechargeListener onRechargeListener) {
        this.onRechargeListener = onRechargeListener;
    }

    public interface OnRechargeListener {
        /**
         * Receives the row position and the child whose recharge button was tapped.
         */
        void onRecharge(int position, Child child);
    }



    /**
     * Caches the row's child views between binds of a recycled row.
     */
    class ViewHolder {
        RectImageView iv_class;
        TextView tv_name;
        TextView tv_cardnum;
        TextView tv_money;
        TextView tv_lost;
        TextView school_name;
        Button btntip;
        ImageView iv_cardtip;
        TextView tv_cardnumtip;
    }
}
