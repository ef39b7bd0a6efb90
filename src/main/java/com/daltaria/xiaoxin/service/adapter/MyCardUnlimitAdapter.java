/*
 * Binds CardInfo entries to the same card row layout as the card picker, but only for display. The
 * selection tick is always hidden, and every card with status 0, 1 or 2 has canclick set to false.
 * The background depends only on cardType and status, with no service, school or amount checks.
 * Rows are reused through a holder kept in each view's tag.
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

//通兑卡ListView
public class MyCardUnlimitAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The caller's list; getView writes canclick back into its entries.
     */
    private ArrayList<CardInfo> cardInfos;
    private Context mContext;

    public MyCardUnlimitAdapter(Context mContext, ArrayList<CardInfo> cardInfos) {
        this.mContext = mContext;
        this.cardInfos = cardInfos;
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
        // Fetched before the recycle check because all later steps read it.
        CardInfo cardInfo = cardInfos.get(position);
        // Inflates the layout only when there is no row to reuse and stores the looked-up views as
        // the tag. Later binds of that row read them back without searching again.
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

        // cardMoney must parse as a float; the cast truncates, so "8.9" shows as "8".
        float cardmoney = Float.parseFloat(cardInfo.cardMoney);
        String showmoney = (int) cardmoney + "";
        holder.tv_valuemoney.setText(showmoney);
        holder.tv_school.setText(cardInfo.schoolName);
        holder.tv_servicename.setText(cardInfo.serviceName);
        holder.tv_usetime.setText(cardInfo.usefulLife);
        // A String switch calls equals on status, so a null status throws. A value other than 0, 1
        // or 2 leaves the stamp as the reused row had it.
        switch (cardInfo.status){
            case "0":
                holder.iv_state.setVisibility(View.INVISIBLE);
                break;
            case "1":
                holder.iv_state.setVisibility(View.VISIBLE);
                holder.iv_state.setImageResource(R.mipmap.cardused);
                break;
            case "2":
                holder.iv_state.setVisibility(View.VISIBLE);
                holder.iv_state.setImageResource(R.mipmap.cardold);
                break;
        }

        // Amounts of three or more digits use 30sp and shorter ones 46sp, e.g. "100" versus "99".
        if (showmoney.length() > 2) {
            holder.tv_valuemoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
        } else {
            holder.tv_valuemoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46.0f);
        }
        // Names over five characters use 20sp, others 25sp; serviceName must be non-null.
        if (cardInfo.serviceName.length() > 5) {
            holder.tv_servicename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        } else {
            holder.tv_servicename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
        }
        // An empty conditions is shown as the no-threshold label.
        if (CommonTools.isEmpty(cardInfo.conditions)) {
            holder.tv_uselimit.setText("无门槛限制");
        } else {
            holder.tv_uselimit.setText(cardInfo.conditions);
        }
            // Hidden for every row, since nothing in this list can be selected.
            holder.iv_choose.setVisibility(View.INVISIBLE);


            // General exchange cards: unused ones get the usable background, yet canclick is still
            // false.
            if (cardInfo.cardType.equals("0")) {  //针对所有通兑卡
                switch (cardInfo.status){
                    case "1":
                        holder.iv_state.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.iv_state.setImageResource(R.mipmap.cardused);
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                        cardInfo.canclick = false;
                        break;
                    case "2":
                        holder.iv_state.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.iv_state.setImageResource(R.mipmap.cardold);
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                        cardInfo.canclick = false;
                        break;
                    case "0":
                        holder.iv_state.setVisibility(View.INVISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        cardInfo.canclick = false;
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardallcan);
                        break;
                }
            } else {
                //针对所有服务卡
                switch (cardInfo.status){
                    case "0":
                        holder.iv_state.setVisibility(View.INVISIBLE);
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardonline);
                        holder.iv_statenow.setVisibility(View.GONE);
                        cardInfo.canclick = false;
                        break;
                    case "1":
                        holder.iv_state.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.iv_state.setImageResource(R.mipmap.cardused);
                        cardInfo.canclick = false;
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                        break;
                    case "2":
                        holder.iv_state.setVisibility(View.VISIBLE);
                        holder.iv_statenow.setVisibility(View.GONE);
                        holder.iv_state.setImageResource(R.mipmap.cardold);
                        cardInfo.canclick = false;
                        holder.rl_mycarditem.setBackgroundResource(R.mipmap.cardusedbg);
                        break;
                }
            }


        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds one row's child views so rebinding a reused row needs no lookups.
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
