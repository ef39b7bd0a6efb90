/*
 * Binds a list of CardInfo entries to card rows in a ListView and decides, for each card, which
 * background, stamp and hint image to show and whether it may be picked. The decision compares the
 * card's serviceId with the service being paid for and its schoolId with the current school. For
 * cards with no serviceId, it compares their threshold in conditions with the payment amount. All
 * three reference values are fixed at construction. getView writes its verdict back into each
 * CardInfo's canclick flag, so code reading that flag sees the state from the last bind.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.CardInfo;
import com.daltaria.xiaoxin.util.CommonTools;

import java.util.ArrayList;

//我的卡包ListView
public class MyCardAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The caller's list itself: canclick changes made in getView land in the caller's entries, and
     * getCount reads the current size on every call.
     */
    private ArrayList<CardInfo> cardInfos;
    private Context mContext;
    /**
     * Service id the cards are matched against; a card whose serviceId equals it counts as
     * belonging to the service now in use.
     */
    private String incrementerviceId;
    /**
     * Compared with each service card's schoolId to separate cards valid at this school from cards
     * of other schools.
     */
    private String schoolid;
    /**
     * Payment amount as a decimal string. It is parsed only for unused cards without a serviceId
     * that carry a threshold, so it must be numeric whenever such a card is bound.
     */
    private String money;

    public MyCardAdapter(Context mContext, ArrayList<CardInfo> cardInfos, String incrementerviceId, String schoolid, String money) {
        this.mContext = mContext;
        this.cardInfos = cardInfos;
        this.incrementerviceId = incrementerviceId;
        this.schoolid = schoolid;
        this.money = money;
    }

    @Override
    public int getCount() {
        return cardInfos.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MyCardHolder holder = null;
        // Looked up before the recycle check because every branch below reads it.
        CardInfo cardInfo = cardInfos.get(position);
        // A null convertView means there is no row to reuse, so the layout is inflated once and
        // its child views are cached in a holder stored as the tag. Reused rows take the holder
        // back from the tag and skip the findViewById calls.
        if (convertView == null) {
            holder = new MyCardHolder();
            convertView = View.inflate(mContext, R.layout.layout_mycarditem, null);
            holder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
            holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
            holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            holder.tv_valuemoney = (TextView) convertView.findViewById(R.id.tv_valuemoney);
            holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.tv_servicename = (TextView) convertView.findViewById(R.id.tv_servicename);
            holder.tv_uselimit = (TextView) convertView.findViewById(R.id.tv_uselimit);
            holder.tv_usetime = (TextView) convertView.findViewById(R.id.tv_usetime);
            holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
            holder.rl_mycarditem = (RelativeLayout) convertView.findViewById(R.id.rl_mycarditem);
            holder.iv_statenow = (ImageView) convertView.findViewById(R.id.iv_statenow);
            convertView.setTag(holder);
        } else {
            holder = (MyCardHolder) convertView.getTag();
        }

        // cardMoney must be a numeric string or parseFloat throws; the int cast truncates toward
        // zero, so "20.5" shows as "20" and "100.0" as "100".
        float cardmoney = Float.parseFloat(cardInfo.cardMoney);
        String showmoney = (int) cardmoney + "";
        holder.tv_valuemoney.setText(showmoney);
        holder.tv_school.setText(cardInfo.schoolName);
        holder.tv_servicename.setText(cardInfo.serviceName);
        holder.tv_usetime.setText(cardInfo.usefulLife);
        // First pass at the stamp from status alone. The serviceId branches below set it again for
        // statuses 0, 1 and 2. Any other status leaves the stamp as the reused row had it.
        if (cardInfo.status.equals("1")) { //0,未使用，1：使用 2：过期
            holder.iv_state.setVisibility(View.VISIBLE);
            holder.iv_state.setImageResource(R.mipmap.cardused);
        } else if (cardInfo.status.equals("2")) {
            holder.iv_state.setVisibility(View.VISIBLE);
            holder.iv_state.setImageResource(R.mipmap.cardold);
        } else if (cardInfo.status.equals("0")) {
            holder.iv_state.setVisibility(View.INVISIBLE);
        }
        // Three or more digits get the smaller size, e.g. "100" is 30sp while "99" is 46sp; both
        // branches set a size so a reused row never keeps the other one.
        if (showmoney.length() > 2) {
            holder.tv_valuemoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
        } else {
            holder.tv_valuemoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46.0f);
        }
        // Names longer than five characters get the smaller font; serviceName must be non-null
        // here.
        if (cardInfo.serviceName.length() > 5) {
            holder.tv_servicename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        } else {
            holder.tv_servicename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
        }
        // An empty conditions means the card has no spending threshold, shown as a fixed label
        // instead.
        if (CommonTools.isEmpty(cardInfo.conditions)) {
            holder.tv_uselimit.setText("无门槛限制");
        } else {
            holder.tv_uselimit.setText(cardInfo.conditions);
        }
        // Only "0" shows the tick; every other value hides it, including values other than "1".
        if (cardInfo.ischoosed.equals("0")) { //0 选中 1 未选中
            holder.iv_choose.setVisibility(View.VISIBLE);
        } else {
            holder.iv_choose.setVisibility(View.INVISIBLE);
        }

        //cardType 0：所有通兑卡，1：服务卡
        if (cardInfo.serviceId != null && cardInfo.serviceId.equals(incrementerviceId)) {  //针对正在使用的业务
            // General exchange cards tied to the current service are pickable only while unused.
            if (cardInfo.cardType.equals("0")) {  //针对所有通兑卡
                if (cardInfo.status.equals("0")) {
                    holder.iv_state.setVisibility(View.INVISIBLE);
                    holder.iv_statenow.setVisibility(View.GONE);
                    cardInfo.canclick = true;
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardallcan);
                } else if (cardInfo.status.equals("1")) {
                    holder.iv_state.setVisibility(View.VISIBLE);
                    holder.iv_statenow.setVisibility(View.GONE);
                    holder.iv_state.setImageResource(R.mipmap.cardused);
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                    cardInfo.canclick = false;
                } else if (cardInfo.status.equals("2")) {
                    holder.iv_state.setVisibility(View.VISIBLE);
                    holder.iv_statenow.setVisibility(View.GONE);
                    holder.iv_state.setImageResource(R.mipmap.cardold);
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                    cardInfo.canclick = false;
                }
            } else {
                //属于服务卡的情况下
                if (!cardInfo.schoolId.equals(schoolid)) { //非该校可使用的卡
                    if (cardInfo.status.equals("0")) {
                        holder.iv_state.setVisibility(View.INVISIBLE);
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardnotonline);
                        holder.iv_statenow.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setImageResource(R.mipmap.nowcannotuse);
                        cardInfo.canclick = false;
                    } else if (cardInfo.status.equals("1")) {
                        holder.iv_state.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.iv_state.setImageResource(R.mipmap.cardused);
                        cardInfo.canclick = false;
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                    } else if (cardInfo.status.equals("2")) {
                        holder.iv_state.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.iv_state.setImageResource(R.mipmap.cardold);
                        cardInfo.canclick = false;
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                    }
                } else {
                    //该校可使用的卡
                    if (cardInfo.status.equals("0")) {
                        holder.iv_state.setVisibility(View.INVISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardonline);
                        cardInfo.canclick = true;
                    } else if (cardInfo.status.equals("1")) {
                        holder.iv_state.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.iv_state.setImageResource(R.mipmap.cardused);
                        cardInfo.canclick = false;
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                    } else if (cardInfo.status.equals("2")) {
                        holder.iv_state.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.iv_state.setImageResource(R.mipmap.cardold);
                        cardInfo.canclick = false;
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                    }
                }
            }

        } else if (cardInfo.serviceId != null && !cardInfo.serviceId.equals(incrementerviceId) && !CommonTools.isEmpty(cardInfo.serviceId)) {   //针对其他服务卡
            cardInfo.canclick = false;
            if (cardInfo.cardType.equals("0")) {  //针对所有通兑卡
                if (cardInfo.status.equals("0")) {
                    holder.iv_state.setVisibility(View.INVISIBLE);
                    // The hint is made visible here without setting its image.
                    holder.iv_statenow.setVisibility(View.VISIBLE);
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardallnotcan);
                } else if (cardInfo.status.equals("1")) {
                    holder.iv_state.setVisibility(View.VISIBLE);
                    holder.iv_statenow.setVisibility(View.GONE);
                    holder.iv_state.setImageResource(R.mipmap.cardused);
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                } else if (cardInfo.status.equals("2")) {
                    holder.iv_state.setVisibility(View.VISIBLE);
                    holder.iv_statenow.setVisibility(View.GONE);
                    holder.iv_state.setImageResource(R.mipmap.cardold);
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                }
            } else {
                //针对其他服务卡
                if (cardInfo.status.equals("0")) {
                    holder.iv_state.setVisibility(View.INVISIBLE);
                    holder.iv_statenow.setVisibility(View.VISIBLE);
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardnotonline);
                } else if (cardInfo.status.equals("1")) {
                    holder.iv_state.setVisibility(View.VISIBLE);
                    holder.iv_statenow.setVisibility(View.GONE);
                    holder.iv_state.setImageResource(R.mipmap.cardused);
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                } else if (cardInfo.status.equals("2")) {
                    holder.iv_state.setVisibility(View.VISIBLE);
                    holder.iv_statenow.setVisibility(View.GONE);
                    holder.iv_state.setImageResource(R.mipmap.cardold);
                    holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                }
            }

        } else if ("".equals(cardInfo.serviceId) || cardInfo.serviceId == null) {  //针对默认无需业务id的卡
            if (cardInfo.status.equals("0")) {
                holder.iv_state.setVisibility(View.INVISIBLE);
                holder.iv_statenow.setVisibility(View.GONE);
                cardInfo.canclick = true;
                holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardallcan);
                // Threshold and payment compare as floats. With conditions "50" and money "30", 50
                // > 30, so the card is greyed out and not pickable. With money "50" the values are
                // equal and the card stays pickable. Both strings must parse as numbers.
                if (!CommonTools.isEmpty(cardInfo.conditions)) {  //使用门槛高于支付金额时不可用
                    if (Float.parseFloat(cardInfo.conditions) > Float.parseFloat(money)) {
                        cardInfo.canclick = false;
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardallnotcan);
                        holder.iv_statenow.setVisibility(View.VISIBLE);
                    }
                }
            } else if (cardInfo.status.equals("1")) {
                holder.iv_state.setVisibility(View.VISIBLE);
                holder.iv_statenow.setVisibility(View.GONE);
                holder.iv_state.setImageResource(R.mipmap.cardused);
                cardInfo.canclick = false;
                holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
            } else if (cardInfo.status.equals("2")) {
                holder.iv_state.setVisibility(View.VISIBLE);
                holder.iv_statenow.setVisibility(View.GONE);
                holder.iv_state.setImageResource(R.mipmap.cardold);
                cardInfo.canclick = false;
                holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
            }
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Caches one row's child views so each is looked up only when the row is first inflated.
     */
    class MyCardHolder {
        RelativeLayout rl_left;
        RelativeLayout rl_right;
        ImageView iv_state;
        TextView tv_valuemoney;
        TextView tv_school;
        TextView tv_servicename;
        TextView tv_usetime;
        TextView tv_uselimit;
        ImageView iv_choose;
        RelativeLayout rl_mycarditem;
        ImageView iv_statenow;
    }
}
