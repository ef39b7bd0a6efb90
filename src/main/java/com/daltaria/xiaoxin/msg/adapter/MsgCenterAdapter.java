package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.MsgCenter;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.MTextView;

import java.util.ArrayList;

/**
 * 消息中心列表。条目的类型就是消息的 newstype：0 网校回复，1 你问我答，2 打赏，3 点亮（礼物），
 * 4 班级动态评论，5 作业批改，6 班级通知，7 积分商城兑换，8 一卡通，9 勋章兑换，10 积分，
 * 14 圈子话题。点击条目时把类型和消息交给 OnDescClickListener
 */
public class MsgCenterAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MsgCenter> list;
    private OnDescClickListener onDescClickListener;

    public MsgCenterAdapter(Context context, ArrayList<MsgCenter> list) {
        this.context = context;
        this.list = list;
    }

    public interface OnDescClickListener {
        void onClick(int itemType, MsgCenter data);
    }

    public void setOnDescClickListener(OnDescClickListener listener) {
        onDescClickListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgCenter getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * newstype 的数值，不是数字为 -1
     */
    private static int typeOf(MsgCenter item) {
        // Null, empty or non-numeric newstype all become -1, which falls to the default layout and
        // label.
        try {
            return Integer.parseInt(item.getNewstype());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Types that share a layout must also be handled together in getView. Unknown types use the
     * broadcast layout.
     */
    private static int layoutOf(int type) {
        switch (type) {
            case 1:
            case 4:
            case 5:
            case 6:
                return R.layout.layout_msgcenter_replyview;
            case 0:
                return R.layout.layout_msgcenter_onlineschoolreply;
            case 2:
            case 3:
            case 7:
                return R.layout.layout_msgcenter_classdynamic;
            case 9:
                return R.layout.layout_msgcenter_medalexchange;
            default:
                return R.layout.layout_msgcenter_directbroadcast;
        }
    }

    /**
     * Maps each layout to a view type in 0..4. Values must stay below getViewTypeCount, or
     * ListView may pass back a view of another layout as convertView.
     */
    private static int kindOf(int type) {
        switch (layoutOf(type)) {
            case R.layout.layout_msgcenter_replyview:
                return 0;
            case R.layout.layout_msgcenter_onlineschoolreply:
                return 1;
            case R.layout.layout_msgcenter_classdynamic:
                return 2;
            case R.layout.layout_msgcenter_medalexchange:
                return 3;
            default:
                return 4;
        }
    }

    private static String label(int type) {
        switch (type) {
            case 0:
                return "#网校回复";
            case 1:
                return "#你问我答";
            case 2:
            case 3:
            case 4:
                return "#班级动态";
            case 5:
                return "#作业批改";
            case 6:
                return "#班级通知";
            case 7:
                return "#积分商城";
            case 8:
                return "#一卡通";
            case 9:
                return "#勋章兑换";
            case 10:
                return "#积分";
            case 14:
                return "#圈子话题";
            default:
                return "#消息";
        }
    }

    @Override
    public int getItemViewType(int position) {
        return kindOf(typeOf(list.get(position)));
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values kindOf returns. Adding a kind without raising
        // this breaks view recycling.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MsgCenter item = list.get(position);
        final int type = typeOf(item);
        if (convertView == null) {
            // A recycled view already has the layout for this type, because getItemViewType groups
            // rows by layout.
            convertView = LayoutInflater.from(context).inflate(layoutOf(type), parent, false);
        }
        ImageView usericon = (ImageView) convertView.findViewById(R.id.usericon);
        // 班级动态一类的布局里名字是 username，其他是 user_name
        TextView name = (TextView) convertView.findViewById(R.id.user_name);
        if (name == null) {
            name = (TextView) convertView.findViewById(R.id.username);
        }
        TextView typeView = (TextView) convertView.findViewById(R.id.type);
        MTextView content = (MTextView) convertView.findViewById(R.id.expandable_text);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        // Present only in the layouts for types 2, 3, 7 and 9, which are the only cases below that
        // use it.
        TextView gift = (TextView) convertView.findViewById(R.id.gift);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);

        String when = CommonTools.format(CommonTools.dateToLong(item.getCreatetime()), true);
        String replyName = item.getReplyname() == null ? "" : item.getReplyname();
        // 名字超过 10 个字时只显示前 10 个
        name.setText(replyName.length() > 10 ? replyName.substring(0, 10) + "..." : replyName);
        typeView.setText(label(type));
        time.setText(when);
        // Passes "" when headpic is missing, rather than baseURL alone.
        LoadingImgUtil.loadimg(TextUtils.isEmpty(item.getHeadpic()) ? "" : Global.baseURL + item.getHeadpic(),
                usericon, null, true);
        // Each case must match the layout chosen by layoutOf; the reply_time views exist only in
        // the reply layout.
        switch (type) {
            case 1:
            case 4:
            case 5:
            case 6:
                content.setMText("回复内容：" + item.getContent());
                ((TextView) convertView.findViewById(R.id.reply_time_label)).setText("回复时间：");
                ((TextView) convertView.findViewById(R.id.reply_time)).setText(when);
                break;
            case 2:
                content.setMText("动态内容：" + item.getContent());
                gift.setText(item.getPoint() + "积分");
                break;
            case 3:
            case 7:
                content.setMText("动态内容：" + item.getContent());
                gift.setText(item.getGiftName());
                break;
            case 9:
                content.setMText(item.getContent());
                gift.setText(item.getGiftName());
                break;
            default:
                content.setMText(item.getContent());
                break;
        }
        // 你问我答的回复可以带图片，classid 里是以 ";" 分隔的图片路径，只显示第一张
        if (image != null) {
            final String pics = item.getClassid();
            if (type == 1 && !CommonTools.isEmpty(pics)) {
                image.setVisibility(View.VISIBLE);
                // Only the first path is shown, but the full string goes to the viewer so it gets
                // every image.
                LoadingImgUtil.loadimg(Global.baseURL + pics.split(";")[0], image, null, false);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", 0);
                        bundle.putString("pics", pics);
                        CommonTools.startActivity(context, ClazzPhotoActivity.class, bundle);
                    }
                });
            } else {
                // Hidden explicitly because a recycled view may have shown the picture of another
                // type-1 row.
                image.setVisibility(View.GONE);
            }
        }
        // Set on every bind, replacing the listener from the row this view showed before; type and
        // item are captured for this row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDescClickListener != null) {
                    // Passes the parsed type, so an unreadable newstype arrives as -1.
                    onDescClickListener.onClick(type, item);
                }
            }
        });
        return convertView;
    }
}
