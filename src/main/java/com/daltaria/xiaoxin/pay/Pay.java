/*
 * Runs a payment through one shared Pay instance. Callers fill a Builder with the activity,
 * endpoint, JSON body, pay type and an optional listener, then call pay(), which posts the body
 * with the stored uid and access token. The server reply decides the route: ACCOUNT payments
 * finish from the reply fields alone, ALIPAY hands the reply value and the main-thread handler to
 * ZFBPay, and WEIXIN registers a one-shot broadcast receiver before handing off to WeiXinPay.
 * Results go to OnPayListener, whose beforePay is called just before the request is sent.
 */
package com.daltaria.xiaoxin.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;

public class Pay {

    private Pay() {
    }

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static final class PayHolder {
        private static final Pay PAY = new Pay();
    }

    public static final Pay getInstance() {
        return PayHolder.PAY;
    }

    /**
     * Source-retention marker for the payType parameter; it declares no allowed values, so nothing
     * in the shown code checks the argument against it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface PayType {
    }

    public static final int ACCOUNT = 0, ALIPAY = 1, WEIXIN = 2;

    public static class Builder {
        public String url = "";
        public String json = "";
        public Activity context = null;
        /**
         * -1 means unset, and pay() refuses a Builder that still holds it.
         */
        public int payType = -1;
        public Pay.OnPayListener onAccountPayListener;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder json(String json) {
            this.json = json;
            return this;
        }

        public Builder context(Activity context) {
            this.context = context;
            return this;
        }

        public Builder payType(@PayType int payType) {
            this.payType = payType;
            return this;
        }

