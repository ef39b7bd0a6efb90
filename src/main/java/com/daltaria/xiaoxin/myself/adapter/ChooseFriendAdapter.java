package com.daltaria.xiaoxin.myself.adapter;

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
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 选择接收礼物的好友：按拼音排好序的好友，每组首字母的第一行显示字母，选中的一行打勾。
 * 侧边字母栏通过 SectionIndexer 找到字母对应的第一行。
 */
public class ChooseFriendAdapter extends BaseAdapter implements SectionIndexer {
    private ArrayList<User> list;
    private Context context;
    /**
     * -1 means nothing is checked. setSelected does not redraw; the caller has to call
     * notifyDataSetChanged.
     */
    private int selected = -1;

    public ChooseFriendAdapter(ArrayList<User> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_mall_choose_friend_item, parent, false);
            holder = new ViewHolder();
            holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = list.get(position);
        String letter = getLetter(user);
        // The heading shows only on the first row of each letter, so list must be sorted by
        // getLetter. E.g. rows with letters A, A, B show headings on rows 0 and 2.
        if (position == 0 || !letter.equals(getLetter(list.get(position - 1)))) {
            holder.tv_letter.setText(letter);
            holder.tv_letter.setVisibility(View.VISIBLE);
        } else {
            holder.tv_letter.setVisibility(View.GONE);
        }
        if (CommonTools.isEmpty(user.userImageUrl)) {
            holder.iv_avatar.setImageResource(R.mipmap.default_head);
        } else {
            // Absolute URLs are used as they are; any other value is relative to Global.baseURL.
            String url = user.userImageUrl.startsWith("http") ? user.userImageUrl : Global.baseURL + user.userImageUrl;
            LoadingImgUtil.loadimg(url, holder.iv_avatar, null, true);
        }
        holder.tv_name.setText(user.fullName);
        // Set on every bind, because a recycled row may still show the previous check.
        holder.iv_check.setVisibility(position == selected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** 拼音的首字母（大写），不是字母的归到 "#" */
    private static String getLetter(User user) {
        if (TextUtils.isEmpty(user.pinyin)) {
            return "#";
        }
        String first = user.pinyin.substring(0, 1).toUpperCase();
        // E.g. pinyin "zhang" gives "Z", while a pinyin starting with a digit gives "#".
        return first.matches("[A-Z]") ? first : "#";
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /** 字母（字符码）对应的第一行，没有这个字母时为 -1 */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is a character code, not an index into getSections(): 66 ('B') finds the
        // first row whose letter is B.
        String letter = String.valueOf((char) sectionIndex);
        for (int i = 0; i < list.size(); i++) {
            if (getLetter(list.get(i)).equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the letter's character code, the counterpart of getPositionForSection, e.g. 35
        // for "#".
        return getLetter(list.get(position)).charAt(0);
    }

    static class ViewHolder {
        TextView tv_letter;
        ImageView iv_avatar;
        TextView tv_name;
        ImageView iv_check;
    }
}
