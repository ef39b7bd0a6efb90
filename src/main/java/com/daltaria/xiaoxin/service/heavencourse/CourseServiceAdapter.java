/*
 * Binds each service row of a list: a random header picture, the class name, the remaining time, a
 * pay-type label and a buy or renew button whose look depends on s_status. Colors are read once in
 * the constructor and reused on every bind. A tap on the button either calls the registered
 * OnPaylistener or shows a toast, depending on the item's renew value, so callers set the listener
 * to handle purchase.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.easycommonadapter.BaseAdapterHelper;
import com.daltaria.xiaoxin.view.easycommonadapter.CommonAdapter;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CourseServiceAdapter extends CommonAdapter<HeavenCourseService.ServicesBean> {

    private Random random = new Random();
    /**
     * Each bind picks one of these eight images with nextInt(images.length), an index from 0 to 7,
     * so a row may show a different picture each time it is rebound.
     */
    private int[] images = new int[]{R.mipmap.classheaderone, R.mipmap.classheadertwo, R.mipmap.classheaderthree, R.mipmap.classheaderfour, R.mipmap.classheaderfive, R.mipmap.classheadersix, R.mipmap.classheaderseven, R.mipmap.classheadereight};
    private int black_light;
    private int light_black1;
    public CourseServiceAdapter(Context context, int layoutResId, List<HeavenCourseService.ServicesBean> data) {
        super(context, layoutResId, data);
        // Colors are resolved once here rather than on every bind.
        black_light=context.getResources().getColor(R.color.black_light);
        light_black1=context.getResources().getColor(R.color.light_black1);
    }

    @Override
    public void onUpdate(BaseAdapterHelper helper, final HeavenCourseService.ServicesBean item, final int position) {
        RectImageView heard = (RectImageView) helper.getView(R.id.image_heard);
        int i = random.nextInt(images.length);
        heard.setImageResource(images[i]);
        helper.setText(R.id.tv_classname, item.className);
        TextView tv_days = (TextView) helper.getView(R.id.tv_days);
        Button btn_login = (Button) helper.getView(R.id.btn_login);
        TextView tv_servicetype = (TextView) helper.getView(R.id.tv_servicetype);
        // Status 1: the remaining time and pay type name in the dark color, with an orange buy
        // button.
        if (item.s_status == 1) {
            // "30" becomes "30天"; a value that is not all digits is shown as it is.
            if(isNumeric(item.remainTime)){
                tv_days.setText(item.remainTime + "天");
            }else {
                tv_days.setText(item.remainTime);
            }
            tv_days.setTextColor(black_light);
            tv_servicetype.setText(item.payTypeName);
            tv_servicetype.setTextColor(black_light);
            btn_login.setVisibility(View.VISIBLE);
            btn_login.setText("去购买");
            btn_login.setBackgroundResource(R.drawable.selector_round_orange);
        } else if (item.s_status == 2) {
            btn_login.setVisibility(View.VISIBLE);
            tv_days.setText("0天");
            tv_servicetype.setTextColor(light_black1);
            tv_days.setTextColor(light_black1);
            // payType must be non-null here and in the last branch, since equals is called on it.
            if (item.payType.equals("1")) {
                tv_servicetype.setText("月收");
                btn_login.setVisibility(View.VISIBLE);
            } else if (item.payType.equals("2")) {
                tv_servicetype.setText("年收");
                btn_login.setVisibility(View.VISIBLE);
            } else {
                // For other pay types, the button is hidden only when classType is "1" and
                // remainTime is "0". It was made visible at the top of this branch, so a recycled
                // row does not keep an earlier GONE.
                if ("1".equals(item.classType) && "0".equals(item.remainTime)) {
                    btn_login.setVisibility(View.GONE);
                }
                tv_servicetype.setText("永久使用");
            }
            btn_login.setText("续买");
            btn_login.setBackgroundResource(R.drawable.selector_round_yellow);
        } else {
            btn_login.setVisibility(View.VISIBLE);
            if(isNumeric(item.remainTime)){
                tv_days.setText(item.remainTime + "天");
            }else {
                tv_days.setText(item.remainTime);
            }
            tv_servicetype.setTextColor(light_black1);
            tv_days.setTextColor(light_black1);
            if (item.payType.equals("1")) {
                tv_servicetype.setText("月收");
            } else if (item.payType.equals("2")) {
                tv_servicetype.setText("年收");
            } else if(item.payType.equals("0")) {
                if(isNumeric(item.remainTime)){
                    tv_days.setText(item.remainTime + "天");
                }else {
                    tv_days.setText(item.remainTime);
                }
                tv_servicetype.setText("免费");
                btn_login.setVisibility(View.GONE);
            }else{
                tv_servicetype.setText("永久使用");
            }
            btn_login.setText("续买");
            btn_login.setBackgroundResource(R.drawable.selector_round_yellow);
        }
        //跳转购买页面
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // renew 1 with a position inside mData calls the listener if one is set. renew 0
                // and renew 2 each show their own toast; any other value does nothing.
                if (item.renew == 1 && position < mData.size() && position > -1) {
                    if (onPaylistener != null) {
                        onPaylistener.gotoVipPay(item);
                    }
                } else if (item.renew == 0) {
                    CommonTools.showToast(mContext, "该学校尚未开通空中课堂服务");
                } else if (item.renew == 2) {
                    CommonTools.showToast(mContext, "该学校直播服务尚未到开通时间");
                }
            }
        });
    }

    public interface OnPaylistener {
        void gotoVipPay(HeavenCourseService.ServicesBean classInfo);
    }
     /*
   * 判断是否为整数
   * @param str 传入的字符串
   * @return 是整数返回true,否则返回false
   */
    public boolean isNumeric(String str){
        boolean b=false;
        // The result is true only for a non-empty string made wholly of ASCII digits, because
        // matches needs the entire string to fit "[0-9]*": "12" is true, while "", "-3" and "1.5"
        // are false. A null argument throws at isEmpty.
        if(!str.isEmpty()){
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);
            if( isNum.matches() ){
                b=true;
            }
        }
        return b;
    }
    /**
     * Receiver for renew taps; while it is null, taps with renew 1 do nothing.
     */
    public OnPaylistener onPaylistener;

    public OnPaylistener getOnPaylistener() {
        return onPaylistener;
    }

    public void setOnPaylistener(OnPaylistener onPaylistener) {
        this.onPaylistener = onPaylistener;
    }
}
