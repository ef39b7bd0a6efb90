/*
 * Lists Gift records for screens named by the fragment string passed to the constructor:
 * MyGiveFragment, MyExchangeFragment or MyReceiveFragment. Each row shows image, product name,
 * total price, count and date. Outside MyGiveFragment, the action area ll1 shows either a disabled
 * status button or give and exchange buttons. These buttons call onGiveListener or
 * onExchangeListener with the row position, so both listeners must be set before the buttons are
 * tapped. An isOwner of "1" always hides the action area.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class MyGiftAdapter extends BaseAdapter {

    private ArrayList<Gift> list = new ArrayList<Gift>();
    private Context mContext;
    private onGiveListener onGiveListener;
    private onExchangeListener onExchangeListener;
    /**
     * Both default to an empty string. The three-argument constructor therefore never triggers the
     * isOwner rule.
     */
    private String whichFragment = "", isOwner = "";

    public MyGiftAdapter(ArrayList<Gift> list, Context mContext, String fragment) {
        this.list = list;
        this.mContext = mContext;
        this.whichFragment = fragment;
    }

    public MyGiftAdapter(ArrayList<Gift> list, Context mContext, String fragment, String isOwner) {
        this.list = list;
        this.mContext = mContext;
        this.whichFragment = fragment;
        this.isOwner = isOwner;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Gift getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Gift model = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_mygift_item, null);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.exchange = (Button) convertView.findViewById(R.id.exchange);
            holder.give = (Button) convertView.findViewById(R.id.give);
            holder.hasgive = (Button) convertView.findViewById(R.id.hasgive);
            holder.icon = (RectImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A placeholder image is shown when CommonTools.isEmpty reports the image path as empty;
        // otherwise the path is appended to Global.baseURL.
        if (CommonTools.isEmpty(model.productImgs)) {
            holder.icon.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + model.productImgs, holder.icon, null, false);
        }
        holder.desc.setText(model.productName);
        // The total is unit price times count, turned into text by concatenation. A price of 20
        // and a count of 3 show 60.
        holder.score.setText(model.productPrice * model.count + "");
        holder.tv.setText(mContext.getResources().getString(R.string.ebill));
        holder.count.setText("数量：" + model.count);
        holder.count.setVisibility(View.VISIBLE);
        // createTime must have at least 10 characters. For a yyyy-MM-dd value this keeps the date
        // part.
        holder.time.setText(model.createTime.substring(0, 10));
        // whichFragment must not be null, since equals is called on it.
        if (whichFragment.equals("MyGiveFragment")) {
            holder.hasgive.setVisibility(View.GONE);
            holder.give.setVisibility(View.GONE);
            holder.exchange.setVisibility(View.GONE);
            holder.ll1.setVisibility(View.GONE);
            holder.name.setText("赠予人：" + model.accessUserName);
            holder.name.setVisibility(View.VISIBLE);
        } else {
            if (whichFragment.equals("MyExchangeFragment")) {
                holder.name.setVisibility(View.GONE);
            } else if (whichFragment.equals("MyReceiveFragment")) {
                holder.name.setText("赠送人：" + model.sendUserName);
                holder.name.setVisibility(View.VISIBLE);
            }

            // Status 1 shows "已兑换" and status 2 shows "已赠送". Either way the button is disabled and
            // the give and exchange actions are hidden.
            if (model.status == 1 || model.status == 2) {
                holder.hasgive.setText(model.status == 1 ? "已兑换" : "已赠送");
                holder.hasgive.setEnabled(false);
                holder.hasgive.setVisibility(View.VISIBLE);
                holder.give.setVisibility(View.GONE);
                holder.exchange.setVisibility(View.GONE);
            } else {
                // The button is re-enabled because a recycled row may have been disabled by the
                // status branch.
                holder.hasgive.setEnabled(true);
                holder.hasgive.setVisibility(View.GONE);
                // Only the exact value "Y" shows the button. isGive and isSell must not be null.
                if (model.isGive.equals("Y")) {
                    holder.give.setVisibility(View.VISIBLE);
                    // The listener is set again on each bind so the captured position belongs to
                    // the current row.
                    holder.give.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onGiveListener.give(position);
                        }
                    });
                } else {
                    holder.give.setVisibility(View.GONE);
                }
                if (model.isSell.equals("Y")) {
                    holder.exchange.setVisibility(View.VISIBLE);
                    holder.exchange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onExchangeListener.exchange(position);
                        }
                    });
                } else {
                    holder.exchange.setVisibility(View.GONE);
                }
            }
            // This check reads the visibilities set just above, so it must stay after them. The
            // action area is hidden only when all three buttons are gone.
            if (holder.give.getVisibility() == View.GONE && holder.exchange.getVisibility() == View.GONE && holder.hasgive.getVisibility() == View.GONE) {
                holder.ll1.setVisibility(View.GONE);
            } else {
                holder.ll1.setVisibility(View.VISIBLE);
            }
            // Runs last, so it overrides the visibility decision made just before.
            if (isOwner.equals("1")) {

                holder.ll1.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public void setOnExchangeListener(onExchangeListener onExchangeListener) {
        this.onExchangeListener = onExchangeListener;
    }

    public void setOnGiveListener(onGiveListener onGiveListener) {
        this.onGiveListener = onGiveListener;
    }

    public interface onGiveListener {
        public void give(int position);
    }

    public interface onExchangeListener {
        public void exchange(int position);
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        TextView count;
        TextView tv;
        TextView time;
        TextView score;
        Button give;
        Button exchange;
        Button hasgive;
        LinearLayout ll1;
    }


}