        public Builder OnPayListener(Pay.OnPayListener onAccountPayListener) {
            this.onAccountPayListener = onAccountPayListener;
            return this;
        }
    }

    public void pay(final Builder builder) {
        final Activity context = builder.context;
        // Empty url or json strings are rejected the same way as a null context; the exception is
        // thrown before any dialog, header or listener call.
        if (context == null || builder.payType == -1 || TextUtils.isEmpty(builder.url) || TextUtils.isEmpty(builder.json)) {
            throw new NullPointerException("miss params");
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context,
                    context.getString(R.string.onloading)).show();
            ArrayMap<String, String> header = new ArrayMap<>();
            header.put("uid", UserPreference.getInstance(context).getUid());
            header.put("accesstoken", UserPreference.getInstance(context).getToken());
            final int payType = builder.payType;
            final Pay.OnPayListener onAccountPayListener = builder.onAccountPayListener;
            // beforePay runs after the loading dialog is shown and before the request leaves.
            if (onAccountPayListener != null) onAccountPayListener.beforePay();

            NetConnectTools.getInstance().postData(builder.url, header,
                    null, builder.json,
                    new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String value) {
                            DialogManager.getInstance().cancelDialog();
                            try {
                                JSONObject object = new JSONObject(value);
                                String hkey = object.optString("hkey");

                                value = object.optString("value");

                                String code = object.optString("code");
                                String errorMsg = object.optString("errorMsg");

                                // With a listener set, only codes 110006 and 110002 stop here.
                                // 110006 is reported as -1 with a fixed message asking the user to
                                // re-enter the password, and 110002 passes the parsed code and the
                                // server's errorMsg. Any other code falls through to the pay-type
                                // dispatch.
                                if (TextUtils.isEmpty(code) && TextUtils.isEmpty(errorMsg)) {
                                } else if (onAccountPayListener != null) {
                                    if ("110006".equals(code)) {
                                        onAccountPayListener.payFailure(-1, "支付密码输入错误，请重新输入");
                                        return;
                                    } else if ("110002".equals(code)) {
                                        onAccountPayListener.payFailure(Integer.parseInt(code), errorMsg);
                                        return;
                                    }
                                }

                                // ACCOUNT fails with -1 and an empty message only when hkey, code
                                // and errorMsg are all empty; a reply such as {"hkey":"abc"} calls
                                // paySuccess.
                                if (payType == ACCOUNT) {
                                    if (onAccountPayListener != null) {
                                        if (TextUtils.isEmpty(hkey) && TextUtils.isEmpty(code) && TextUtils.isEmpty(errorMsg)) {
                                            onAccountPayListener.payFailure(-1, "");
                                        } else {
                                            onAccountPayListener.paySuccess();
                                        }
                                    }
                                } else if (payType == ALIPAY) {
                                    // The reply's value field is handed to ZFBPay together with
                                    // the handler below, which is where the listener finally hears
                                    // the result.
                                    ZFBPay.getInstance().pay(context, handler, value, onAccountPayListener);
                                } else if (payType == WEIXIN) {
                                    // The receiver is registered on the application context before
                                    // WeiXinPay starts, so a result broadcast for any of the three
                                    // actions can reach it even after the calling activity has
                                    // finished.
                                    BroadcastReceiver receiver = new WXPayResultReceiver(onAccountPayListener);
                                    IntentFilter filter = new IntentFilter("com.Pay");
                                    filter.addAction("com.Pay.error");
                                    filter.addAction("com.Pay.cancle");
                                    context.getApplicationContext().registerReceiver(receiver, filter);
                                    // getString throws JSONException when apiKey is missing; the
                                    // catch below only prints it, so the listener hears nothing.
                                    String apiKey = object.getString("apiKey");
                                    WeiXinPay.getInstance().pay(context, value, apiKey);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            DialogManager.getInstance().cancelDialog();
                            // Only two HttpException bodies map to a listener failure and return
                            // early; any other HttpException falls through to the toast and log
                            // without a listener call.
                            if (ex instanceof HttpException) {
                                HttpException httpException = (HttpException) ex;
                                if (httpException.getResult() != null && httpException.getResult().contains("password.error")) {
                                    if (onAccountPayListener != null)
                                        onAccountPayListener.payFailure(-1, "支付密码输入错误，请重新输入");
                                    return;
                                } else if (httpException.getResult() != null && httpException.getResult().contains("api.live.device.no.exists")) {
                                    if (onAccountPayListener != null)
                                        onAccountPayListener.payFailure(-1, "当前设备不存在,支付失败");
                                    return;
                                }
                            } else {
                                // Non-HTTP errors such as connection failures call
                                // payInterfaceFailure, then also show the toast.
                                if (onAccountPayListener != null)
                                    onAccountPayListener.payInterfaceFailure();
                            }
                            CommonTools.showToast(context,
                                    context.getString(R.string.fail_to_request));
                            CommonTools.outputError(ex);

                        }
                    });

        } else {
            CommonTools.showToast(context,
                    context.getString(R.string.useless_network));
        }
    }

    /**
     * Bound to the main looper, so listener callbacks for ALIPAY results run on the UI thread.
     * Message 1 must carry an ArrayMap holding the raw result string under "payResult" and the
     * listener under "listener".
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ArrayMap<String, Object> arrayMap = (ArrayMap) msg.obj;
                    // PayResult is built from the raw result string, and only its resultStatus is
                    // used to choose the callback.
                    PayResult payResult = new PayResult((String) arrayMap.get("payResult"));
                    OnPayListener onPayListener = (OnPayListener) arrayMap.get("listener");

                    String resultStatus = payResult.getResultStatus();

                    if (onPayListener != null) {
                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {

                            onPayListener.paySuccess();

                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            // “8000”代表支付结果还在等待确认
                            if (TextUtils.equals(resultStatus, "8000")) {

                                onPayListener.payFailure(-1, "支付结果确认中");
                            } else {

                                onPayListener.payFailure(-1, "支付失败");
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Every failure reported from the shown code passes -1 as the code, except the 110002 server
     * reply, which passes that code.
     */
    public interface OnPayListener {
        void paySuccess();

        void payFailure(int code, String msg);

        void beforePay();

        void payInterfaceFailure();
    }

    /**
     * Each WEIXIN payment gets its own instance bound to that call's listener; because it
     * unregisters on the first broadcast, later broadcasts cannot reach an earlier payment's
     * listener.
     */
    class WXPayResultReceiver extends BroadcastReceiver {

        private OnPayListener onPayListener;

        public WXPayResultReceiver(OnPayListener listener) {
            this.onPayListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //取消注册
            context.unregisterReceiver(this);
            // Only the "com.Pay" action reaches the listener; the error and cancel actions
            // unregister the receiver and report nothing.
            if (intent.getAction().equals("com.Pay")) {
                if (onPayListener != null) {
                    onPayListener.paySuccess();
                }
            } else if (intent.getAction().equals("com.Pay.error")) {
                //错误
            } else if (intent.getAction().equals("com.Pay.cancle")) {//取消支付
            }
        }
    }
}
