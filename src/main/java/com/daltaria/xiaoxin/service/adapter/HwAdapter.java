/*
 * Binds a list of Student rows for one homework assignment into a RecyclerView. The layout of each
 * row depends on the HomeworkInfo flags and on the complete flag given to the constructor.
 * onCreateViewHolder inflates one row layout that holds two alternative sections. onBindViewHolder
 * then shows either the picture section (linear_pic) or the text-only section (relation_noPic) and
 * fills it from the Student at that position. Reply taps are forwarded by adapter position to the
 * ClickReply callback set through SetClickReply, while viewing a reply and opening pictures start
 * activities directly with the row's data.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.model.Student;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.serviceschool.HwCheckReplyActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.RectImageView;

import java.util.ArrayList;

public class HwAdapter extends RecyclerView.Adapter<HwAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Student> list;
    /**
     * When false, every row takes the in-progress layout and onBindViewHolder attaches no click
     * listeners.
     */
    private boolean complete;
    private HomeworkInfo info;
    private int type = -1;
    /**
     * Screen width from CommonTools.getScreenWidth, read once; the picture section is set to a
     * third of it, so a 1080-pixel result gives 360-pixel-wide picture blocks.
     */
    private final int nineGridViewWidth;
    private String uid = "";
    /**
     * Ids of students the user is not offered a reply for; it stays null when the constructor
     * receives null, and the reply click checks for null before calling contains.
     */
    private ArrayList<String> studentIdList;

    public HwAdapter(Context context, ArrayList<Student> list, boolean complete, HomeworkInfo info, ArrayList<String> studentIdList) {
        this.context = context;
        this.list = list;
        this.complete = complete;
        this.info = info;
        uid = UserPreference.getInstance(context).getUid();
        if(studentIdList !=null){
            this.studentIdList = studentIdList;
        }
        nineGridViewWidth = CommonTools.getScreenWidth(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.allstudentitem, null));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Student student = list.get(position);
        if (complete) {
            // The two homework flags are compared as the strings "1" and "0", so they must be
            // non-null. Four flag pairs plus an empty isNeedTime pick the layout, and any other
            // combination leaves the holder's visibility as it was last bound.
            if (info.isNeedPic.equals("1") && info.isNeedTime.equals("1")) {
                holder.linear_pic.setVisibility(View.VISIBLE);
                holder.relation_noPic.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nineGridViewWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.linear_pic.setLayoutParams(layoutParams);
                holder.name.setText(student.studentName);
                if (!CommonTools.isEmpty(student.homeworkPic)) {
                    // homeworkPic is a semicolon-separated list of paths relative to
                    // Global.baseURL. Only the first path is loaded as the cover, and the count
                    // comes from picCount, so a picCount of 3 shows "+3".
                    String[] pics = student.homeworkPic.split(";");
                    LoadingImgUtil.loadimg(Global.baseURL + pics[0],holder.img,null,false);
                    holder.pic_num.setText("+" + student.picCount);
                } else {
                    // No pictures: the count reads "none", the cover is cleared so a recycled
                    // image does not linger, and neither reply button is offered.
                    holder.pic_num.setText("无");
                    holder.img.setImageDrawable(null);
                    holder.reply.setVisibility(View.GONE);
                    holder.check_reply.setVisibility(View.GONE);
                }
                // A finish time is shown with a clock icon to its left. setBounds uses the
                // drawable's own minimum size because setCompoundDrawables draws nothing for a
                // drawable without bounds.
                if (!CommonTools.isEmpty(student.finishTime)) {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_ntime);
                    holder.time.setText(student.finishTime + "完成");
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.time.setCompoundDrawablePadding(10);
                    holder.time.setCompoundDrawables(drawable, null, null, null);
                } else {
                    // Without a finish time, the time view instead shows an orange notice that the
                    // parent's app version is too low, pushed down by a 15dp top margin.
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMargins(0, CommonTools.dip2px(context, 15), 0, 0);
                    holder.time.setText("该家长使用的\ne学版本过低");
                    holder.time.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.time.setLayoutParams(layoutParams1);
                    holder.reply.setVisibility(View.GONE);
                    holder.check_reply.setVisibility(View.GONE);
                }
                // The reply buttons are decided only when both a finish time and pictures exist: a
                // non-empty comment shows check_reply, and otherwise reply is offered.
                if (!CommonTools.isEmpty(student.finishTime) && !CommonTools.isEmpty(student.homeworkPic)) {
                    if (!CommonTools.isEmpty(student.comment)) {
                        holder.reply.setVisibility(View.GONE);
                        holder.check_reply.setVisibility(View.VISIBLE);
                    } else {
                        holder.reply.setVisibility(View.VISIBLE);
                        holder.check_reply.setVisibility(View.GONE);
                    }
                }
            } else if (info.isNeedPic.equals("0") && info.isNeedTime.equals("1")) {
                holder.linear_pic.setVisibility(View.GONE);
                holder.relation_noPic.setVisibility(View.VISIBLE);
                holder.stName.setText(student.studentName);
                if (!CommonTools.isEmpty(student.finishTime)) {
                    Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_ntime);
                    holder.statue.setText(student.finishTime + "完成");
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.statue.setCompoundDrawablePadding(10);
                    holder.statue.setCompoundDrawables(drawable, null, null, null);
                } else {
                    holder.statue.setText("该家长使用的e学版本过低");
                }
            } else if (info.isNeedPic.equals("1") && info.isNeedTime.equals("0")) {
                holder.linear_pic.setVisibility(View.VISIBLE);
                holder.relation_noPic.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nineGridViewWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.linear_pic.setLayoutParams(layoutParams);
                holder.name.setText(student.studentName);
                if (!CommonTools.isEmpty(student.homeworkPic)) {
                    String[] pics = student.homeworkPic.split(";");
                    LoadingImgUtil.loadimg(Global.baseURL + pics[0],holder.img,null,false);
                    holder.pic_num.setText("+" + student.picCount);
                    holder.time.setVisibility(View.GONE);
                    if (!CommonTools.isEmpty(student.comment)) {
                        holder.reply.setVisibility(View.GONE);
                        holder.check_reply.setVisibility(View.VISIBLE);
                    } else {
                        holder.reply.setVisibility(View.VISIBLE);
                        holder.check_reply.setVisibility(View.GONE);
                    }
                } else {
                    holder.pic_num.setText("无");
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMargins(0, CommonTools.dip2px(context, 15), 0, 0);
                    holder.time.setText("该家长使用的\ne学版本过低");
                    holder.time.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.time.setLayoutParams(layoutParams1);
                    holder.reply.setVisibility(View.GONE);
                    holder.check_reply.setVisibility(View.GONE);
                }
            } else if (info.isNeedPic.equals("0") && info.isNeedTime.equals("0")) {
                holder.linear_pic.setVisibility(View.GONE);
                holder.relation_noPic.setVisibility(View.VISIBLE);
                holder.stName.setText(student.studentName);
                // createTime must be non-null and at least 16 characters long, or substring
                // throws; a value shaped like "yyyy-MM-dd HH:mm:ss" is cut to "yyyy-MM-dd HH:mm".
                holder.finish.setText(student.createTime.substring(0, 16).toString());
                holder.statue.setText("已完成");
            } else if (info.isNeedTime.equals("")) {
                holder.linear_pic.setVisibility(View.GONE);
                holder.relation_noPic.setVisibility(View.VISIBLE);
                holder.stName.setText(student.studentName);
                holder.finish.setText(student.createTime.substring(0, 16).toString());
                holder.statue.setText("已完成");
            }
            // Listeners are set again on every bind so they capture this row's student. The
            // position is read from the holder at click time, so it stays right after items move.
            // The ClickReply must already be set, and students listed in studentIdList get a toast
            // saying this is the user's own child instead.
            holder.reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(studentIdList == null || !studentIdList.contains(student.studentId)){
                        reply.reply(holder.getAdapterPosition());
                    }else {
                        CommonTools.showToast(context,"这是您的孩子");
                    }
                }
            });
            holder.check_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the whole HomeworkInfo and Student as Serializable extras under the
                    // keys "HomeworkInfo" and "student".
                    Intent intent = new Intent(context, HwCheckReplyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("HomeworkInfo", info);
                    bundle.putSerializable("student", student);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the photo viewer only when pictures exist, and hands it the full
                    // semicolon-separated string rather than just the cover path.
                    if (!CommonTools.isEmpty(student.homeworkPic)) {
                        Intent intent = new Intent(context, ClazzPhotoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", 0);
                        bundle.putInt("default", 1);
                        bundle.putString("pics", student.homeworkPic);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // Unfinished homework: only the name and an in-progress status are shown, and no click
            // listeners are set.
            holder.linear_pic.setVisibility(View.GONE);
            holder.relation_noPic.setVisibility(View.VISIBLE);
            holder.stName.setText(student.studentName);
            holder.statue.setText("正在进行中");
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds both alternative sections of the row; onBindViewHolder toggles which one is visible.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private final Button reply;
        private final RelativeLayout relation_noPic;
        private final TextView stName;
        private final TextView statue;
        private final TextView finish;
        private final LinearLayout linear_pic;
        private final RectImageView img;
        private final TextView pic_num;
        private final TextView name;
        private final TextView time;
        private final Button check_reply;

        public MyViewHolder(View itemView) {
            super(itemView);
            relation_noPic = (RelativeLayout) itemView.findViewById(R.id.nopic_relation);
            stName = (TextView) itemView.findViewById(R.id.studentname);
            statue = (TextView) itemView.findViewById(R.id.ok);
            finish = (TextView) itemView.findViewById(R.id.finishT);
            linear_pic = (LinearLayout) itemView.findViewById(R.id.linear_pic);
            img = (RectImageView) itemView.findViewById(R.id.img);
            pic_num = (TextView) itemView.findViewById(R.id.pic_num);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            check_reply = (Button) itemView.findViewById(R.id.check_reply);
            reply = (Button) itemView.findViewById(R.id.reply);
        }
    }

    /**
     * Registers the receiver of reply taps; call it before rows can be clicked, because the reply
     * listener invokes the field directly.
     */
    public void SetClickReply(ClickReply clickReply) {
        this.reply = clickReply;
    }

    private ClickReply reply;

    public interface ClickReply {
        /**
         * Receives the adapter position of the row whose reply button was tapped, which indexes
         * the list passed to the constructor.
         */
        public void reply(int positon);
    }
}
