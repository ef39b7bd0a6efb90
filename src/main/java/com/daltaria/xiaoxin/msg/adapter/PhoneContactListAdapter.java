/*
 * Lists phone contacts as User rows grouped under letter headers taken from each user's pinyin,
 * with an invite or add button chosen by addGlag. Rows are cached per position in a WeakHashMap
 * instead of being recycled from convertView. A row shows a header when its letter differs from
 * the previous row's and a divider line otherwise, so the list is expected in pinyin order. Button
 * taps reach the caller through the onItemClickListener set with setOnItemClickListener, together
 * with the row position.
 */
package com.daltaria.xiaoxin.msg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.PingYinUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class PhoneContactListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Expected in pinyin order so that the header logic in getView groups neighbouring rows
     * correctly.
     */
    private ArrayList<User> list;
    private final Context context;
    /**
     * Bound row views keyed by position; getView checks it before inflating and stores each row
     * back after binding.
     */
    final WeakHashMap<Integer, View> map = new WeakHashMap<>();

    public void setList(ArrayList<User> list) {
        this.list = null;
        this.list = list;
    }

    public PhoneContactListAdapter(Context context, ArrayList<User> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Returns the first character of the user's pinyin, or "" for a negative position; a null or
     * empty pinyin makes substring throw, which is caught and also leaves "".
     */
    public String getItemFirst(int position) {
        String itemfist = "";
        if (position < 0) {
            itemfist = "";
        } else {
            try {
                itemfist = list.get(position).pinyin.substring(0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemfist;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Item views are cached per position instead of recycling convertView
        convertView = map.get(position);
        MyTag mytag;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params without adding it to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.phonecontact_item, parent, false);
            mytag = new MyTag();
            mytag.img = (ImageView) convertView.findViewById(R.id.item_avatar);
            mytag.line = (ImageView) convertView.findViewById(R.id.line);
            mytag.text_char = (TextView) convertView.findViewById(R.id.text_char);
            mytag.text_text = (TextView) convertView.findViewById(R.id.item_nickname);
            mytag.yesno = (TextView) convertView.findViewById(R.id.yesno);
            mytag.xxname = (TextView) convertView.findViewById(R.id.item_xxname);
            mytag.btn_add = (Button) convertView.findViewById(R.id.add);

            convertView.setTag(mytag);
        } else {
            mytag = (MyTag) convertView.getTag();
        }

        final User user = list.get(position);

        // Same relative-URL rule as the other adapters: Global.baseURL is put in front, and the
        // default head is used when the URL is null or empty.
        if (user.userImageUrl != null && !user.userImageUrl.equals("")) {
            LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl,
                    mytag.img, null, true);
        } else {
            mytag.img.setImageResource(R.mipmap.default_head);
        }

        // Rows without a userName skip all header, name and button binding done inside this block.
        if (user.userName != null && !user.userName.equals("")) {
            try {
                String catalog;

                // 取拼音的首字母
                if (TextUtils.isEmpty(user.pinyin)) {
                    // An empty pinyin puts the contact under #.
                    catalog = "#";
                } else {
                    catalog = user.pinyin.substring(0, 1);
                }

                // 查看是否符合A-z的正则匹配规则
                if (!catalog.matches("([A-Z]+)|([a-z]+)")) {
                    // Any first character outside A–Z and a–z, such as a digit, also puts the
                    // contact under #.
                    catalog = "#";
                }

                // The first row always starts a section, so it shows its letter and no divider.
                if (position == 0) {
                    mytag.text_text.setText(user.userName);
                    mytag.text_char.setVisibility(View.VISIBLE);
                    mytag.text_char.setText(catalog);
                    mytag.line.setVisibility(View.GONE);
                } else if (list.get(position - 1).userName != null
                        && !list.get(position - 1).userName.equals("")) {
                    // The previous row's letter is worked out the same way: "li" after "lan" gives
                    // l equal to l and shows only the divider, while "ma" after "lan" shows the
                    // header m.
                    String lastCatalog;
                    if (TextUtils.isEmpty(list.get(position - 1).pinyin)) {
                        lastCatalog = "#";
                    } else {
                        lastCatalog = getItemFirst(position - 1);
                    }

                    if (!lastCatalog.matches("([A-Z]+)|([a-z]+)")) {
                        lastCatalog = "#";
                    }
                    if (catalog.equals(lastCatalog)) {
                        mytag.text_char.setVisibility(View.GONE);
                        mytag.line.setVisibility(View.VISIBLE);
                    } else {
                        mytag.text_char.setVisibility(View.VISIBLE);
                        mytag.text_char.setText(catalog);
                        mytag.line.setVisibility(View.GONE);
                    }
                }

                // addGlag "0" shows the invite button with an empty second name line, "1" shows
                // the added label and no button, and "2" shows the add button; any other value
                // leaves these views as they were.
                if ("0".equals(user.addGlag)) {
                    mytag.text_text.setText(user.userName);
                    mytag.xxname.setText("");
                    mytag.yesno.setVisibility(View.GONE);
                    mytag.btn_add.setVisibility(View.VISIBLE);
                    mytag.btn_add.setText("邀请");

                    // Each bind attaches a fresh listener holding this position, so a tap reports
                    // this row's index to mListener.
                    mytag.btn_add.setOnClickListener(new MyOnClickItem(position));
                } else if ("1".equals(user.addGlag)) {
                    mytag.text_text.setText(user.userName);
                    mytag.xxname.setText("e学:" + user.fullName);

                    mytag.yesno.setVisibility(View.VISIBLE);
                    mytag.yesno.setText("已添加");
                    mytag.btn_add.setVisibility(View.GONE);
                } else if ("2".equals(user.addGlag)) {
                    mytag.text_text.setText(user.userName);
                    mytag.xxname.setText("e学:" + user.fullName);

                    mytag.yesno.setVisibility(View.GONE);
                    mytag.btn_add.setVisibility(View.VISIBLE);
                    mytag.btn_add.setText("添加");
                    mytag.btn_add.setOnClickListener(new MyOnClickItem(position));
                }

            } catch (Exception e) {
            }

        }

        map.put(position, convertView);
        return convertView;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Linear scan returning the first user whose userName, converted to its first spelled
        // letter and upper-cased, equals the section char code; section 76 matches a name spelled
        // from L. Users without a userName, or whose conversion throws, are skipped, and no match
        // gives -1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).userName != null && !list.get(i).userName.equals("")) {
                String l;
                try {
                    l = PingYinUtil.converterToFirstSpell(list.get(i).userName)
                            .substring(0, 1);
                    char firstChar = l.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                } catch (Exception e) {
                }
            }
        }
        return -1;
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
     * 添加一个联系人的接口
     */
    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; taps before then do nothing.
     */
    private onItemClickListener mListener = null;

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Holds the position from bind time so the listener receives the index of the tapped row.
     */
    private class MyOnClickItem implements View.OnClickListener {

        private final int position;

        public MyOnClickItem(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, position);
            }
        }
    }

    /**
     * Holder kept as the row tag so a cached view gives back its children without new lookups.
     */
    static class MyTag {
        ImageView img;
        ImageView line;
        TextView text_char;
        TextView text_text;
        TextView xxname;
        TextView yesno;
        Button btn_add;
    }
}
