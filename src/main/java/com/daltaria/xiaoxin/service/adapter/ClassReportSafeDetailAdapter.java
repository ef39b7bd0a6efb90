/*
 * Feeds the class-safety ListView with one of two layouts, picked by the public viewType field: a
 * timeline with one row per attendance record, or a single row holding a grid of student names.
 * The host sets the layout with setViewType, the tab with setType and the empty-message gate with
 * setIsShow; rows change the next time the list asks for them. In the timeline, each record's type
 * string picks how its row is drawn, and the tab index in currentPosition adjusts margins and
 * connector lines. Neighbouring records of the same student are merged under one header. On tabs
 * other than 0, 异常 rows carry 请假 and 未打卡 buttons, and reportReason posts the chosen reason and
 * then broadcasts com.changeui with the tab index so the screen can reload; isNoData is shared
 * state that the constructors and both getCount methods rewrite and getView reads.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.AttendanceInfo;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.reportsafety.ClassSafetyActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级安全页面ListView数据
 */

public class ClassReportSafeDetailAdapter extends BaseAdapter {

    private Context context;

    /**
     * Records shown in both layouts, kept by reference, so later changes the caller makes to the
     * same list appear on the next redraw.
     */
    private ArrayList<AttendanceInfo> list;

    /**
     * Label of the current tab, set by setType and placed in the 暂无…记录! message; it stays empty
     * until setType is called.
     */
    private String type = "";

    /**
     * True when the list is empty and isShow is set; the constructors and both getCount methods
     * recompute it, and getView reads the last computed value.
     */
    private boolean isNoData = false;

    /**
     * Gates the empty-record message: when false, an empty list in the timeline layout gives zero
     * rows instead of one message row.
     */
    private boolean isShow = false;

    /**
     * Sent unchanged as the reasonTime field of every reportReason request.
     */
    private String reasonTime = "";

    /**
     * Tab index stored by setType; it chooses margins and connector lines in several row branches,
     * decides whether 异常 rows get buttons, and is sent back in the refresh broadcast.
     */
    private int currentPosition = 0;

    /**
     * Only the five-argument constructor sets this; its currentType is read when drawing 异常 rows,
     * so that constructor is the one to use whenever such rows can appear.
     */
    ClassSafetyActivity activity;

    /**
     * 0 selects the timeline layout and 1 the single grid row; getCount, getItemViewType and
     * getView all read it.
     */
    public int viewType = 0;//两种布局类型

    public int currentType = 0;//当前位置

    /**
     * Builds the adapter without a host activity; isNoData starts true only for an empty list with
     * isShow set.
     */
    public ClassReportSafeDetailAdapter(Context context, ArrayList<AttendanceInfo> list, boolean isShow, String reasonTime) {
        this.reasonTime = reasonTime;
        this.context = context;
        this.list = list;
        this.isShow = isShow;
        if (list.isEmpty() && isShow) {
            isNoData = true;
        } else {
            isNoData = false;
        }

    }

    /**
     * Same as the four-argument constructor, but also keeps the activity whose currentType the 异常
     * rows read.
     */
    public ClassReportSafeDetailAdapter(Context context, ArrayList<AttendanceInfo> list, boolean isShow, String reasonTime, ClassSafetyActivity activity) {
        this.reasonTime = reasonTime;
        this.context = context;
        this.list = list;
        this.isShow = isShow;
        this.activity = activity;
        if (list.isEmpty() && isShow) {
            isNoData = true;
        } else {
            isNoData = false;
        }

    }

    @Override
    public int getCount() {
        // Starts at 1, so the grid layout and the no-data message each take exactly one row.
        int count = 1;
        switch (viewType) {
            case 0:
                // For example, an empty list with isShow true gives one message row, an empty list
                // with isShow false gives 0 rows, and three records give 3 rows.
                if (list.isEmpty() && isShow) {
                    isNoData = true;
                } else {
                    isNoData = false;
                    count = list.size();
                }
                break;
            case 1:
                // The grid layout always reports one row, and the inner GVUndoAdapter lists the
                // names; isNoData is refreshed here only so that getView can choose the message.
                if (list.isEmpty() && isShow) {
                    isNoData = true;
                } else {
                    isNoData = false;
                }
                break;
            default:
                break;
        }

        return count;
    }

