/*
 * Feeds a sectioned member list that mixes String header entries with User entries, using two view
 * types so headers and members never share recycled views. Header rows reuse convertView with a
 * holder tag, while member rows are looked up in a WeakHashMap keyed by position and rebound on
 * every call. Each member row shows an avatar, a name, a truncated role label, a phone line when
 * the constructor's role is the teacher string, and an unregistered marker. getPositionForSection
 * answers fast-scroll jumps by looking the letter up in the caller-supplied arrayMap.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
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
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class GroupMemsAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Raw list: each element must be a String (header) or a User, because getItemView casts every
     * non-String entry to User.
     */
    private ArrayList list;
    private Context context;
    /**
     * Maps a one-letter section key to the list index to jump to; only getPositionForSection reads
     * it.
     */
    private ArrayMap<String, Integer> arrayMap;
    private boolean mIsFilterable;
    private static final int HEADVIEW = 0;
    private static final int ITEMVIEW = 1;
    private static final int ITEMCOUNT = 2;
    /**
     * Compared with a fixed string in getItemView to decide whether phone numbers are shown.
     */
    private String role = "";
    /**
     * Member row views keyed by list position; getItemView checks it before inflating and stores
     * each bound view back.
     */
    WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

    public GroupMemsAdapter(ArrayList list, Context context, String role, ArrayMap<String, Integer> arrayMap) {
        this.context = context;
        this.list = list;
        this.role = role;
        this.arrayMap = arrayMap;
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

    // String entries are section headers, everything else is a User
    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof String) {
            return HEADVIEW;
        } else {
            return ITEMVIEW;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns (HEADVIEW and
        // ITEMVIEW), or the ListView recycler would hand one kind of view to the other.
        return ITEMCOUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == HEADVIEW) {
            return getHeadView(position, convertView, parent);
        } else {
            return getItemView(position, convertView, parent);
        }
    }

    private View getHeadView(int position, View convertView, ViewGroup parent) {
        ViewWrepper tag;
        if (convertView == null) {
            tag = new ViewWrepper();
            // Header layout is inflated only for a new view; only its text_char child is kept in
            // the holder.
            convertView = View.inflate(context, R.layout.layout_onlineschool_letter, null);
            tag.textChar = (TextView) convertView.findViewById(R.id.text_char);
            convertView.setTag(tag);
        } else {
            tag = (ViewWrepper) convertView.getTag();
        }

        // The cast holds because getView routes here only when getItemViewType saw a String at
        // this position.
        String header = (String) getItem(position);
        tag.textChar.setText(header);

        return convertView;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        // Item views are cached per position instead of recycling convertView
        convertView = map.get(position);

        // A cached view for this position is reused as is and the passed-in convertView is
        // ignored, so a cache miss always inflates a fresh row.
        ViewWrepper viewWrepper;
        User user;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.groupmems_item, null);
            viewWrepper = new ViewWrepper();
            viewWrepper.pic = (ImageView) convertView.findViewById(R.id.item_avatar);
            viewWrepper.name = (TextView) convertView.findViewById(R.id.item_nickname);
            viewWrepper.tv_role = (TextView) convertView.findViewById(R.id.tv_role);
            viewWrepper.line = (ImageView) convertView.findViewById(R.id.line);
            viewWrepper.textChar = (TextView) convertView.findViewById(R.id.text_char);
            viewWrepper.tel = (TextView) convertView.findViewById(R.id.item_nicktel);
            viewWrepper.isregister = (TextView) convertView.findViewById(R.id.isregister);

            convertView.setTag(viewWrepper);
        } else {
            viewWrepper = (ViewWrepper) convertView.getTag();
        }

        user = (User) list.get(position);

        // Hides the divider for the first member after a header: for the list ["A", u1, u2], u1
        // gets no line because the entry before it is a String, and u2 gets one; position 0 always
        // shows it.
        if (position < 1 || !(list.get(position - 1) instanceof String)) {
            viewWrepper.line.setVisibility(View.VISIBLE);
        } else {
            viewWrepper.line.setVisibility(View.GONE);
        }

        // Avatar URLs are relative and get Global.baseURL in front; a null or empty URL falls back
        // to the default head image.
        if (user.userImageUrl != null && !user.userImageUrl.equals("")) {
            LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl,
                    viewWrepper.pic, null, true);
        } else {
            viewWrepper.pic.setImageResource(R.mipmap.default_head);
        }

        viewWrepper.name.setText(user.fullName);
        // The label is rebuilt in a builder so its length can decide the truncation below.
        StringBuilder builder = new StringBuilder(20);
        if (user.totalRole != null && !"".equals(user.totalRole)) {
            viewWrepper.tv_role.setVisibility(View.VISIBLE);
            viewWrepper.tv_role.setText(user.totalRole + "老师");
            builder.append(user.totalRole).append("老师");
            // Teacher labels longer than 6 chars are cut to 6 plus an ellipsis; a 4-char role plus
            // the 2-char suffix is exactly 6 and stays whole.
            viewWrepper.tv_role.setText(builder.length() > 6 ? builder.substring(0, 6) + "..." : builder.toString());
        } else {
            viewWrepper.tv_role.setVisibility(View.VISIBLE);
            viewWrepper.tv_role.setText(user.studentName + "的" + user.role);
            builder.append(user.studentName).append("的").append(user.role);
            // Parent labels allow 7 chars for studentName, a 1-char joiner and role: 3 + 1 + 2 = 6
            // fits, while 3 + 1 + 4 = 8 becomes the first 7 chars plus an ellipsis.
            viewWrepper.tv_role.setText(builder.length() > 7 ? builder.substring(0, 7) + "..." : builder.toString());
        }

        // Phone numbers appear only when the adapter was built with the teacher role string.
        if ("教师".equals(role)) {
            viewWrepper.tel.setVisibility(View.VISIBLE);
            viewWrepper.tel.setText("电话：" + user.phoneNumber);
        } else {
            viewWrepper.tel.setVisibility(View.GONE);
        }

        // A registered value of "0" shows the unregistered marker; null or any other value hides
        // it.
        if ("0".equals(user.registered)) {
            viewWrepper.isregister.setVisibility(View.VISIBLE);
        } else {
            viewWrepper.isregister.setVisibility(View.GONE);
        }

        // Stores the bound view so the next call for this position skips inflation.
        map.put(position, convertView);
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        String letter = "" + (char) section;
        // The section int is taken as a character code, so 65 becomes "A"; a letter missing from
        // arrayMap gives -1.
        return arrayMap.containsKey(letter) ? arrayMap.get(letter) : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Shared holder for both view types: header rows fill only textChar, member rows fill the
     * rest.
     */
    static class ViewWrepper {
        public ImageView pic;
        public TextView name;
        public TextView tv_role;
        public ImageView line;
        public TextView textChar;
        public TextView tel;
        public TextView isregister;
    }

}
