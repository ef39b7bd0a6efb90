/*
 * Binds a list of children to RecyclerView cards. Each card shows the class name (or the school
 * name for the public-area class), the child's name, a randomly coloured avatar and a watch marker
 * driven by ischecked. The random avatar is stored on the Child, so rebinding keeps the same
 * picture. Clicks go to an optional listener with the holder's current layout position.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Child;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.List;
import java.util.Random;

public class BabyRecyclerViewAdapter extends RecyclerView.Adapter<BabyRecyclerViewAdapter.Holder> {

    private Context mContext;
    private List<Child> childList;
    private String[] watchList;
    private OnItemClickLitener mOnItemClickLitener;
    private int index = 0;
    /**
     * Eight avatar images; random.nextInt(images.length) picks an index from 0 to 7.
     */
    private int[] images = {
            R.mipmap.babyblue,
            R.mipmap.babybluetwo,
            R.mipmap.babybrown,
            R.mipmap.babygreen,
            R.mipmap.babypink,
            R.mipmap.babypurple,
            R.mipmap.babyred,
            R.mipmap.babyyellow
    };
    private Random random = new Random();
    private boolean hasShow;

    /**
     * Leaves childList null, and getItemCount then reports 0.
     */
    public BabyRecyclerViewAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public BabyRecyclerViewAdapter(Context context, List<Child> childs) {
        mContext = context;
        childList = childs;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new Holder(View.inflate(mContext, R.layout.layout_babyinfoitem, null));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Only binds made after setOnItemClickLitener get a listener. The position is read at
        // click time through getLayoutPosition, not captured from the bind argument.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }

        if (childList != null && childList.size() != 0) {
            //  班级名称
            if (childList.get(position).getClassName().equals("公共区域")){
                holder.classname.setText(childList.get(position).getSchoolName());
            }else{
                holder.classname.setText(childList.get(position).getClassName());
            }
            // 姓名判空（公共区域）
            if (CommonTools.isEmpty(childList.get(position).getName())) {
                // With an empty name, a public area shows "公共区域" as the name and the school under
                // it. Any other class blanks both texts and shows the class name in tv_public
                // instead.
                if(childList.get(position).getClassName().equals("公共区域")) {
                    holder.tv_public.setVisibility(View.INVISIBLE);
                    holder.babyname.setText("公共区域");
                    holder.classname.setText(childList.get(position).getSchoolName());
                }else {
                    holder.babyname.setText("");
                    holder.classname.setText("");
                    holder.tv_public.setVisibility(View.VISIBLE);
                    holder.tv_public.setText(childList.get(position).getClassName());
                }
            } else {
                holder.tv_public.setVisibility(View.INVISIBLE);
                if (childList.get(position).getName().contains("&")){
                    holder.babyname.setText(childList.get(position).getName());
                }else{
                    holder.babyname.setText(childList.get(position).getName());
                }
            }
            // 图片随机
            if (childList.get(position).getResImg() == 0) {
                // A resImg of 0 means no image has been chosen yet. For example, if nextInt
                // returns 3, babygreen is shown and saved on the Child, so later binds take the
                // else branch and reuse it.
                int i = random.nextInt(images.length);
                holder.image.setImageResource(images[i]);
                childList.get(position).setResImg(images[i]);
            } else
                holder.image.setImageResource(childList.get(position).getResImg());

            // An ischecked of "0" hides the watch icon and shows iv_clickchange. Any other value
            // does the reverse.
            if (childList.get(position).getIschecked().equals("0")) {
                holder.iswatch.setVisibility(View.GONE);
                holder.iv_clickchange.setVisibility(View.VISIBLE);
            } else {
                holder.iswatch.setVisibility(View.VISIBLE);
                holder.iv_clickchange.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 for a null or empty list, so onBindViewHolder is never asked for a row in that
        // case.
        return childList == null || childList.size() == 0 ? 0 : childList.size();
    }

    /**
     * Looks up the card's child views once, when the holder is created.
     */
    public class Holder extends RecyclerView.ViewHolder {
        RectImageView image;
        TextView babyname;
        TextView classname;
        ImageView iswatch;
        ImageView iv_clickchange;
        TextView tv_public;

        public Holder(View itemView) {
            super(itemView);
            image = (RectImageView) itemView.findViewById(R.id.image_heard);
            babyname = (TextView) itemView.findViewById(R.id.tv_babyname);
            classname = (TextView) itemView.findViewById(R.id.tv_classname);
            iswatch = (ImageView) itemView.findViewById(R.id.iv_iswatch);
            iv_clickchange = (ImageView) itemView.findViewById(R.id.iv_clickchange);
            tv_public = (TextView) itemView.findViewById(R.id.tv_public);
        }
    }

    /**
     * Receives the clicked item view and its layout position at the time of the click.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
