/*
 * Binds a list of Child records into rows that show a class's live-stream service: a title, a
 * status message, the days left, the pay type, up to three daily viewing windows, a random header
 * image and an action button. getView reuses a row through ViewHolder, then picks the texts,
 * colors and button state from s_status (1 unpaid, 2 expired, anything else open), and within each
 * status from payType and classType. The button's click reads renew and either hands the row's
 * Child to the registered OnpaySucccessListener or shows a toast. setOnpaySucccessListener has to
 * be called before a row with renew "1" can be clicked, because the click calls the listener
 * directly.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BabyServiceAdapter extends BaseAdapter {
    /**
     * Held as the reference passed in, not copied, so later changes to the caller's list show up
     * after notifyDataSetChanged.
     */
    private List<Child> childList;
    private Context mContext;
    /**
     * A new index is drawn on every bind, so the same row can show a different header image each
     * time it scrolls back into view.
     */
    private Random random = new Random();
    private int[] images = {
            R.mipmap.classheaderone,
            R.mipmap.classheadertwo,
            R.mipmap.classheaderthree,
            R.mipmap.classheaderfour,
            R.mipmap.classheaderfive,
            R.mipmap.classheadersix,
            R.mipmap.classheaderseven,
            R.mipmap.classheadereight};

    private OnpaySucccessListener onpaySucccessListener;

    public OnpaySucccessListener getOnpaySucccessListener() {
        return onpaySucccessListener;
    }

    public void setOnpaySucccessListener(OnpaySucccessListener onpaySucccessListener) {
        this.onpaySucccessListener = onpaySucccessListener;
    }

    public BabyServiceAdapter(List<Child> childList, Context mContext) {
        this.childList = childList;
        this.mContext = mContext;
        // Both colors are resolved once here. black_light is used for unpaid rows and light_black1
        // for expired and open rows.
        black_light = mContext.getResources().getColor(R.color.black_light);
        light_black1 = mContext.getResources().getColor(R.color.light_black1);
    }

    @Override
    public int getCount() {
        return childList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed. Callers get the Child only through
        // OnpaySucccessListener.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private int black_light;
    private int light_black1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Child child;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag. Every field below is therefore
        // set again on each bind, so that nothing from the previous item stays on screen.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.babyservicelayout, null);
            holder = new ViewHolder();
            holder.iv_class = (RectImageView) convertView.findViewById(R.id.image_heard);
            holder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
            holder.tv_classstate = (TextView) convertView.findViewById(R.id.tv_classstate);
            holder.tv_days = (TextView) convertView.findViewById(R.id.tv_days);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_servicetype);
            holder.tv_daystart = (TextView) convertView.findViewById(R.id.tv_timestart);
            holder.tv_dayendtwo = (TextView) convertView.findViewById(R.id.tv_timeendtwo);
            holder.tv_dayendthree = (TextView) convertView.findViewById(R.id.tv_timeendthree);
            holder.btntip = (Button) convertView.findViewById(R.id.btn_login);
            holder.ll_timeendtwo = (LinearLayout) convertView.findViewById(R.id.ll_timeendtwo);
            holder.ll_timeendthree = (LinearLayout) convertView.findViewById(R.id.ll_timeendthree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        child = childList.get(position);
        /*服务的标题*/
        if ("1".equals(child.getClassType())) {
            holder.tv_classname.setText(child.getClassName() + "(" + child.getSchoolName() + ")");
        } else {
            holder.tv_classname.setText(child.getClassName());
        }
        /**处于未付款的状态*/
        if (child.getS_status().intValue() == 1) {
            holder.btntip.setVisibility(View.VISIBLE);
            // A numeric remainTime such as "5" becomes "还有5天". Any other text is shown as it is.
            // An empty string also passes isNumeric and gives "还有天".
            if (isNumeric(child.getRemainTime())) {
                holder.tv_days.setText("还有" + child.getRemainTime() + "天");
            } else {
                holder.tv_days.setText(child.getRemainTime());
            }
            holder.tv_days.setTextColor(black_light);
            // This placeholder stays on unpaid rows, because the time-window code below only
            // clears it for other statuses.
            holder.tv_daystart.setText("未开通暂无");
            holder.tv_daystart.setTextColor(black_light);
            holder.tv_type.setText(child.payTypeName);
            holder.tv_type.setTextColor(black_light);
            holder.tv_dayendtwo.setTextColor(black_light);
            holder.tv_dayendthree.setTextColor(black_light);
            if ("1".equals(child.getClassType())) {
                // getPayType must not be null here. A free public-area entry with "0" days left
                // gets no button, only the hint that opening another class at the same school
                // unlocks it.
                if (child.getPayType().equals("0") && "0".equals(child.getRemainTime())) {
                    holder.tv_classstate.setText("开通该校其它任意班级后可免费观看");
                    holder.btntip.setVisibility(View.GONE);
                } else {
                    holder.tv_classstate.setText("您尚未开通公共区域直播服务");
                    holder.btntip.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tv_classstate.setText("您尚未开通该班级直播服务");
            }
            holder.btntip.setText("马上开通");
            holder.btntip.setBackgroundResource(R.drawable.selector_videounpay);

        } else if (child.getS_status().intValue() == 2)//处于过期的状态
        {
            // Expired rows always show 0 days, whatever remainTime holds.
            holder.btntip.setVisibility(View.VISIBLE);
            if ("1".equals(child.getClassType())) {
                holder.tv_classstate.setText("您开通的公共区域直播服务已过期");
            } else {
                holder.tv_classstate.setText("您开通的该班级直播服务已过期");
            }
            holder.tv_days.setText("还有0天");
            holder.tv_type.setTextColor(light_black1);
            holder.tv_daystart.setTextColor(light_black1);
            holder.tv_dayendtwo.setTextColor(light_black1);
            holder.tv_dayendthree.setTextColor(light_black1);
            holder.tv_days.setTextColor(light_black1);
            // payType "1" is labelled monthly and "2" yearly. Any other value is labelled
            // permanent, and for a public-area entry with remainTime "0" the renew button is also
            // hidden.
            if (child.getPayType().equals("1")) {
                holder.tv_type.setText("月收");
                holder.btntip.setVisibility(View.VISIBLE);
            } else if (child.getPayType().equals("2")) {
                holder.tv_type.setText("年收");
                holder.btntip.setVisibility(View.VISIBLE);
            } else {
                if ("1".equals(child.getClassType())) {
                    if ("0".equals(child.getRemainTime())) {
                        holder.tv_classstate.setText("开通该校其它任意班级后可免费观看");
                        holder.btntip.setVisibility(View.GONE);
                    }
                }
                holder.tv_type.setText("永久使用");
            }
            holder.btntip.setText("去续费");
            holder.btntip.setBackgroundResource(R.drawable.selector_recharge);

        } else {
            // Reached for every s_status other than 1 and 2, and shown as an open service.
            holder.btntip.setVisibility(View.VISIBLE);
            if ("1".equals(child.getClassType())) {
                holder.tv_classstate.setText("您已开通公共区域直播服务");
            } else {
                holder.tv_classstate.setText("您已开通该班级直播服务");
            }

            if (isNumeric(child.getRemainTime())) {
                holder.tv_days.setText("还有" + child.getRemainTime() + "天");
            } else {
                holder.tv_days.setText(child.getRemainTime());
            }
            holder.tv_type.setTextColor(light_black1);
            holder.tv_daystart.setTextColor(light_black1);
            holder.tv_dayendtwo.setTextColor(light_black1);
            holder.tv_dayendthree.setTextColor(light_black1);
            holder.tv_days.setTextColor(light_black1);
            if (child.getPayType().equals("1")) {//月收
                holder.tv_type.setText("月收");
            } else if (child.getPayType().equals("2")) {//年收
                holder.tv_type.setText("年收");
            } else if (child.getPayType().equals("0")) {
                //免费试用
                if ("1".equals(child.getClassType())) {
                    if ("0".equals(child.getRemainTime())) {
                        holder.tv_classstate.setText("开通该校其他任意班级后可免费观看");
                    }else{
                        holder.tv_classstate.setText("您已开通公共区域直播服务");
                    }
                } else {
                    holder.tv_classstate.setText("您已开通该班级直播服务");
                }

                // This repeats the days text from above for free rows, which leaves the result
                // unchanged.
                if (isNumeric(child.getRemainTime())) {
                    holder.tv_days.setText("还有" + child.getRemainTime() + "天");
                } else {
                    holder.tv_days.setText(child.getRemainTime());
                }
                holder.tv_type.setText("免费");
                // Free rows never show the renew button.
                holder.btntip.setVisibility(View.GONE);
            } else {
                //永久使用
                holder.tv_type.setText("永久使用");
            }

            holder.btntip.setText("去续费");
            holder.btntip.setBackgroundResource(R.drawable.selector_recharge);
        }
        // Each time must contain at least one colon, because index 1 is read. For example,
        // "08:30:00" and "17:00:00" display as "08:30~17:00", with the seconds dropped.
        if (!TextUtils.isEmpty(child.getOpenStartTimeFirst()) && !TextUtils.isEmpty(child.getOpenEndTimeFirst())) {
            String timestart = child.getOpenStartTimeFirst();
            String timeend = child.getOpenEndTimeFirst();
            String[] startsplit = timestart.split(":");
            String[] endsplit = timeend.split(":");
            holder.tv_daystart.setText(startsplit[0] + ":" + startsplit[1] + "~" + endsplit[0] + ":" + endsplit[1]);

        } else if (child.getS_status().intValue() != 1) {
            holder.tv_daystart.setText("");
        }
        // The second and third window rows are hidden entirely when either bound is empty.
        if (!TextUtils.isEmpty(child.getOpenStartTimeSecond()) && !TextUtils.isEmpty(child.getOpenEndTimeSecond())) {
            String timestart = child.getOpenStartTimeSecond();
            String timeend = child.getOpenEndTimeSecond();
            String[] startsplit = timestart.split(":");
            String[] endsplit = timeend.split(":");
            holder.tv_dayendtwo.setText(startsplit[0] + ":" + startsplit[1] + "~" + endsplit[0] + ":" + endsplit[1]);
            holder.ll_timeendtwo.setVisibility(View.VISIBLE);
        } else {
            holder.ll_timeendtwo.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(child.getOpenStartTimeThird()) && !TextUtils.isEmpty(child.getOpenEndTimeThird())) {
            String timestart = child.getOpenStartTimeThird();
            String timeend = child.getOpenEndTimeThird();
            String[] startsplit = timestart.split(":");
            String[] endsplit = timeend.split(":");

            holder.tv_dayendthree.setText(startsplit[0] + ":" + startsplit[1] + "~" + endsplit[0] + ":" + endsplit[1]);
            holder.ll_timeendthree.setVisibility(View.VISIBLE);
        } else {
            holder.ll_timeendthree.setVisibility(View.GONE);
        }

        // The index falls in 0 to images.length - 1, which is 0 to 7 for the eight headers.
        int i = random.nextInt(images.length);
        holder.iv_class.setImageResource(images[i]);
        // A new listener is attached on each bind and captures this bind's child and position.
        // That replaces the listener left from any earlier item on a recycled view.
        holder.btntip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRenew must not be null. "1" forwards the item, "0" and "2" show a toast
                // explaining why the service can't be opened, and any other value does nothing.
                if (child.getRenew().equals("1")) {
                    // The position is checked against the current list size, and the item is read
                    // again from childList. This means the listener receives whatever Child is at
                    // that position at click time.
                    if (position < childList.size() && position > -1) {
                        onpaySucccessListener.onpaySuccess(childList.get(position));
                    }
                } else if (child.getRenew().equals("0")) {
                    CommonTools.showToast(mContext, "该学校尚未开通直播服务");
                    return;
                } else if (child.getRenew().equals("2")) {
                    CommonTools.showToast(mContext, "该学校直播服务尚未到开通时间");
                    return;
                }

            }
        });
        return convertView;
    }

    /**
     * The regex accepts zero or more ASCII digits, so "" returns true and "3天" returns false.
     * Passing null throws from Pattern.matcher.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }


    /**
     * Receives the row's Child when its button is pressed and renew is "1".
     */
    public interface OnpaySucccessListener {
        void onpaySuccess(Child child);
    }

    /**
     * Caches the findViewById results for one inflated row. It is stored as the row's tag so that
     * recycled views skip the lookups.
     */
    class ViewHolder {
        RectImageView iv_class;
        TextView tv_classname;
        TextView tv_classstate;
        TextView tv_days;
        TextView tv_type;
        TextView tv_daystart;
        TextView tv_dayendtwo;
        TextView tv_dayendthree;
        LinearLayout ll_timeendtwo;
        LinearLayout ll_timeendthree;
        Button btntip;
    }
}
