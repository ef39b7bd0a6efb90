package com.daltaria.xiaoxin.timmsg.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.List;
import java.util.Locale;

/**
 * 选择要 @ 的群成员：按拼音排好序的成员，每个首字母的第一个成员上面显示字母
 */
public class ChooseAtPersonAdapter extends BaseAdapter implements SectionIndexer {

    private final List<User> members;
    private final LayoutInflater inflater;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ChooseAtPersonAdapter(List<User> members, Context context) {
        this.members = members;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 点击一个成员，position 为成员在列表里的位置
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public User getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 成员的分组字母：拼音首字母大写，不是字母为 "#"
     */
    private String letter(int position) {
        String pinyin = members.get(position).pinyin;
        // A null or empty pinyin, or a first character that is not an ASCII letter, puts the
        // member under "#".
        if (TextUtils.isEmpty(pinyin) || !pinyin.substring(0, 1).matches("[A-Za-z]")) {
            return "#";
        }
        // Locale.ENGLISH keeps upper-casing independent of the device locale, so 'i' always
        // becomes 'I'.
        return pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contactlist_listview_share, parent, false);
        }
        TextView header = (TextView) convertView.findViewById(R.id.header);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView line = (ImageView) convertView.findViewById(R.id.iv_line);

        User user = members.get(position);
        name.setText(user.fullName);
        if (TextUtils.isEmpty(user.userImageUrl)) {
            avatar.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl, avatar, null, true);
        }
        String letter = letter(position);
        // A header shows only where the letter changes, which relies on members being sorted by
        // pinyin. Otherwise one letter can head several runs.
        if (position == 0 || !letter.equals(letter(position - 1))) {
            header.setVisibility(View.VISIBLE);
            header.setText(letter);
            // The divider line is hidden under a header and shown between members of the same
            // group.
            line.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        }
        final View row = convertView;
        // The listener is replaced on each bind because the row may be recycled. The position is
        // also passed as the id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((AdapterView<?>) parent, row, position, position);
                }
            }
        });
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 侧边字母条传入字母本身，返回该字母第一个成员的位置，没有为 -1
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is the letter's char code, so 66 gives "B". The scan is linear over all
        // members.
        String letter = String.valueOf((char) sectionIndex);
        for (int i = 0; i < members.size(); i++) {
            if (letter.equals(letter(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
