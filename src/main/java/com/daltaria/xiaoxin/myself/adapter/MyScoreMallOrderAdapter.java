/*
 * Shows points-mall orders as ListView rows, each with product image, name, shipping state, price,
 * item count and order number. getView creates a row, or reuses a recycled one through the
 * ViewHolder kept in its tag, then fills it from the ProductOrder at that position. Tapping a
 * row's content area reports the row position to a ClickItemListener, if one has been set.
 * setContent is a separate helper that builds red-packet text from a type code. It is not called
 * from getView.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ProductOrder;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.SpannableStringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyScoreMallOrderAdapter extends BaseAdapter {

    private List<ProductOrder> list = new ArrayList<>();
    private Context mContext;
    private String replace1;
    private String substring1;
    private String substring2;
    private String replace;
    private String string1;

    /**
     * Keeps the caller's list itself rather than a copy, so the list must be non-null, and later
     * changes to it show after notifyDataSetChanged.
     */
    public MyScoreMallOrderAdapter(List<ProductOrder> list, Context mContex) {
        this.list = list;
        this.mContext = mContex;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProductOrder getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows reuse the cached
        // holder and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.score_mall_order_item, null);
            holder.iv_pic= (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_state= (TextView) convertView.findViewById(R.id.tv_state);
            holder.ll_content= (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_score= (TextView) convertView.findViewById(R.id.tv_score);
            holder.tv_number= (TextView) convertView.findViewById(R.id.tv_number);
            holder.tv_order_number= (TextView) convertView.findViewById(R.id.tv_order_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind because a recycled row would otherwise report the
        // position it was first bound to. The listener field is read at click time, so one set
        // after binding still works.
        holder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickItemListener!=null){
                    clickItemListener.click(position);
                }
            }
        });
        ProductOrder productOrder = list.get(position);
        // The image URL is Global.baseURL followed by the order's picture path.
        LoadingImgUtil.loadimg(Global.baseURL + productOrder.s_product_pic, holder.iv_pic, null, false);
        holder.tv_name.setText(productOrder.s_product_name);
        // Only status 2 shows as shipped ("已发货"). Every other value, including unknown codes,
        // shows as not shipped.
        if (productOrder.s_status==2){
            holder.tv_state.setText("已发货");
        }else{
            holder.tv_state.setText("未发货");
        }
        // Appending "" turns the price into a String, so setText treats it as text and not, for an
        // int value, as a resource id.
        holder.tv_score.setText(productOrder.s_price+"");
        // A count of 3 shows as "×3".
        holder.tv_number.setText("×"+productOrder.s_count);
        holder.tv_order_number.setText("订单号:"+productOrder.s_order_no);
        return convertView;
    }

    /**
     * 设置文字内容
     */
    public void setContent(int type, String typeName, String money, TextView tv_content) {
        // The template is chosen by type code: 40004 or 40005 is a purchase, 40006 is opening a
        // red packet, 40007 is a cashback, and anything else gives typeName+money+"元". For
        // example, type 40006 with money "5" gives "打开5元的现金红包". typeName is passed to
        // SpannableStringUtil.getContent only for 40004, 40005 and 40007, and an empty string
        // otherwise.
        String name = "";
        if (40004 == type || 40005 == type) {
            name = "购买" + typeName + "获得" + money + "元的现金红包";
            tv_content.setText(SpannableStringUtil.getContent(mContext, typeName, money, name));
        } else if (40006 == type) {
            name = "打开" + money + "元的现金红包";
            tv_content.setText(SpannableStringUtil.getContent(mContext, "", money, name));
        } else if (40007 == type) {
            name = typeName + "返现，" + money + "元";
            tv_content.setText(SpannableStringUtil.getContent(mContext, typeName, money, name));
        } else {
            name = typeName + money + "元";
            tv_content.setText(SpannableStringUtil.getContent(mContext, "", money, name));
        }
    }

    class ViewHolder {
        ImageView iv_pic;
        TextView tv_state;
        LinearLayout ll_content;
        TextView tv_name;
        TextView tv_score;
        TextView tv_number;
        TextView tv_order_number;
    }

    /**
     * Stays null until setClickItemListener is called. While it is null, row taps do nothing.
     */
    ClickItemListener clickItemListener;

    public void setClickItemListener(ClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
    }

    public interface ClickItemListener {
        void click(int index);
    }

}
