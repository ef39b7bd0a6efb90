package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.AreaMap;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.view.PinnedSectionListView;

/**
 * 学堂（关注的网校）列表：首字母标题（String，滑动时停在顶部）和其下的网校，网校显示未读讯息数，
 * 不接收消息的显示“已屏蔽”
 */
public class SchoolListAdapter extends BaseAdapter implements SectionIndexer,
        PinnedSectionListView.PinnedSectionListAdapter {

    private static final int HEADVIEW = 0;
    private static final int ITEMVIEW = 1;

    private final Context context;
    /**
     * datas mixes String letter headers and OnlineSchool rows in display order. map gives the
     * header position for each letter.
     */
    private AreaMap areaMap;

    public SchoolListAdapter(Context context, AreaMap areaMap) {
        this.context = context;
        this.areaMap = areaMap;
    }

    /**
     * 换成新读出的列表
     */
    public void setData(AreaMap areaMap) {
        this.areaMap = areaMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areaMap.datas.size();
    }

    /**
     * 首字母（String）或网校（OnlineSchool）
     */
    @Override
    public Object getItem(int position) {
        return areaMap.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by class, so datas must hold only Strings and OnlineSchool objects,
        // or the cast in updateItemView fails.
        return getItem(position) instanceof String ? HEADVIEW : ITEMVIEW;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only letter headers stick to the top while scrolling.
        return viewType == HEADVIEW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == HEADVIEW) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_onlineschool_letter, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.text_char)).setText((String) getItem(position));
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.school_item, parent, false);
        }
        updateItemView(convertView, position);
        return convertView;
    }

    /**
     * 按网校现在的资料刷新一行（返回学堂列表时只刷新改过的那一行）
     */
    public void updateItemView(View view, int position) {
        // A header position here throws ClassCastException, so pass only positions of OnlineSchool
        // rows.
        OnlineSchool school = (OnlineSchool) getItem(position);
        ImageView avatar = (ImageView) view.findViewById(R.id.item_avatar);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView desc = (TextView) view.findViewById(R.id.tv_desc);
        TextView num = (TextView) view.findViewById(R.id.tv_msgnum);
        TextView shield = (TextView) view.findViewById(R.id.tv_shield);
        name.setText(school.s_name);
        desc.setText(school.s_desc);
        if (TextUtils.isEmpty(school.s_img)) {
            avatar.setImageResource(R.mipmap.falseimg);
        } else if (school.s_img.startsWith("http")) {
            LoadingImgUtil.loadimg(school.s_img, avatar, null, false);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + school.s_img, avatar, null, false);
        }
        if (school.msgNum > 0) {
            num.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the text, so 120 shows "99+".
            num.setText(school.msgNum > 99 ? "99+" : String.valueOf(school.msgNum));
        } else {
            num.setVisibility(View.GONE);
        }
        // Only receiveMsg 1 shows the blocked label; -1 and any other value hide it.
        shield.setVisibility(school.receiveMsg == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object[] getSections() {
        // No section objects; the letter bar calls getPositionForSection directly.
        return null;
    }

    /**
     * 侧边字母条传入的字母所在标题的位置，没有为 -1
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is a character code, so 65 becomes "A" before the lookup in map.
        Integer position = areaMap.map.get(String.valueOf((char) sectionIndex));
        return position == null ? -1 : position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
