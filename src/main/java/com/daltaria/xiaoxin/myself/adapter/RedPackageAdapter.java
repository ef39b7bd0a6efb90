/*
 * Shows the user's red packages as list rows and lets the user claim them from the row. getView
 * picks one of four looks from the current time and each package's status and validTime. It also
 * attaches a click handler: status "0" opens the package through openBonus, and status "2" first
 * fetches queue progress and shows it in a dialog. When Open succeeds it rewrites the row's views
 * through the ViewHolder and sets the RedPackage's status and useTime in place, so the next bind
 * shows it as claimed. Both requests share the header map, which is cleared and refilled with the
 * user's token and uid before each call.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.RedPackage;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;

/**
 * 我的红包列表的适配器
 */

public class RedPackageAdapter extends BaseAdapter {

    /**
     * Share and dialog widgets live in fields so the listeners built in showTypeDialog can reach
     * them; each showTypeDialog call, and each submit click inside it, overwrites them.
     */
    private TextView share_wx;
    private TextView share_wxcircle;
    private Button dialog_button_cancle;
    private TextView dialog_text_comment;
    private Button dialog_button_submit;
    /**
     * The dialog that showTypeDialog puts on screen; its content is first the confirm view and,
     * after a submit click, the share view.
     */
    private Dialog dialogtext;
    /**
     * Created fresh on each submit click in showTypeDialog and dismissed by both share handlers.
     */
    private Dialog dialogtext1;
    private ArrayList<RedPackage> redPackages = new ArrayList<>();
    private Context context;
    private int  flag=0;
    /**
     * One header map is shared by the progress request and the openBonus request, so each request
     * clears it and puts the token and uid again just before it sends.
     */
    private ArrayMap<String,String> header = new ArrayMap<>();
    /**
     * The fields run from year down to second at fixed widths, so string compareTo gives the same
     * order as the times. The expiry test in getView relies on this when it compares against
     * validTime.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keeps the caller's list itself, not a copy. Changes that Open makes to its items therefore
     * show the next time a row is bound.
     */
    public RedPackageAdapter(ArrayList<RedPackage> redPackages, Context context,int flag) {
        this.redPackages = redPackages;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return redPackages.size();
    }

