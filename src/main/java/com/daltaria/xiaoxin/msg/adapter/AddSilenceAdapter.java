/*
 * Drives a selectable user list with letter headers, built once in the constructor from a mixed
 * list. Each User is wrapped in a UserAndChecked carrying its current ischecked flag, and any
 * other element is kept as is and later read as a header String. Each position's view is cached in
 * a WeakHashMap instead of being recycled through convertView. Tapping a user row flips the
 * checked flag on both the wrapper and the User, tells the hosting SelectCanSilenceActivity to add
 * or remove that user's image, and redraws. getSelectUsers and setUser read and clear that state,
 * while section lookup uses a letter-to-position map supplied by the caller.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.model.UserAndChecked;
import com.daltaria.xiaoxin.msg.groupchat.SelectCanSilenceActivity;
import com.daltaria.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AddSilenceAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * header view
     */
    private static final int HEADVIEW = 0;
    /**
     * item view
     */
    private static final int ITEMVIEW = 1;
    /**
     * 总 item种类数
     */
    private static final int ITEMCOUNT = 2;

    private List users;
    private Context context;
    /**
     * Maps a one-character letter string to the list position of its header. The caller supplies
     * it and this class only reads it.
     */
    private ArrayMap<String, Integer> arrayMap;
    /**
     * The rows actually shown, fixed at construction, so later changes to the users list are not
     * reflected.
     */
    private List data;

    /**
     * Per-position view cache used by both getItemView and getHeadView. When an entry is missing,
     * a new view is inflated and stored.
     */
    WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

    public AddSilenceAdapter(Context context, List users, ArrayMap<String, Integer> arrayMap) {
        this.users = users;
        this.context = context;
        this.arrayMap = arrayMap;
        data = new ArrayList();
        data.clear();
        // Example: ["A", userX, userY] becomes ["A", wrap(userX), wrap(userY)], and each wrapper
        // is checked exactly when its User's ischecked is true.
        for (int i = 0; i < users.size(); i++) {
            final UserAndChecked userAndChecked = new UserAndChecked();
            if (users.get(i) instanceof User) {
                userAndChecked.setUser((User) users.get(i));
                userAndChecked.setIsChecked(((User) users.get(i)).ischecked);
                data.add(userAndChecked);
            } else {
                data.add(users.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the element class: a wrapper is an item row and anything else is a
        // header, giving the two types reported by getViewTypeCount.
        return data.get(position) instanceof UserAndChecked ? ITEMVIEW : HEADVIEW;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT; // 返回所有的条目种数
    }

    @Override
    public Object getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position); // 获取getView系列方法中的item类型

        if (type == ITEMVIEW)
            return getItemView(position, convertView, parent);
        else
            return getHeadView(position, convertView, parent);
    }

    /**
     * Finds or inflates the cached view for this position, then rebinds the checkbox, click
     * handler, avatar and name on every call, so notifyDataSetChanged shows the current state.
     */
    private View getItemView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // 每个位置的视图缓存在 map 中，不复用 convertView
        View view = map.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contactlist_listview_checkbox, parent, false);
            holder = new Holder(view);
            view.setTag(holder);
            map.put(position, view);
        } else {
            holder = (Holder) view.getTag();
        }

        // The checkbox mirrors the wrapper flag. It is not clickable itself, so the row click set
        // next is what toggles it.
        holder.checkbox.setChecked(((UserAndChecked) data.get(position)).isChecked());
        holder.itemView.setOnClickListener(new Child_CheckBox_Click(position));
        holder.checkbox.setButtonDrawable(R.drawable.check_blue);
        final User user = ((UserAndChecked) data.get(position)).getUser();
        // A null or empty avatar path falls back to the default head image. Otherwise the path is
        // appended to Global.baseURL.
        if (user.userImageUrl != null && !user.userImageUrl.equals("")) {
            String url = Global.baseURL + user.userImageUrl;
            LoadingImgUtil.loadimg(url, holder.iv_avatar, null, true);
        } else {
            holder.iv_avatar.setImageResource(R.mipmap.default_head);
        }
        holder.tv_name.setText(user.fullName);
        return view;

    }

    /**
     * Casts the element to String, so a header element that is not a String fails here with
     * ClassCastException.
     */
    private View getHeadView(int position, View convertView, ViewGroup parent) {

        HeadHolder headHolder = null;
        View view = map.get(position);
        if (view == null) {

            headHolder = new HeadHolder();
            view = View.inflate(context, R.layout.layout_onlineschool_letter, null);
            headHolder.textChar = (TextView) view.findViewById(R.id.text_char);
            view.setTag(headHolder);
            map.put(position, view);
        } else {
            headHolder = (HeadHolder) view.getTag();
        }

        String header = (String) getItem(position);

        // Example: "B" or "ab" shows as is, while "3" or "B1" shows #. The pattern needs all
        // letters in a single case.
        headHolder.textChar.setText(header.matches("([A-Z]+)|([a-z]+)") ? header : "#");


        return view;
    }


    @Override
    public Object[] getSections() {
        // Returns no section objects, so lookups go through getPositionForSection with character
        // codes.
        return new Object[0];
    }

    /**
     * sectionIndex is read as a character code, so 65 becomes "A" and returns that letter's header
     * position, or -1 when the map lacks the letter.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        char l = (char) sectionIndex;
        return arrayMap.containsKey("" + l) ? arrayMap.get("" + l) : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    /**
     * Click handler bound to one row position. The adapter's Context must be a
     * SelectCanSilenceActivity, because onClick casts it.
     */
    public class Child_CheckBox_Click implements View.OnClickListener {
        private int position;

        Child_CheckBox_Click(int position) {
            this.position = position;
        }

        /**
         * Clears the activity's deletePending flag and refreshes its menu alpha, then flips the
         * User flag and the wrapper flag separately. The two flags stay equal only if they were
         * equal before, as the constructor makes them.
         */
        @Override
        public void onClick(View v) {
            ((SelectCanSilenceActivity) context).deletePending = false;
            ((SelectCanSilenceActivity) context).setMenuLinerLayoutAlpha();
            ((UserAndChecked) data.get(position)).getUser().ischecked = !((UserAndChecked) data.get(position)).getUser().ischecked;
            ((UserAndChecked) data.get(position)).setIsChecked(!((UserAndChecked) data.get(position)).isChecked());

            // Reads the User flag after the flip: if it is now checked, the activity shows the
            // user's image, and if now unchecked, the image is deleted.
            if (((UserAndChecked) data.get(position)).getUser().ischecked) {
                ((SelectCanSilenceActivity) context).showCheckImage(((UserAndChecked) data.get(position)).getUser());
            } else {
                ((SelectCanSilenceActivity) context).deleteImage(((UserAndChecked) data.get(position)).getUser());
            }
            // Redraws so the cached views rebind the new checkbox state.
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the users whose wrapper is checked, in list order, skipping headers. The result is
     * empty when nothing is selected.
     */
    public ArrayList<User> getSelectUsers() {
        ArrayList<User> selectUsers = new ArrayList<User>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof UserAndChecked) {
                if (((UserAndChecked) data.get(i)).isChecked()) {
                    selectUsers.add(((UserAndChecked) data.get(i)).getUser());
                }
            }
        }
        return selectUsers;
    }

    static class Holder {
        ImageView iv_line;
        TextView tvHeader;
        ImageView iv_avatar;
        TextView tv_name;
        CheckBox checkbox;
        View itemView;

        public Holder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            iv_line = (ImageView) itemView.findViewById(R.id.iv_line);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tvHeader = (TextView) itemView.findViewById(R.id.header);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkbox.setFocusable(false); //这里还要对checkbox单独的设置一下focusable
            checkbox.setClickable(false); // checkbox只做显示状态切换，所以现在click no working
        }
    }

    static class HeadHolder {
        TextView textChar;
    }

    /**
     * Unchecks every wrapped user whose userId equals that of the argument, updating both flags
     * and redrawing once per match. The argument must be non-null. The loop returns at the first
     * wrapper holding a null User, leaving later rows untouched.
     */
    public void setUser(User user) {
        for (int i = 0; i < data.size(); i++) {
            if (!(data.get(i) instanceof UserAndChecked)) {
                continue;
            }
            User u = ((UserAndChecked) data.get(i)).getUser();
            if (u == null) {
                return;
            }
            if (u != null && u.userId.equals(user.userId)) {
                u.ischecked = false;
                ((UserAndChecked) data.get(i)).setIsChecked(false);
                notifyDataSetChanged();
            }
        }
    }

}
