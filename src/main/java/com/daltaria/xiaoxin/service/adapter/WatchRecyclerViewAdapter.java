/*
 * Displays one image per path string in an array and reports taps through an optional callback.
 * The item count is the array length. Each bound row either loads its image from the base URL at
 * 200 by 200 or shows a placeholder.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ImageSize;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

public class WatchRecyclerViewAdapter extends RecyclerView.Adapter<WatchRecyclerViewAdapter.Holder>{
    private int index=0;
    private String[] watchList;
    private Context mContext;

    public WatchRecyclerViewAdapter(Context context,String[] watchList) {
        this.watchList = watchList;
        this.mContext = context;
    }

    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(mContext, R.layout.layout_watch_img,null));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // The click listener is attached only if the callback was set before this row was bound;
        // setting it later affects only rows bound afterwards.
        if (mOnItemClickLitener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read from the holder at click time rather than from the
                    // captured parameter, so it reflects the row's current layout position.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
        // Only element 0 is checked: when it is empty every row shows the placeholder, even if
        // later paths are present; otherwise each row loads its own path.
        if(CommonTools.isEmpty(watchList[0])){
            holder.image.setImageResource(R.mipmap.falseimg);
        }else{
            LoadingImgUtil.displayImageWithImageSize(Global.baseURL+watchList[position],holder.image,new ImageSize(200, 200),null,false);

        }
    }

    @Override
    public int getItemCount() {
        return watchList.length;
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        public Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