    @Override
    public Object getItem(int position) {
        return redPackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final RedPackage redPackage = redPackages.get(position);
        // Layout lookups run only when a new row is inflated and are cached in a ViewHolder set as
        // the view's tag. Recycled rows reuse it, so each state branch below sets visibility for
        // the parts it relies on.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_red_envelope_listview_item, parent, false);
            //背景隐藏
            viewHolder.layout_red = (LinearLayout) convertView.findViewById(R.id.layout_red);
            viewHolder.layout_red2 = (RelativeLayout) convertView.findViewById(R.id.layout_red2);//背景隐藏
            viewHolder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
            viewHolder.receive_layout = (RelativeLayout) convertView.findViewById(R.id.receive_layout);
            //红包主题信息
            viewHolder.tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);
            viewHolder.tv_tag=(TextView)convertView.findViewById(R.id.tv_tag);
            viewHolder.tv_accesstime = (TextView) convertView.findViewById(R.id.tv_accesstime);
            viewHolder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
            viewHolder.layout_lef_img = (RelativeLayout) convertView.findViewById(R.id.layout_lef_img);
            viewHolder.layout_right_img = (RelativeLayout) convertView.findViewById(R.id.layout_right_img);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_name1=(TextView)convertView.findViewById(R.id.tv_name1);
            viewHolder.img_tag=(ImageView)convertView.findViewById(R.id.img_tag);
            viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Final copy of the holder so the click listener, and Open through it, can update this
        // row's views.
        final ViewHolder holder=viewHolder;
        LogUtil.i("redPackage.status = "+redPackage.status+"redPackage.accessTime = "+redPackage.accessTime+
                "\tredPackage.useTime = "+redPackage.useTime+"\tredPackage.validTime = "+redPackage.validTime);
        // Both name views get the same fixed label whatever the package's state.
        viewHolder.tv_name1.setText("e学现金红包");
        viewHolder.tv_name.setText("e学现金红包");
        // Now is formatted in the same pattern that validTime is compared in, so the two strings
        // order like times.
        String current = sDateFormat.format(new Date());
        // Expiry is tested before status. A package whose validTime is earlier than now gets the
        // grey overdue look even if its status is "0". A null, empty or literal "null" validTime
        // counts as no expiry and falls through to the status checks.
        if ((redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) && current.compareTo(redPackage.validTime) > 0) {
            viewHolder.layout_red.setVisibility(View.GONE);
            viewHolder.layout_red2.setVisibility(View.VISIBLE);
            viewHolder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg2);
            viewHolder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg2);
            viewHolder.img_tag.setBackgroundResource(R.mipmap.overdue);
            viewHolder.tv_time.setVisibility(View.GONE);
            viewHolder.layout_red2.setEnabled(false);
            // A trailing ".0" is cut at the first dot, so "5.0" shows as "￥5" while "5.5" and
            // "10.00" are shown unchanged.
            if (redPackage.price.endsWith(".0")) {
                viewHolder.tv_price1.setText("￥" + redPackage.price.substring(0, redPackage.price.indexOf(".")));
            } else {
                viewHolder.tv_price1.setText("￥" + redPackage.price);
            }
            if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
                viewHolder.tv_time1.setVisibility(View.VISIBLE);
                // substring(0, 10) keeps the leading "yyyy-MM-dd" part, so the time string must
                // hold at least ten characters.
                viewHolder.tv_time1.setText("过期时间:" + redPackage.validTime.substring(0, 10));
            } else {
               viewHolder.tv_time1.setVisibility(View.GONE);
            }
        } else if (redPackage.status.equalsIgnoreCase("0")) {//未领取
            viewHolder.tv_time.setVisibility(View.GONE);
            viewHolder.layout_red.setVisibility(View.VISIBLE);
            viewHolder.layout_red2.setVisibility(View.GONE);
            if (redPackage.price.endsWith(".0"))
                viewHolder.price_tv.setText("￥"+redPackage.price.substring(0, redPackage.price.indexOf(".")));
            else viewHolder.price_tv.setText("￥"+redPackage.price);
            if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
                viewHolder.tv_accesstime.setVisibility(View.VISIBLE);
                viewHolder.tv_accesstime.setText("有效期至"+redPackage.validTime.substring(0, 10));
            } else {
                if (redPackage.accessTime != null && !redPackage.accessTime.equals("") && !redPackage.accessTime.equals("null")) {
                    viewHolder.tv_accesstime.setVisibility(View.VISIBLE);
                    viewHolder.tv_accesstime.setText("获取时间:"+redPackage.accessTime.substring(0, 10));
                } else {
                    viewHolder.tv_accesstime.setVisibility(View.GONE);
                }
            }
        } else if (redPackage.status.equals("1")) {//已领取
            viewHolder.layout_red.setVisibility(View.GONE);
            viewHolder.layout_red2.setVisibility(View.VISIBLE);
            viewHolder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg2);
            viewHolder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg2);
            viewHolder.img_tag.setBackgroundResource(R.mipmap.new_red_iamge1);
            viewHolder.tv_time.setVisibility(View.VISIBLE);
            if (redPackage.price.endsWith(".0")) {
                viewHolder.tv_price1.setText("￥" + redPackage.price.substring(0, redPackage.price.indexOf(".")));
            } else {
                viewHolder.tv_price1.setText("￥" + redPackage.price);
            }
            if (redPackage.useTime != null && !redPackage.useTime.equals("") && !redPackage.useTime.equals("null")) {
                viewHolder.tv_time1.setVisibility(View.VISIBLE);
                viewHolder.tv_time1.setText("领取时间:" + redPackage.useTime.substring(0, 10));
            } else {
                viewHolder.tv_time1.setVisibility(View.GONE);
            }
        } else if (redPackage.status.equals("2")) {//排队领取
            viewHolder.tv_time.setVisibility(View.GONE);
            viewHolder.layout_red.setVisibility(View.VISIBLE);
            viewHolder.layout_red2.setVisibility(View.GONE);
            if (redPackage.price.endsWith(".0")) {
                viewHolder.price_tv.setText("￥" + redPackage.price.substring(0, redPackage.price.indexOf(".")));
            } else {
                viewHolder.price_tv.setText("￥" + redPackage.price);
            }
            if (redPackage.validTime != null && !redPackage.validTime.equals("") && !redPackage.validTime.equals("null")) {
                viewHolder.tv_accesstime.setText("有效期至"+redPackage.validTime.substring(0, 10));
            } else {
                if (redPackage.accessTime != null && !redPackage.accessTime.equals("") && !redPackage.accessTime.equals("null")) {
                    viewHolder.tv_accesstime.setText("获取时间:"+redPackage.accessTime.substring(0, 10));
                } else {
                    viewHolder.tv_accesstime.setVisibility(View.GONE);
                }
            }

        }
      // The tag text is hidden for every state.
      viewHolder.tv_tag.setVisibility(View.GONE);
        // A new listener is set on each bind and it reads redPackage.status at click time. After
        // Open marks a package "1", later clicks do nothing, as they do for any status other than
        // "0" and "2".
        viewHolder.receive_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redPackage.status.equals("0")) {
                    Open(redPackage, holder);
                } else if (redPackage.status.equals("2")) {//排队,显示排队消息
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // The progress endpoint is addressed by the package id.
                        String url = Global.UrlApi + "api/v2/account/findEventProcess/" + redPackage.id;
                        if (!header.isEmpty()) {
                            header.clear();
                        }
                        header.put("AccessToken", UserPreference.getInstance(context).getToken());
                        header.put("Uid", UserPreference.getInstance(context).getUid());
                        NetConnectTools.getInstance().getData(url, header, new NetConnectTools.CallBackListen() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                // The reply must be a JSON object with process and total, shown
                                // joined as for example "3/10". A missing key raises
                                // JSONException, which is printed, and no dialog appears.
                                JSONObject obj=new JSONObject(result);
                                String process=obj.getString("process");
                                String total=obj.getString("total");
                                showTypeDialog(redPackage, process+"/"+total);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }}

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.outputError(ex);
                                // A 204 reply comes here as an HttpException. It leads to Open
                                // being called on the package instead of a failure toast; any
                                // other error only shows the toast.
                                if (ex instanceof HttpException) {
                                    HttpException httpException = (HttpException) ex;
                                    if (httpException.getCode() == 204) {
                                        Open(redPackage, holder);
                                    } else {
                                        CommonTools.showToast(context, R.string.fail_to_request);
                                    }
                                } else {
                                    CommonTools.showToast(context, R.string.fail_to_request);
                                }

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else {
                        CommonTools.showToast(context, "网络连接不可用!");
                    }
                }
            }
        });
        return convertView;
    }

    //点击领取红包
    private void Open(final RedPackage redPackage, final ViewHolder viewHolder) {
        if (NetworkUtils.isNetworkAvailable(context)) {

            String urlapi= Global.UrlApi+"api/v2/account/openBonus/"+redPackage.id;
            // The loading dialog is shown before the request starts. Both the success and the
            // error callbacks close it; if the success path throws before its cancelDialog call, it
            // stays open.
            DialogManager.getInstance().createLoadingDialog(context,"正在领取中...").show();
            if (!header.isEmpty()){
                header.clear();
            }
            header.put("AccessToken",UserPreference.getInstance(context).getToken());
            header.put("Uid",UserPreference.getInstance(context).getUid());
            NetConnectTools.getInstance().requestData(urlapi, header, null, 0, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                   try {
                       // The loading dialog is closed first, before any view updates that could
                       // throw.
                       DialogManager.getInstance().cancelDialog();
                       viewHolder.layout_red.setVisibility(View.GONE);
                       viewHolder.layout_red2.setVisibility(View.VISIBLE);
                       if (redPackage.price.endsWith(".0"))
                           viewHolder.tv_price1.setText("￥"+redPackage.price.substring(0, redPackage.price.indexOf(".")));
                       else viewHolder.tv_price1.setText("￥"+redPackage.price);
                       viewHolder.layout_lef_img.setBackgroundResource(R.drawable.new_red_left_bg2);
                       viewHolder.layout_right_img.setBackgroundResource(R.drawable.new_red_right_bg2);
                       // The claim time shown and stored is the device's current time, not a value
                       // from the server reply.
                       Date date=new Date();
                       SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                       String time=df.format(date);
                       viewHolder.tv_time1.setText("领取时间:"+time.substring(0,10));
                       viewHolder.tv_time1.setVisibility(View.VISIBLE);
                       viewHolder.tv_time.setVisibility(View.VISIBLE);
                       // Updating the model keeps the row claimed when getView binds it again and
                       // makes later clicks on it do nothing.
                       redPackage.status="1";
                       redPackage.useTime=time;
                       // The raw price string goes to the dialog, so "5.0" appears there as "5.0",
                       // not trimmed as on the row.
                       showSuccessDialog(redPackage.price);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if(ex instanceof HttpException){
                        String result =((HttpException) ex).getResult();
                        // A body containing "api.account.disabled" gets the frozen-account
                        // message. Every other failure, HTTP or not, gets the generic one.
                        if(!CommonTools.isEmpty(result)&&result.contains("api.account.disabled")){
                            CommonTools.showToast(context,"您的e学账户被冻结，无法打开红包，请联系客服");
                        }else{
                            CommonTools.showToast(context,"领取红包失败");
                        }
                    }else{
                        CommonTools.showToast(context,"领取红包失败");
                    }
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Without a network no request is made; any loading dialog still open is closed and a
            // toast is shown.
            DialogManager.getInstance().cancelDialog();
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * Builds a new cancelable dialog for each claim, showing the won amount; the confirm button
     * only dismisses it.
     */
    private void showSuccessDialog(String price) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_redpackageadapter_dialog, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        Button sure = (Button) view.findViewById(R.id.btnSure);
        final Dialog dialog = new Dialog(context, R.style.textDialogStyle);
        dialog.setCancelable(true);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.setText("恭喜您获得"+price+"元红包！");
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Caches one row's views so recycled rows skip findViewById; getView and Open both write
     * through it.
     */
    static class ViewHolder {
        LinearLayout layout_red;
        RelativeLayout layout_red2;
        //红包主体
        TextView price_tv;
        RelativeLayout receive_layout;
        TextView tv_price1;
        TextView tv_accesstime;
        TextView tv_time1;
        RelativeLayout layout_lef_img;
        RelativeLayout layout_right_img;
        TextView tv_name;
        TextView tv_tag;
        TextView tv_name1;
        ImageView img_tag;
        TextView tv_time;
    }


    /**
     * Shows the queue message with its progress appended, for example msg plus "(3/10)". Submit
     * swaps in a share view offering two targets; cancel dismisses the dialog.
     */
    private void showTypeDialog(final RedPackage redPackage, String process){
        View textviews = LayoutInflater.from(
                context).inflate(R.layout.dialog_cricle_attention,
                null);
        dialog_button_cancle = (Button) textviews
                .findViewById(R.id.dialog_button_cancle);
        dialog_button_submit = (Button) textviews
                .findViewById(R.id.dialog_button_submit);
        dialog_text_comment = (TextView) textviews
                .findViewById(R.id.dialog_text_comment);
        dialog_text_comment.setText(redPackage.msg+"("+process+")");
        dialog_button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share view is inflated again on every submit click and its handlers capture
                // this package's url, title and desc1.
                View textviews = LayoutInflater.from(context).inflate(R.layout.share_dialog,
                        null);
                share_wx = (TextView) textviews.findViewById(R.id.wx_tv);
                share_wxcircle = (TextView) textviews.findViewById(R.id.wxcircle_tv);
                share_wx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By now dialogtext shows the share view: the submit handler sets it on this
                        // field's dialog instead of on dialogtext1. Both share handlers depend on this.
                        dialogtext.dismiss();
                        // The two handlers differ only in Global.ShareFlag (1 or 2) and the last
                        // shareWX argument (0 or 1); topicID is cleared in both.
                        Global.ShareFlag = 1;
                        Global.topicID = "";
                        CommonTools.shareWX(context,redPackage.url,redPackage.title,"",redPackage.desc1,0);
                        dialogtext1.dismiss();
                    }
                });

                share_wxcircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogtext.dismiss();

                        Global.ShareFlag = 2;
                        Global.topicID = "";
                        CommonTools.shareWX(context,redPackage.url,redPackage.title,"",redPackage.desc1,1);
                        dialogtext1.dismiss();

                    }
                });
                dialogtext1 = new Dialog(context,R.style.textDialogStyle);
                dialogtext.setContentView(textviews);
                dialogtext.setCanceledOnTouchOutside(true);
                dialogtext.show();
            }
        });
        dialog_button_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogtext.dismiss();
            }
        });
        // dialogtext is assigned after the listeners are built but before any can fire, and the
        // listeners read the field when clicked, so they reach this dialog.
        dialogtext = new Dialog(context,R.style.textDialogStyle);
        dialogtext.setContentView(textviews);
        dialogtext.setCanceledOnTouchOutside(true);
        dialogtext.show();
    }
}
