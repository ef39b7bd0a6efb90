/*
 * Renders a mixed list of Teacher records as three kinds of row: a fixed recommendation banner, a
 * teacher card and an organization card. getItemViewType picks the kind from each record and
 * getView dispatches to the matching builder. getViewTypeCount lets the list recycle each kind
 * only into rows of that same kind. Both cards share one ViewHolder class, format the stored
 * distance the same way, and report taps through whichever listener interface was registered.
 * updateItemView refreshes the count labels of a card already on screen without rebinding it.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.RectImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NearbyEduTeacherListAdapter extends BaseAdapter {

    /**
     * View-type codes. They must stay between 0 and typeCount - 1, because the list uses them as
     * indexes into its recycling pools.
     */
    private final int RECOMMENDVIEW = 0x000;
    private final int TEACHERVIEW = 0x001;
    private final int ORGANIZATION = 0x002;
    private final int typeCount = 3;
    private onJiGouItemClickListener jListener;
    private onTeacherItemClickListener tListener;

    private Context context;
    private ArrayList<Teacher> teachers;
    private int currentYear = 0;

    public NearbyEduTeacherListAdapter(Context context, ArrayList<Teacher> teachers) {
        this.context = context;
        this.teachers = teachers;
        // The year is read once, at construction, and is used to turn teacher.years into a count
        // of teaching years.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Teacher getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        // Recommendation rows carry no data, so only convertView is passed to their builder.
        return type == RECOMMENDVIEW ? getRecommendView(convertView) : type == TEACHERVIEW ? getTeacherView(position, convertView) : getOrganization(position, convertView);
    }

    private View getOrganization(final int position, View convertView) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_nearbyedu_teachcer_item, null, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);//机构名称
            holder.years = (TextView) convertView.findViewById(R.id.years);//教师个数　、评价
            holder.subject = (TextView) convertView.findViewById(R.id.subject_or_address);//地理位置
            holder.authentication = (TextView) convertView.findViewById(R.id.authentication);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.jigou_distance = (TextView) convertView.findViewById(R.id.jigou_distance);
            holder.image = (RectImageView) convertView.findViewById(R.id.image);
            holder.main = convertView.findViewById(R.id.main);

            holder.hui_tv = (TextView) convertView.findViewById(R.id.hui_tv);
            holder.te_tv = (TextView) convertView.findViewById(R.id.te_tv);

            holder.hui_iv = (ImageView) convertView.findViewById(R.id.hui_iv);
            holder.te_iv = (ImageView) convertView.findViewById(R.id.te_iv);

            holder.erenzheng = (ImageView) convertView.findViewById(R.id.erenzheng);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The distance is parsed from text. Values of 1000 or more are shown in kilometres with
        // one decimal, so "2500" becomes "2.5km". Smaller values are truncated to whole metres, so
        // "850.7" becomes "850m". An empty or "null" value shows "0m".
        Teacher teacher = getItem(position);
        String dis_str;
        if (!TextUtils.isEmpty(teacher.distance) && !"null".equals(teacher.distance)) {
            Double distance = Double.parseDouble(teacher.distance);
            if (distance >= 1000) {
                distance = distance / 1000;
                DecimalFormat df = new DecimalFormat("#.0");
                dis_str = df.format(distance) + "km";
            } else {
                dis_str = (int) (distance + 0) + "m";
            }
        } else {
            dis_str = "0m";
        }
        holder.jigou_distance.setVisibility(View.VISIBLE);
        holder.jigou_distance.setText(dis_str);
        holder.jigou_distance.setTextColor(context.getResources().getColor(R.color.color_gray));
        // Teacher count and comment count share one label, separated by two tabs. updateItemView
        // rebuilds the same text when called with type 1.
        holder.years.setText(teacher.teacherCount + "位老师" +
                "\t\t" + teacher.commentCount + "评价");
        holder.subject.setText(CommonTools.isEmpty(teacher.address) ? "暂无位置信息" : teacher.address);
        if (CommonTools.isEmpty(teacher.img)) {
            holder.image.setImageResource(R.mipmap.falseimg);
        } else {
            LoadingImgUtil.loadimg(teacher.img, holder.image, null, false);
        }
        holder.name.setText(teacher.name);
        // The listener is reattached on each bind, so a recycled row reports this position and
        // record. A tap does nothing until an organization listener has been registered.
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jListener != null) {
                    jListener.onItemClick(position, teacher);
                }
            }
        });
        // The certification mark shows only when certification is exactly "1".
        if (teacher.certification.equals("1")) {
            holder.erenzheng.setVisibility(View.VISIBLE);
        } else {
            holder.erenzheng.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(teacher.couponTitle)) {
            holder.hui_iv.setVisibility(View.GONE);
            holder.hui_tv.setVisibility(View.GONE);
        } else {
            holder.hui_iv.setVisibility(View.VISIBLE);
            holder.hui_tv.setVisibility(View.VISIBLE);
            holder.hui_tv.setText(teacher.couponTitle);
        }
        // A characteristic of "null" in any letter case hides the tag row like an empty one.
        // Otherwise its ";"-separated tags are shown separated by spaces.
        if (TextUtils.isEmpty(teacher.characteristic) || teacher.characteristic.equalsIgnoreCase("null")) {
            holder.te_iv.setVisibility(View.GONE);
            holder.te_tv.setVisibility(View.GONE);
        } else {
            holder.te_iv.setVisibility(View.VISIBLE);
            holder.te_tv.setVisibility(View.VISIBLE);
            holder.te_tv.setText(teacher.characteristic.replaceAll(";", " "));
        }

        return convertView;
    }

    /**
     * Builds the teacher card from the second layout. It shows the bottom strip with upload and
     * comment counts, and the distance in the same format as organization cards.
     */
    private View getTeacherView(final int position, View convertView) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_nearbyedu_teachcer_item2, null, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.years = (TextView) convertView.findViewById(R.id.years);
            holder.subject = (TextView) convertView.findViewById(R.id.subject_or_address);
            holder.authentication = (TextView) convertView.findViewById(R.id.authentication);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.image = (RectImageView) convertView.findViewById(R.id.image);
            holder.main = convertView.findViewById(R.id.main);
            holder.bottom = (RelativeLayout)convertView.findViewById(R.id.bottom);

            holder.hui_tv = (TextView) convertView.findViewById(R.id.hui_tv);
            holder.te_tv = (TextView) convertView.findViewById(R.id.te_tv);

            holder.erenzheng = (ImageView) convertView.findViewById(R.id.erenzheng);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Teacher teacher = getItem(position);
        String dis_str;
        if (!TextUtils.isEmpty(teacher.distance) && !"null".equals(teacher.distance)) {
            Double distance = Double.parseDouble(teacher.distance);
            if (distance >= 1000) {
                distance = distance / 1000;
                DecimalFormat df = new DecimalFormat("#.0");
                dis_str = df.format(distance) + "km";
            } else {
                dis_str = (int) (distance + 0) + "m";
            }
        } else {
            dis_str = "0m";
        }
        holder.bottom.setVisibility(View.VISIBLE);
        holder.authentication.setText(teacher.uploadCount + "认证");
        holder.comment.setText(teacher.commentCount + "评价");
        holder.distance.setText(dis_str);
        // Values below 1 show one year. Otherwise the count is currentYear - years + 1, including
        // both end years, so years equal to currentYear - 4 gives 5. Because + is evaluated left
        // to right, the int sum is computed before the string is appended.
        if (teacher.years < 1) {
            holder.years.setText("1年教龄");
        } else {
            int dot = currentYear - teacher.years;
            holder.years.setText(dot + 1 + "年教龄");
        }
        holder.subject.setText(teacher.subjectName.replace(";", " "));
        // Teachers fall back to default_head when no image is stored, whereas organizations fall
        // back to falseimg.
        if (CommonTools.isEmpty(teacher.img)) {
            holder.image.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(teacher.img, holder.image,null,true);
        }
        holder.name.setText(teacher.name);
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tListener != null) {
                    tListener.onItemClick(position, teacher);
                }
            }
        });
        return convertView;
    }

    /**
     * Updates counters in a visible row without rebinding it. The view must be a teacher or
     * organization row, because recommendation rows carry no ViewHolder tag, and position must
     * index teachers. Type 0 refreshes a teacher card's comment and certification counts, type 1
     * an organization's combined label, and any other value changes nothing.
     */
    public void updateItemView(View view, int position, int type) {
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            Teacher teacher = teachers.get(position);
            if (type == 0) {
                holder.comment.setText(teacher.commentCount + "评价");
                holder.authentication.setText(teacher.uploadCount + "认证");
            } else if (type == 1) {
                holder.years.setText(teacher.teacherCount + "位老师" +
                        "\t\t" + teacher.commentCount + "评价");
            }
        }
    }

    /**
     * One holder class serves both card layouts, and fields the inflated layout never fills stay
     * null. For example, bottom is set only for teacher cards, while jigou_distance, hui_iv and
     * te_iv are set only for organization cards. Separate view types keep a holder from being
     * reused by the other kind.
     */
    static class ViewHolder {
        TextView name;
        TextView years;
        TextView subject;
        TextView authentication;
        TextView comment;
        TextView distance;
        TextView jigou_distance;
        RectImageView image;
        View main;
        RelativeLayout bottom;
        TextView hui_tv;
        TextView te_tv;
        ImageView erenzheng;
        ImageView hui_iv;
        ImageView te_iv;
    }

    /**
     * The banner has no bound data, so a recycled view is returned unchanged.
     */
    private View getRecommendView(View convertView) {

        return (convertView == null ? LayoutInflater.from(context).inflate(R.layout.layout_nearbyedu_recommend, null) : convertView);

    }

    @Override
    public int getItemViewType(int position) {

        // A record whose id is "-20" is the banner. Otherwise type 0 selects a teacher card and
        // any other type an organization card.
        return getItem(position).id.equals("-20") ? RECOMMENDVIEW : getItem(position).type == 0 ? TEACHERVIEW : ORGANIZATION;
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    /**
     * The overload is chosen by the listener's interface type. Each overload fills its own field,
     * so organization taps and teacher taps can go to different handlers.
     */
    public void setOnItemClickListener(onJiGouItemClickListener jListener){
        this.jListener = jListener;
    }
    public void setOnItemClickListener(onTeacherItemClickListener tListener){
        this.tListener = tListener;
    }


    public interface onJiGouItemClickListener{
        public void onItemClick(int position,Teacher teacher);
    }
    public interface onTeacherItemClickListener{
        public void onItemClick(int position,Teacher teacher);
    }
}
