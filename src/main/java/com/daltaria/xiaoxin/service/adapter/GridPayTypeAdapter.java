/*
 * Renders payment options from a list of PayModel. Each row shows the option's name and a selected
 * or unselected look driven by the model's selection string.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.PayModel;

import java.util.ArrayList;

public class GridPayTypeAdapter extends BaseAdapter {
    ArrayList<PayModel>paytypelenth;
    private Context mContext;
    private String openType="";
    public GridPayTypeAdapter(ArrayList<PayModel>payModels, Context context,String op){
        this.paytypelenth=payModels;
        this.mContext = context;
        this.openType=op;
    }

    @Override
    public int getCount() {
        return paytypelenth.size();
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
        PayTypeHolder holder;
        // Inflated rows keep their child views in a holder stored as the tag, so recycled rows
        // skip the lookups.
        if(convertView==null){
            holder=new PayTypeHolder();
            convertView=View.inflate(mContext, R.layout.layout_paytypeitem,null);
            holder.payName= (TextView) convertView.findViewById(R.id.tv_one);
            holder.payicon= (ImageView) convertView.findViewById(R.id.iv_selectedone);
            holder.switch_one= (RelativeLayout) convertView.findViewById(R.id.switch_one);
            convertView.setTag(holder);
        }else{
            holder= (PayTypeHolder) convertView.getTag();
        }

        holder.payName.setText(paytypelenth.get(position).getName());
        // The string "0" marks the selected state: pressed background with the check icon shown.
        // Any other value gives the raised background and hides the icon. getIsselected must not
        // return null, since equals is called on it.
        if(paytypelenth.get(position).getIsselected().equals("0")){
            holder.switch_one.setBackgroundResource(R.mipmap.vip_box_down);
            holder.payicon.setVisibility(View.VISIBLE);
        }else{
            // Both branches set the background and the icon together, so a recycled row never
            // keeps the previous option's look.
            holder.switch_one.setBackgroundResource(R.mipmap.vip_box_up);
            holder.payicon.setVisibility(View.INVISIBLE);

        }
        return convertView;
    }
    class PayTypeHolder{
        TextView payName;
        ImageView payicon;
        RelativeLayout switch_one;

    }
}
