package com.daltaria.xiaoxin.view.ExpressionView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.service.adapter.EmojiGridViewAdapter;
import com.daltaria.xiaoxin.util.MsgDelete;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板: pages of emoji (three rows of seven, the last cell of a page is the delete key) with a
 * dot per page under them. initEmojiView ties it to an input box: a tapped emoji's text (e.g.
 * "[微笑]") goes in at the cursor as long as the text stays within maxLength, and the delete key
 * removes what is before the cursor (MsgDelete, which takes an emoji text as one).
 * The emoji texts are R.array.default_smiley_texts; text i is drawn with R.mipmap.f001, f002 ...
 */
public class ExpressionView extends LinearLayout implements AdapterView.OnItemClickListener {
    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /** Emoji cells per page; the last cell is the delete key. */
    private static final int PAGE_SIZE = COLUMNS * ROWS - 1;

    private EditText editText;
    private int maxLength;
    private ViewPager pager;
    private LinearLayout dots;

    public ExpressionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initEmojiView(Context context, EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        // Calling initEmojiView again rebuilds the panel instead of adding a second pager.
        removeAllViews();
        String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
        final ArrayMap<String, Integer> faces = getFaceID(texts);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Cells are square, a seventh of the screen wide; the pager below is three cells high,
        // e.g. 1080 / 7 = 154 px cells and a 462 px pager.
        final int itemWidth = screenWidth / COLUMNS;
        final List<GridView> grids = new ArrayList<>();
        // 45 texts give three pages of 20, 20 and 5; with no texts there are no pages and no dots.
        for (int start = 0; start < texts.length; start += PAGE_SIZE) {
            ArrayList<String> page = new ArrayList<>();
            for (int i = start; i < Math.min(start + PAGE_SIZE, texts.length); i++) {
                page.add(texts[i]);
            }
            GridView gv = new GridView(context);
            gv.setNumColumns(COLUMNS);
            gv.setSelector(android.R.color.transparent);
            gv.setVerticalScrollBarEnabled(false);
            gv.setAdapter(new EmojiGridViewAdapter(context, itemWidth, page, faces));
            // onItemClick takes the adapter's last position as the delete key, so a short last
            // page still ends in delete.
            gv.setOnItemClickListener(this);
            grids.add(gv);
        }

        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pages are the GridViews themselves, so each page view is also its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(grids.get(position));
                return grids.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, itemWidth * ROWS));

        dots = new LinearLayout(context);
        dots.setOrientation(HORIZONTAL);
        dots.setGravity(android.view.Gravity.CENTER);
        int dotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < grids.size(); i++) {
            View dot = new View(context);
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.setMargins(dotSize / 2, dotSize, dotSize / 2, dotSize);
            dots.addView(dot, lp);
        }
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The pager starts on page 0, so the first dot is highlighted before any page change.
        selectDot(0);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each dot gets its own drawable, so the dots can have different colours.
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.parseColor("#999999") : Color.parseColor("#dddddd"));
            dots.getChildAt(i).setBackgroundDrawable(d);
        }
    }

    /**
     * Maps each emoji text to the mipmap "f" + its 1-based index in three digits: text 0 to f001,
     * text 11 to f012. Texts without a picture are left out.
     */
    private ArrayMap<String, Integer> getFaceID(String[] texts) {
        DecimalFormat format = new DecimalFormat("000");
        ArrayMap<String, Integer> map = new ArrayMap<>(texts.length);
        for (int i = 0; i < texts.length; i++) {
            try {
                // The picture is looked up by field name; a text with no matching mipmap field is
                // left out of the map instead of failing.
                Field field = R.mipmap.class.getDeclaredField("f" + format.format(i + 1));
                map.put(texts[i], field.getInt(null));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // no picture for this text
            }
        }
        return map;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before initEmojiView there is no input box, and taps are ignored.
        if (editText == null) {
            return;
        }
        EmojiGridViewAdapter adapter = (EmojiGridViewAdapter) parent.getAdapter();
        if (position == adapter.getCount() - 1) {
            MsgDelete.getInstance(getContext()).delete(editText, true);
            return;
        }
        String name = adapter.getItem(position);
        // The limit counts characters, so an emoji text counts as its full length, e.g. "[微笑]" as
        // 4. An emoji that would go over the limit is dropped.
        if (editText.getText().length() + name.length() <= maxLength) {
            // getSelectionStart is -1 when the box has no cursor; then the emoji goes in at the
            // start.
            int index = Math.max(editText.getSelectionStart(), 0);
            editText.getText().insert(index, name);
        }
    }
}
