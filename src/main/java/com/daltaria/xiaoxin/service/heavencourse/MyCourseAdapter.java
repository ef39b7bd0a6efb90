/*
 * Binds each CourseDetailsBean to a mycourse_item row and forwards row taps to a
 * ClickItemListener, which MyCourseActivity implements. For each row it first hides the optional
 * elements. It then works out an effective status from the bean's statusType and the user's
 * records in the course's school. Finally it shows the elements, texts and colours for that
 * status. The status shown can differ from the bean's own value, which is never changed here.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.easycommonadapter.BaseAdapterHelper;
import com.daltaria.xiaoxin.view.easycommonadapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAdapter extends CommonAdapter<CourseDetailsBean> {

    /**
     * Receives row taps; while it is null, taps are ignored.
     */
    public ClickItemListener listener;

    public interface ClickItemListener {
        void click(CourseDetailsBean data, int position);
    }

    public MyCourseAdapter(Context context, int layoutId, List<CourseDetailsBean> values) {
        super(context, layoutId, values);
    }

    @Override
    public void onUpdate(BaseAdapterHelper helper, final CourseDetailsBean bean, final int position) {
        // The R.id.view element is hidden only on the last row.
        if (position == getCount() - 1) {
            helper.getView(R.id.view).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.view).setVisibility(View.VISIBLE);
        }
        helper.setText(R.id.publish_user_name, bean.getSchoolName());
        helper.setImageCommon(R.id.icon, Global.UrlApi + bean.getPicture());
        helper.setText(R.id.title, bean.getTitle());
        // All status-specific elements start hidden, so a row only shows the ones its status
        // branch turns back on.
        helper.setVisible(R.id.iv_live, false);
        helper.setVisible(R.id.ll_bo_ming_num, false);
        helper.setVisible(R.id.ll_kaibo_start, false);
        helper.setVisible(R.id.ll_playcount, false);
        TextView tv_statue = helper.getView(R.id.tv_statue);
        // A local copy, so upgrading it to "3" changes only this row's display, not the bean.
        String statusType = bean.getStatusType();
        // A user who has a class-teacher or owner record, or a school-level record, for the
        // course's school sees an unpurchased "0" course as purchased "3". Both lookups use the
        // uid stored in UserPreference.
        ArrayList<Clazz> classOwnerInfo = ClazzListManager.getInstance(mContext)
                .getAllTeacherAndOwnBySchoolId(bean.getSchoolId(), UserPreference.getInstance(mContext).getUid());
        if (classOwnerInfo.size() > 0 && statusType.equals("0")) {
            //班主任或班级老师已订购
            statusType = "3";
        }
        ArrayList<Clazz> schoolOwnerInfo = ClazzListManager.getInstance(mContext)
                .getAllschoolBySchoolId(bean.getSchoolId(), UserPreference.getInstance(mContext).getUid());
        if (schoolOwnerInfo.size() > 0 && statusType.equals("0")) {
            //学校老师已订购
            statusType = "3";
        }
        // Statuses 0 and 3 show the buyer count and the start time, reformatted from yyyy-MM-dd
        // HH:mm:ss to MM月dd日 HH:mm; they differ only in label and colour. Status 1 shows the live
        // icon and the minutes since broadcast began, and 2 shows the play count. Any other value
        // leaves only the reset state.
        if (statusType.equals("0")) {
            helper.setVisible(R.id.ll_bo_ming_num, true);
            helper.setVisible(R.id.ll_kaibo_start, true);
            helper.setText(R.id.tv_report_number, bean.getNumbers() + "人购买");
            String beginTime = CommonTools.getFormatTime(CommonTools.string2Date(bean.getStartTime(), "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm");
            helper.setText(R.id.start_time, beginTime + "开播");
            tv_statue.setBackgroundResource(R.color.transparent);
            tv_statue.setVisibility(View.VISIBLE);
            tv_statue.setTextColor(Color.parseColor("#FF4423"));
            tv_statue.setText("待购买");
        } else if (statusType.equals("1")) {
            //正在直播
            helper.setVisible(R.id.iv_live, true);
            helper.setVisible(R.id.ll_bo_ming_num, false);
            helper.setVisible(R.id.ll_kaibo_start, false);
            tv_statue.setText("开播" + bean.getBroadcastTime() + "分钟");
            tv_statue.setTextColor(mContext.getResources().getColor(R.color.orange1));
            tv_statue.setBackgroundResource(R.drawable.shape_orange_round_stroke_padding);
        } else if (statusType.equals("2")) {
            helper.setVisible(R.id.ll_playcount, true);
            helper.setText(R.id.tv_play_count, bean.getWatchTimes() + "次播放");
            tv_statue.setBackgroundResource(R.color.transparent);
            tv_statue.setVisibility(View.VISIBLE);
            tv_statue.setTextColor(mContext.getResources().getColor(R.color.light_grey11));
            tv_statue.setText("已结束");
        } else if (statusType.equals("3")) {
            helper.setVisible(R.id.ll_bo_ming_num, true);
            helper.setVisible(R.id.ll_kaibo_start, true);
            helper.setText(R.id.tv_report_number, bean.getNumbers() + "人购买");
            String beginTime = CommonTools.getFormatTime(CommonTools.string2Date(bean.getStartTime(), "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm");
            helper.setText(R.id.start_time, beginTime + "开播");
            tv_statue.setBackgroundResource(R.color.transparent);
            tv_statue.setVisibility(View.VISIBLE);
            tv_statue.setTextColor(Color.parseColor("#4E749C"));
            tv_statue.setText("已购买");
        }
        // When tapped, the listener reads the item from the adapter's data by position rather than
        // using the bean captured at bind time.
        helper.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.click(mData.get(position), position);
                }
            }
        });
    }

    public ClickItemListener getListener() {
        return listener;
    }

    public void setListener(ClickItemListener listener) {
        this.listener = listener;
    }
}