    @Override
    public AttendanceInfo getItem(int position) {
        // Throws IndexOutOfBoundsException past the list's end; getView only calls it outside the
        // no-data case.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, taken from viewType rather than the position. Together
        // with getViewTypeCount returning 2, this keeps recycled views of the two layouts apart,
        // so after a layout switch the tag cast in getView matches the holder class.
        return viewType == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        GvViewHolder gvHolder = null;
        int viewtype = getItemViewType(position);
        // A new row inflates the layout for its type and caches its child views in a holder stored
        // as the tag; a recycled row takes that holder back.
        if (convertView == null) {
            switch (viewtype) {
                case 0:
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_attendanceinfo, null);
                    holder.time = ((TextView) convertView.findViewById(R.id.time));
                    holder.desc = ((TextView) convertView.findViewById(R.id.desc));
                    holder.username = ((TextView) convertView.findViewById(R.id.username));
                    holder.nodata = ((TextView) convertView.findViewById(R.id.nodata));
                    holder.short_line = convertView.findViewById(R.id.short_line);
                    holder.long_line = convertView.findViewById(R.id.long_line);
                    holder.space_line = convertView.findViewById(R.id.space_line);
                    holder.line = convertView.findViewById(R.id.line);
                    holder.main = ((RelativeLayout) convertView.findViewById(R.id.main));
                    holder.top = convertView.findViewById(R.id.top);
                    holder.tv_qingjia = ((TextView) convertView.findViewById(R.id.tv_qingjia));
                    holder.tv_weidaka = ((TextView) convertView.findViewById(R.id.tv_weidaka));
                    convertView.setTag(holder);
                    break;
                case 1:
                    gvHolder = new GvViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_classsafegrid, null);
                    gvHolder.gvUndo = ((GridView) convertView.findViewById(R.id.gv_undo));
                    gvHolder.tv_nodata = ((TextView) convertView.findViewById(R.id.nodata));
                    convertView.setTag(gvHolder);
                    break;
                default:
                    break;
            }
        } else {
            switch (viewtype) {
                case 0:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case 1:
                    gvHolder = (GvViewHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        switch (viewtype) {
            case 0:
                // Message row: every record part is hidden and the text is built from the tab
                // label, so tab 2 gives 暂无异常记录!.
                if (isNoData && isShow) {
                    holder.top.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.main.setVisibility(View.GONE);
                    holder.short_line.setVisibility(View.GONE);
                    holder.long_line.setVisibility(View.GONE);
                    holder.space_line.setVisibility(View.GONE);
                    holder.nodata.setVisibility(View.VISIBLE);
                    holder.nodata.setText("暂无" + type + "记录!");
                } else {
                    holder.nodata.setVisibility(View.GONE);
                    final AttendanceInfo info = getItem(position);
                    //获取当前对象
                    switch (info.type) {
                        case "实到":
                            holder.short_line.setVisibility(View.VISIBLE);
                            holder.long_line.setVisibility(View.VISIBLE);
                            holder.space_line.setVisibility(View.VISIBLE);
                            holder.line.setVisibility(View.VISIBLE);
                            holder.main.setVisibility(View.VISIBLE);
                            // Names longer than 8 characters are cut to 8 and followed by ..., so
                            // a 10-character name shows its first 8 characters, then ..., then the
                            // colon.
                            holder.username.setText(
                                    (info.userName.length() > 8 ? info.userName.substring(0, 8) + "..." : info.userName) + ":"
                            );
                            holder.desc.setText(
                                    info.relation + "报平安"
                            );
                            // Takes characters 11 to 15 of the time string, which is the HH:mm
                            // part of a yyyy-MM-dd HH:mm:ss layout; a string shorter than 16
                            // characters throws StringIndexOutOfBoundsException.
                            holder.time.setText(
                                    info.time.substring(11, 16)
                            );
                            holder.desc.setTextColor(context.getResources().getColor(R.color.grey3));
                            holder.time.setTextColor(context.getResources().getColor(R.color.grey3));
                            // The buttons are hidden because a recycled row may come from a 异常 row
                            // that showed them.
                            holder.tv_qingjia.setVisibility(View.GONE);
                            holder.tv_weidaka.setVisibility(View.GONE);
                            // A tap on the row opens ClazzPhotoActivity, passing the record's
                            // image path appended to Global.baseURL under the key pics.
                            holder.main.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent photo = new Intent(context, ClazzPhotoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("ID", 0);
                                    bundle.putString("pics", Global.baseURL + info.image);
                                    bundle.putBoolean("question", true);
                                    photo.putExtras(bundle);
                                    context.startActivity(photo);
                                }
                            });
                            break;
                        case "异常":
                            // The host activity's currentType chooses between the 异常 handling at 0
                            // and a plain 未打卡 line for any other value.
                            if (activity.currentType == 0) {
                                holder.main.setVisibility(View.GONE);
                                // On any tab but 0 the row gets the 请假 and 未打卡 buttons and a
                                // 30-pixel top margin.
                                if (currentPosition != 0) {
                                    holder.top.setVisibility(View.VISIBLE);
                                    holder.username.setText(
                                            (info.userName.length() > 8 ? info.userName.substring(0, 8) + "..." : info.userName) + " :"
                                    );
                                    holder.tv_qingjia.setVisibility(View.VISIBLE);
                                    // The cast assumes the parent of top uses margin-capable
                                    // layout params.
                                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.top.getLayoutParams();
                                    marginParams.setMargins(0, 30, 0, 0);
                                    holder.top.setLayoutParams(marginParams);
                                    // Each button sends its reason through reportReason for this
                                    // record's student, class and school, with the record's id
                                    // passed as studentId.
                                    holder.tv_qingjia.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String schoolId = info.schoolId;
                                            String classId = info.classId;
                                            String stuid = info.id;
                                            reportReason(stuid, classId, schoolId, "1", "请假");
                                        }
                                    });
                                    holder.tv_weidaka.setVisibility(View.VISIBLE);
                                    holder.tv_weidaka.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String schoolId = info.schoolId;
                                            String classId = info.classId;
                                            String stuid = info.id;
                                            reportReason(stuid, classId, schoolId, "1", "未打卡");
                                        }
                                    });
                                    holder.main.setVisibility(View.GONE);
                                    holder.short_line.setVisibility(View.GONE);
                                    holder.long_line.setVisibility(View.GONE);
                                    holder.space_line.setVisibility(View.GONE);
                                    holder.line.setVisibility(View.GONE);
                                    // The early return keeps the merge step from turning the
                                    // hidden lines back on.
                                    return convertView;
                                } else {
                                    // Tab 0 shows a plain notice with no buttons. The margin is
                                    // reset to 0 because the row may be recycled from one that had
                                    // 30, and the merge step below then decides on header and
                                    // lines.
                                    holder.username.setText(
                                            (info.userName.length() > 8 ? info.userName.substring(0, 8) + "..." : info.userName) + " :" + "暂无报平安信息"
                                    );
                                    holder.tv_weidaka.setVisibility(View.GONE);
                                    holder.tv_qingjia.setVisibility(View.GONE);
                                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.top.getLayoutParams();
                                    marginParams.setMargins(0, 0, 0, 0);
                                    holder.top.setLayoutParams(marginParams);
                                    holder.short_line.setVisibility(View.GONE);
                                    holder.long_line.setVisibility(View.GONE);
                                    holder.line.setVisibility(View.GONE);
                                    holder.space_line.setVisibility(View.GONE);
                                }
                            } else {
                                holder.main.setVisibility(View.GONE);
                                holder.top.setVisibility(View.VISIBLE);
                                // With currentType other than 0 the record reads 未打卡 and never
                                // gets buttons.
                                holder.username.setText(
                                        (info.userName.length() > 8 ? info.userName.substring(0, 8) + "..." : info.userName) + " :" + "未打卡");
                                holder.tv_qingjia.setVisibility(View.GONE);
                                holder.tv_weidaka.setVisibility(View.GONE);
                                // Tab 3 draws the record as a detached row with a 30-pixel top
                                // margin and no lines; other tabs keep a zero margin and show the
                                // long and spacing lines.
                                if (currentPosition == 3) {
                                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.top.getLayoutParams();
                                    marginParams.setMargins(0, 30, 0, 0);
                                    holder.top.setLayoutParams(marginParams);
                                    holder.short_line.setVisibility(View.GONE);
                                    holder.long_line.setVisibility(View.GONE);
                                    holder.space_line.setVisibility(View.GONE);
                                    holder.line.setVisibility(View.GONE);
                                } else {
                                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.top.getLayoutParams();
                                    marginParams.setMargins(0, 0, 0, 0);
                                    holder.top.setLayoutParams(marginParams);
                                    holder.short_line.setVisibility(View.GONE);
                                    holder.long_line.setVisibility(View.VISIBLE);
                                    holder.space_line.setVisibility(View.VISIBLE);
                                    holder.line.setVisibility(View.GONE);
                                }
                                return convertView;
                            }
                            break;
                        // Shows the stored reason after the name, with the same tab-3 margin rule
                        // as the 未打卡 case, and returns before the merge step.
                        case "已处理":
                            holder.main.setVisibility(View.GONE);
                            holder.top.setVisibility(View.VISIBLE);
                            holder.username.setText(
                                    (info.userName.length() > 8 ? info.userName.substring(0, 8) + "..." : info.userName) + " :" + info.reason);
                            holder.tv_qingjia.setVisibility(View.GONE);
                            holder.tv_weidaka.setVisibility(View.GONE);
                            if (currentPosition == 3) {
                                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.top.getLayoutParams();
                                marginParams.setMargins(0, 30, 0, 0);
                                holder.top.setLayoutParams(marginParams);
                                holder.short_line.setVisibility(View.GONE);
                                holder.long_line.setVisibility(View.GONE);
                                holder.space_line.setVisibility(View.GONE);
                                holder.line.setVisibility(View.GONE);
                            } else {
                                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.top.getLayoutParams();
                                marginParams.setMargins(0, 0, 0, 0);
                                holder.top.setLayoutParams(marginParams);
                                holder.short_line.setVisibility(View.GONE);
                                holder.long_line.setVisibility(View.VISIBLE);
                                holder.space_line.setVisibility(View.VISIBLE);
                                holder.line.setVisibility(View.GONE);
                            }
                            return convertView;
                        // Only tab 0 resets the top margin here; on other tabs the existing layout
                        // params are left as they are.
                        case "未绑卡":
                            holder.username.setText(
                                    (info.userName.length() > 8 ? info.userName.substring(0, 8) + "..." : info.userName) + " :" + "暂无报平安信息");
                            holder.tv_qingjia.setVisibility(View.GONE);
                            holder.tv_weidaka.setVisibility(View.GONE);
                            if (currentPosition == 0) {
                                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.top.getLayoutParams();
                                marginParams.setMargins(0, 0, 0, 0);
                                holder.top.setLayoutParams(marginParams);

                            }
                            holder.top.setVisibility(View.VISIBLE);
                            holder.line.setVisibility(View.GONE);
                            holder.main.setVisibility(View.GONE);
                            holder.line.setVisibility(View.GONE);
                            holder.short_line.setVisibility(View.GONE);
                            holder.long_line.setVisibility(View.VISIBLE);
                            holder.space_line.setVisibility(View.VISIBLE);
                            return convertView;
                        // Any other type string is drawn as the empty message, and the merge step
                        // that follows then sets header and line visibility again.
                        default:
                            holder.top.setVisibility(View.GONE);
                            holder.line.setVisibility(View.GONE);
                            holder.main.setVisibility(View.GONE);
                            holder.short_line.setVisibility(View.GONE);
                            holder.long_line.setVisibility(View.GONE);
                            holder.space_line.setVisibility(View.GONE);
                            holder.nodata.setVisibility(View.VISIBLE);
                            holder.nodata.setText("暂无" + type + "记录!");
                            break;
                    }

                    //同一学生的相邻记录合并显示：只有第一条显示头部
                    if (position != (getCount() - 1)) {
                        AttendanceInfo info_next = getItem(position + 1);
                        if (info.id.equals(info_next.id)) {
                            // 实到 rows continue into the next record with the short connector;
                            // other types use the long one.
                            if (info.type.equals("实到")) {
                                holder.short_line.setVisibility(View.VISIBLE);
                                holder.long_line.setVisibility(View.GONE);
                            } else {
                                holder.short_line.setVisibility(View.GONE);
                                holder.long_line.setVisibility(View.VISIBLE);
                            }
                            holder.space_line.setVisibility(View.GONE);
                            // Header and divider appear only on the first record of a student's
                            // run of records.
                            if (position != 0) {
                                AttendanceInfo info_old = getItem(position - 1);
                                if (info.id.equals(info_old.id)) {
                                    holder.top.setVisibility(View.GONE);
                                    holder.line.setVisibility(View.GONE);
                                } else {
                                    holder.top.setVisibility(View.VISIBLE);
                                    holder.line.setVisibility(View.VISIBLE);
                                }
                            } else {
                                holder.top.setVisibility(View.VISIBLE);
                                holder.line.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.short_line.setVisibility(View.GONE);
                            holder.long_line.setVisibility(View.VISIBLE);
                            holder.space_line.setVisibility(View.VISIBLE);
                            if (position != 0) {
                                AttendanceInfo info_old = getItem(position - 1);
                                if (info.id.equals(info_old.id)) {
                                    holder.top.setVisibility(View.GONE);
                                    holder.line.setVisibility(View.GONE);
                                } else {
                                    holder.top.setVisibility(View.VISIBLE);
                                    holder.line.setVisibility(View.VISIBLE);
                                }
                            } else {
                                holder.top.setVisibility(View.VISIBLE);
                                holder.line.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // The last row always ends its run, so it gets the long and spacing lines.
                        if (position != 0) {
                            AttendanceInfo info_old = getItem(position - 1);
                            if (info.id.equals(info_old.id)) {
                                holder.top.setVisibility(View.GONE);
                                holder.line.setVisibility(View.GONE);
                            } else {
                                holder.top.setVisibility(View.VISIBLE);
                                holder.line.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holder.top.setVisibility(View.VISIBLE);
                            holder.line.setVisibility(View.VISIBLE);
                        }
                        holder.short_line.setVisibility(View.GONE);
                        holder.long_line.setVisibility(View.VISIBLE);
                        holder.space_line.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                // Grid row: a new GVUndoAdapter is attached on every bind, so it reads the current
                // list and isShow each time.
                if (isNoData && isShow) {
                    gvHolder.gvUndo.setVisibility(View.GONE);
                    gvHolder.tv_nodata.setVisibility(View.VISIBLE);
                    gvHolder.tv_nodata.setText("暂无" + type + "记录!");
                } else {
                    gvHolder.gvUndo.setVisibility(View.VISIBLE);
                    gvHolder.tv_nodata.setVisibility(View.GONE);
                    GVUndoAdapter adapter = new GVUndoAdapter();
                    gvHolder.gvUndo.setAdapter(adapter);
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Only stores the value; rows show the other layout once the list rebuilds them.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Maps the tab index to a label: 0 考勤, 1 实到, 2 异常, 3 已处理, 4 未绑卡. An index outside 0 to 4 is
     * still stored in currentPosition, while the label keeps its earlier value.
     */
    public void setType(int type) {
        currentPosition = type;
        switch (type) {
            case 0:
                this.type = "考勤";
                break;
            case 1:
                this.type = "实到";
                break;
            case 2:
                this.type = "异常";
                break;
            case 3:
                this.type = "已处理";
                break;
            case 4:
                this.type = "未绑卡";
                break;
            default:
                break;
        }
    }

    /**
     * Takes effect at the next getCount, which recomputes isNoData.
     */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Posts a reason for one student and, on success, asks the screen to reload. Nothing is sent
     * without a network connection. A loading dialog covers the request and is dismissed on
     * success, on error and on a JSON build failure.
     */
    public void reportReason(String studentId, String clazzId, String schoolId, String derviceType, String reason) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
            try {
                // The JSON body holds the student, class, school, derviceType, reason and the
                // adapter's reasonTime, and the user's identity goes in the Uid and AccessToken
                // headers taken from UserPreference.
                String url = Global.UrlApi + "api/v2/peace/addReason";
                ArrayMap<String, String> header = new ArrayMap<>();
                header.put("Uid", UserPreference.getInstance(context).getUid());
                header.put("AccessToken", UserPreference.getInstance(context).getToken());
                JSONObject params = new JSONObject();
                params.put("studentId", studentId);
                params.put("classId", clazzId);
                params.put("schoolId", schoolId);
                params.put("derviceType", derviceType);
                params.put("reason", reason);
                params.put("reasonTime", reasonTime);
                NetConnectTools.getInstance().postData(url, header, null, params.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        CommonTools.showToast(context, "处理成功");
                        DialogManager.getInstance().cancelDialog();
                        //广播通知界面刷新
                        Intent mIntent = new Intent("com.changeui");
                        // The broadcast carries the tab index so the receiver can reload that tab.
                        mIntent.putExtra("position", currentPosition);
                        context.sendBroadcast(mIntent);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        // Closes the dialog before the failure toast so the screen is not left
                        // blocked.
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(context, R.string.fail_to_request);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (JSONException e) {
                // JSONObject.put declares JSONException; the dialog shown above is closed here so
                // it does not stay up.
                e.printStackTrace();
                DialogManager.getInstance().cancelDialog();
            }
        } else {
            // Offline the method only shows a toast, using the context that Utils provides.
            CommonTools.showToast(Utils.getContext(), R.string.useless_network);
        }

    }

    /**
     * Cached child views of layout_attendanceinfo, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView time;
        TextView desc;
        TextView username;
        TextView nodata;
        View short_line;
        View long_line;
        View space_line;
        View line;
        View top;
        RelativeLayout main;
        TextView tv_qingjia;
        TextView tv_weidaka;
    }

    /**
     * Cached views of the grid row: the grid itself and its no-data text.
     */
    class GvViewHolder {
        GridView gvUndo;
        TextView tv_nodata;
    }

    /**
     * Lists the userName of every record in the grid, sharing list, isShow and isNoData with the
     * outer adapter.
     */
    class GVUndoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 rather than 1 for an empty list, since the outer row shows the no-data
            // text itself; like the outer getCount it also rewrites isNoData.
            int count = 0;
            if (list.isEmpty() && isShow) {
                isNoData = true;
            } else {
                isNoData = false;
                count = list.size();
            }
            return count;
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
            TVUndoholder holder;
            if (convertView == null) {
                holder = new TVUndoholder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_gvtvclaassundo, null);
                holder.tvund = (TextView) convertView.findViewById(R.id.username);
                convertView.setTag(holder);
            } else {
                holder = (TVUndoholder) convertView.getTag();
            }
            // Shows the full name, without the 8-character cut used in the timeline.
            holder.tvund.setText(list.get(position).userName);

            return convertView;
        }
    }

    class TVUndoholder {
        TextView tvund;
    }
}
