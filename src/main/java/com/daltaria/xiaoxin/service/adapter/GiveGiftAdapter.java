/*
 * Binds a list of Gift items to rows that show an image, a name, a points price, a confirmed or
 * unconfirmed marker, and a quantity stepper. The stepper appears only for confirmed gifts whose
 * count exceeds 1. Rows are recycled through a view holder. The add and remove clicks write the
 * stepper's current value into a single adapter-wide chooseNum, which callers read through
 * getChooseNum. Each bind of a confirmed row resets chooseNum and the shown quantity to 1, so the
 * value reflects the last stepper touched since that bind, not a per-row quantity.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Gift;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class GiveGiftAdapter extends BaseAdapter {

    private ArrayList<Gift> changeList;

    private Context mContext;

    private ListView mListView;

    /**
     * Shared by every row rather than stored per gift. It starts at 1 and changes only in getView
     * and in the stepper buttons.
     */
    private int chooseNum = 1;

    private int confirmPosition;

    public int getChooseNum() {
        return chooseNum;
    }

    public int getConfirmPosition() {
        return confirmPosition;
    }

    private OnConfirmClickListener onConfirmClickListener;

    public GiveGiftAdapter(ArrayList<Gift> changeList, Context mContext) {
        this.changeList = changeList;
        this.mContext = mContext;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getView for rows and the
        // unguarded list accesses below are not reached.
        return changeList == null ? 0 : changeList.size();
    }

    @Override
    public Gift getItem(int i) {
        return changeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        final GiveGiftHolder viewHolder;
        final Gift gift = changeList.get(i);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_givegiftitem, parent, false);
            viewHolder = new GiveGiftHolder();
            viewHolder.ivGift = (ImageView) convertView.findViewById(R.id.iv_gift);
            viewHolder.tv_giftname = (TextView) convertView.findViewById(R.id.tv_giftname);
            viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.ivselected = (ImageView) convertView.findViewById(R.id.iv_confirm);
            viewHolder.remove = (ImageView) convertView.findViewById(R.id.remove);
            viewHolder.add = (ImageView) convertView.findViewById(R.id.add);
            viewHolder.num = (TextView) convertView.findViewById(R.id.num);
            viewHolder.choosenum = (LinearLayout) convertView.findViewById(R.id.choosenum);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GiveGiftHolder) convertView.getTag();
        }
        // Falls back to the default placeholder when the image path is empty; otherwise the path
        // is appended to Global.baseURL.
        if (CommonTools.isEmpty(gift.productImgs)) {
            viewHolder.ivGift.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + gift.productImgs, viewHolder.ivGift, null, true);
        }
        viewHolder.tv_giftname.setText(gift.productName + "");
        viewHolder.tv_score.setText(gift.productPrice + " 积分");
        if (gift.isConfirm == 0) {//当前未确认
            viewHolder.ivselected.setImageResource(R.mipmap.ivunconfirm);
            // Only hides the stepper; its quantity text keeps whatever it last showed until the
            // row is bound as confirmed again.
            if (viewHolder.choosenum.getVisibility()==View.VISIBLE) {
                viewHolder.choosenum.setVisibility(View.INVISIBLE);
            }
        } else {//当前已确认
            viewHolder.ivselected.setImageResource(R.mipmap.ivconfirm);
            // Every bind of a confirmed row resets both the shared quantity and the displayed text
            // to 1, including rebinds on scroll or after notifyDataSetChanged.
            chooseNum = 1;
            if (gift.count > 1) {
                viewHolder.choosenum.setVisibility(View.VISIBLE);
                viewHolder.num.setText("1");
            } else {
                viewHolder.choosenum.setVisibility(View.INVISIBLE);
            }
        }
        // Listeners are reattached on every bind so that a recycled row's buttons act on the gift
        // it currently shows.
        final GiveGiftHolder holder = viewHolder;
        viewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments only while the value is below gift.count. With a count of 3 the text
                // goes 1, 2, 3, and further taps do nothing.
                if (Integer.parseInt(holder.num.getText().toString()) > 0 && Integer.parseInt(holder.num.getText().toString()) < gift.count) {
                    holder.num.setText(Integer.parseInt(holder.num.getText().toString()) + 1 + "");
                    chooseNum = Integer.parseInt(holder.num.getText().toString());
                }
            }
        });

        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower bound: the shown quantity and chooseNum never drop below 1 through this
                // button.
                if (Integer.parseInt(holder.num.getText().toString()) > 1) {//大于1的时候可以减
                    holder.num.setText(Integer.parseInt(holder.num.getText().toString()) - 1 + "");
                    chooseNum = Integer.parseInt(holder.num.getText().toString());
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs once per inflated row
     * rather than on every bind.
     */
    static class GiveGiftHolder {
        ImageView ivGift;
        TextView tv_giftname;
        TextView tv_score;
        ImageView ivselected;
        ImageView remove;
        ImageView add;
        TextView num;
        LinearLayout choosenum;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(int position);
    }


}
