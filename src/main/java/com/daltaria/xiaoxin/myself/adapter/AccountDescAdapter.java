/*
 * Binds a list of AccountDetail entries to rows of layout_account_detail. getView reuses rows
 * through a ViewHolder stored as the view tag, then fills one of two mirrored layouts chosen by
 * the sign of the amount. setContent builds the row sentence from the entry type and passes it to
 * SpannableStringUtil.getContent to produce the text that is shown. The list is kept by reference,
 * so changes the caller makes to it appear only after notifyDataSetChanged.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.AccountDetail;
import com.daltaria.xiaoxin.util.SpannableStringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AccountDescAdapter extends BaseAdapter {

    private ArrayList<AccountDetail> list = new ArrayList<AccountDetail>();
    private Context mContext;

    public AccountDescAdapter(ArrayList<AccountDetail> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public AccountDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Lookups happen only for a freshly inflated row; a recycled row brings its cached views
        // back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_account_detail, null);
            holder.layout_clock = (LinearLayout) convertView.findViewById(R.id.layout_clock);
            holder.layout_red = (RelativeLayout) convertView.findViewById(R.id.layout_red);
            holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
            holder.layout_green = (RelativeLayout) convertView.findViewById(R.id.layout_green);
            holder.layout_content2 = (LinearLayout) convertView.findViewById(R.id.layout_content2);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_dot = (TextView) convertView.findViewById(R.id.tv_dot);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
            holder.tv_dot2 = (TextView) convertView.findViewById(R.id.tv_dot2);
            holder.tv_content2 = (TextView) convertView.findViewById(R.id.tv_content2);
            holder.img_line = (ImageView) convertView.findViewById(R.id.img_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AccountDetail model = list.get(position);

        // Zero counts as a positive entry. Both branches set all four visibilities because a
        // recycled row may come from the other branch.
        if (model.money >= 0) {
            holder.layout_red.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.VISIBLE);
            holder.layout_green.setVisibility(View.GONE);
            holder.layout_content2.setVisibility(View.GONE);
            // The pattern always gives two decimals, for example 12.5 becomes "12.50".
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            setContent(model.type, model.typeName, decimalFormat.format(model.money), holder.tv_content);
            // createTime must have at least 16 characters or substring throws. For a yyyy-MM-dd
            // HH:mm:ss value, characters 2 to 10 give yy-MM-dd and 11 to 16 give HH:mm.
            holder.tv_time.setText(model.createTime.substring(2, 10));
            holder.tv_dot.setText(model.createTime.substring(11, 16));
        } else {
            holder.layout_red.setVisibility(View.GONE);
            holder.layout_content.setVisibility(View.GONE);
            holder.layout_green.setVisibility(View.VISIBLE);
            holder.layout_content2.setVisibility(View.VISIBLE);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // The minus sign is swapped for a space, since the layout side already marks the
            // direction: -3.5 formats to "-3.50" and is shown as " 3.50".
            setContent(model.type, model.typeName, decimalFormat.format(model.money).replace("-", " "), holder.tv_content2);
            holder.tv_time2.setText(model.createTime.substring(2, 10));
            holder.tv_dot2.setText(model.createTime.substring(11, 16));
        }
        // The last row hides the connecting line. Other rows set it visible again, because a
        // recycled row may have been the last one before.
        if (position == list.size() - 1) {
            holder.img_line.setVisibility(View.GONE);
        } else {
            holder.img_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * The type picks the sentence template. typeName is passed as the second argument only for
     * types 40004, 40005 and 40007; the other types pass an empty string. The money text and the
     * full sentence are always passed.
     */
    public void setContent(int type, String typeName, String money, TextView content) {
        String str_content = "";
        if (type == 40004 || type == 40005) {
            str_content = "购买" + typeName + "获得" + money + "元的现金红包";
            content.setText(SpannableStringUtil.getContent(mContext, typeName, money, str_content));
        } else if (type == 40006) {
            str_content = "打开" + money + "元的现金红包";
            content.setText(SpannableStringUtil.getContent(mContext, "", money, str_content));
        } else if (type == 40007) {
            str_content = typeName + "返现，" + money + "元";
            content.setText(SpannableStringUtil.getContent(mContext, typeName, money, str_content));
        } else {
            str_content = typeName + money + "元";
            content.setText(SpannableStringUtil.getContent(mContext, "", money, str_content));
        }
    }

    /**
     * Holds the views looked up once per inflated row, so rebinding skips findViewById.
     */
    class ViewHolder {
        LinearLayout layout_clock;
        LinearLayout layout_content;
        RelativeLayout layout_red;
        LinearLayout layout_content2;
        RelativeLayout layout_green;

        TextView tv_time;
        TextView tv_dot;
        TextView tv_content;
        TextView tv_time2;
        TextView tv_dot2;
        TextView tv_content2;
        ImageView img_line;
    }

}
