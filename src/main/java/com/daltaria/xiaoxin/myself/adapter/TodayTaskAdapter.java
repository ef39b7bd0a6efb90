/*
 * Renders a list of Score entries as daily-task rows, each with an icon chosen by type, a point
 * label and a task button whose look depends on whether the task is done. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, then rebinds every shown field from the Score
 * at that position. A tap on a row's button is passed to the listener given through
 * setmOndoTaskListener, which must be set before any button is tapped.
 */
package com.daltaria.xiaoxin.myself.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Score;

import java.util.ArrayList;

/**
 * Function:每日任务适配器
 */
public class TodayTaskAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; getCount and getItem read it directly on each call.
     */
    private ArrayList<Score> list;

    public TodayTaskAdapter(Context context, ArrayList<Score> list) {
        this.mContext = context;
        this.list = list;

    }

    /**
     * Called from each row's button click with no null check.
     */
    private OndoTaskListener mOndoTaskListener;

    public void setmOndoTaskListener(OndoTaskListener mOndoTaskListener) {
        this.mOndoTaskListener = mOndoTaskListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Score getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final Score score = getItem(i);
        // New rows inflate the layout and cache their child views once. Recycled rows take the
        // cached holder from the tag, so the code below must reset every field it touches.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_todaytask, null);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.score = (TextView) view.findViewById(R.id.score);
            viewHolder.type = (TextView) view.findViewById(R.id.type);
            viewHolder.dotask = (LinearLayout) view.findViewById(R.id.ll_dotask);
            viewHolder.task = (TextView) view.findViewById(R.id.task);
            viewHolder.iv_task = (ImageView) view.findViewById(R.id.iv_task);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.type.setText(score.ruleName + "");
        // Types 0 to 4 each pick an icon. Any other type keeps whatever icon the recycled row last
        // showed.
        if (score.type == 0) {
            viewHolder.img.setImageResource(R.mipmap.mall_qiandaotwo);
            viewHolder.score.setText("+" + score.point + mContext.getString(R.string.ebill));
        } else if (score.type == 1) {
            viewHolder.img.setImageResource(R.mipmap.mall_fazuoyetwo);
            viewHolder.score.setText("+" + score.point + mContext.getString(R.string.ebill));
        } else if (score.type == 2) {
            viewHolder.img.setImageResource(R.mipmap.mall_fatongzhitwo);
            viewHolder.score.setText("+" + score.point + mContext.getString(R.string.ebill));
        } else if (score.type == 3) {
            viewHolder.img.setImageResource(R.mipmap.mall_fadongtaitwo);
            viewHolder.score.setText("+" + score.point + mContext.getString(R.string.ebill));
        } else if (score.type == 4) {
            viewHolder.img.setImageResource(R.mipmap.mall_fatongzhitwo);
            viewHolder.score.setText("+" + score.point + mContext.getString(R.string.ebill));
        }
        // Runs for every row and replaces the score text set above. Positive points get a plus
        // sign and the unit string. Zero shows that today's allotment is used up. Negative values
        // show as they are, so -5 becomes "-5".
        if (score.point > 0) {
            viewHolder.score.setText("+" + score.point + mContext.getString(R.string.ebill));
        } else if (score.point == 0) {
            viewHolder.score.setText("今日" + mContext.getString(R.string.ebill) + "已送完");
        } else {
            viewHolder.score.setText(score.point + "");
        }
        // Both branches set the text, colour, background and arrow visibility, so a recycled row
        // never keeps the other state.
        if (score.exist){
            viewHolder.task.setText("已完成");
            viewHolder.task.setTextColor(mContext.getResources().getColor(R.color.classnamecolor));
            viewHolder.dotask.setBackgroundResource(R.mipmap.todaytaskdone_bg);
            viewHolder.iv_task.setVisibility(View.GONE);
        }else{
            viewHolder.task.setText("做任务");
            viewHolder.task.setTextColor(mContext.getResources().getColor(R.color.dotask));
            viewHolder.dotask.setBackgroundResource(R.mipmap.todaytask_bg);
            viewHolder.iv_task.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on each bind. The final Score captured here makes the click
        // report this position's item, not the one the view held before it was recycled.
        viewHolder.dotask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOndoTaskListener.ondoTask(score);
            }
        });
        return view;
    }

    public interface OndoTaskListener {
        void ondoTask(Score score);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        ImageView img;
        TextView type, score, task;
        LinearLayout dotask;
        ImageView iv_task;
    }
}
