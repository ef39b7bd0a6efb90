package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.BankCard;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 银行卡管理的列表：银行图标、银行名和卡号（银行卡只显示尾号，支付宝显示账号）。
 */
public class MyBankCardListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BankCard> listdata;

    public MyBankCardListAdapter(ArrayList<BankCard> list, Context context) {
        this.context = context;
        listdata = list;
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public BankCard getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCard data = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_my_bankcard_item, parent, false);
            holder = new ViewHolder();
            holder.bankcard_imageview = (ImageView) convertView.findViewById(R.id.bankcard_imageview);
            holder.bankcard_title = (TextView) convertView.findViewById(R.id.bankcard_title);
            holder.bankcard_number = (TextView) convertView.findViewById(R.id.bankcard_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder is set explicitly, so a recycled row never keeps another bank's icon.
        if (CommonTools.isEmpty(data.bankImg)) {
            holder.bankcard_imageview.setImageResource(R.mipmap.falseimg);
        } else {
            // bankImg is loaded as given, with no base URL added.
            LoadingImgUtil.loadimg(data.bankImg, holder.bankcard_imageview, null, false);
        }
        holder.bankcard_title.setText(data.bankName);
        // A name containing "支付宝" shows the whole account. Any other card shows only its last four
        // characters, e.g. "12345678" becomes 尾号5678.
        if (data.bankName.contains("支付宝")) {
            holder.bankcard_number.setText("账号" + data.cardNo);
        } else {
            holder.bankcard_number.setText("尾号" + data.cardNo.substring(data.cardNo.length() - 4));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView bankcard_imageview;
        TextView bankcard_title;
        TextView bankcard_number;
    }
}
