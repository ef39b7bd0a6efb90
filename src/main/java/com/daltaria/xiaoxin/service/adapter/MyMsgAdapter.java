/*
 * RecyclerView adapter for a message record list. It reports zero items, so no rows are created or
 * bound. Each holder would inflate one item layout without attaching it to the parent.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltaria.xiaoxin.R;

/**
 * 消息记录
 */
public class MyMsgAdapter extends RecyclerView.Adapter<MyMsgAdapter.MviewHolder> {
    @Override
    public MviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.mymsg_online_item,null);
        MviewHolder mviewHolder=new MviewHolder(view);
        return mviewHolder;
    }

    @Override
    public void onBindViewHolder(MviewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Wraps the item view only; it keeps no references to child views.
     */
    class MviewHolder extends RecyclerView.ViewHolder{
        public MviewHolder(View itemView) {
            super(itemView);
        }
    }
}
