/*
 * Feeds a RecyclerView whose first row is a meal-menu header and whose other rows are comments,
 * all taken from one mixed list. getItemViewType sends only position 0 to the header type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then casts the entry at that
 * position, so the list must hold a Menu at index 0 and MenuComment objects after it. For each
 * meal field the header splits the text into items, and addView rebuilds one centered TextView per
 * item inside that meal's container. Comment rows show the author, avatar, text and an optional
 * reply, with every text first passed through the shared SmileyParser.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.Menu;
import com.daltaria.xiaoxin.model.MenuComment;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.SmileyParser;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's own list reference; getItemCount and the header's comment count read its
     * current size, so the caller must notify the adapter after changing it.
     */
    private ArrayList<Object> list;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; the two must
     * stay distinct.
     */
    private int TypeMENU = 0;
    private int TypeCOMENT = 1;
    /**
     * Created once per adapter and reused for the description, each comment and each reply before
     * the text is set on a TextView.
     */
    private SmileyParser smileyParser;

    public MyAdapter(Context context, ArrayList<Object> list) {
        this.context = context;
        this.list = list;
        smileyParser = new SmileyParser(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown viewType, and getItemViewType never returns one, so a
        // holder is always created.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TypeMENU) {
            viewHolder = new MyViewHolderMenu(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_header, parent, false));
        } else if (viewType == TypeCOMENT) {
            // The header is inflated against parent without attaching, so its root XML layout
            // attributes apply; the comment row is inflated with no parent, so RecyclerView gives
            // its root default layout parameters instead.
            viewHolder = new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_comment_item, null));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolderMenu) {
            MyViewHolderMenu holderMenu = (MyViewHolderMenu) holder;
            // The cast relies on index 0 holding a Menu, since only position 0 reaches this
            // branch.
            Menu menu = (Menu) list.get(position);

            // Every meal field follows this pattern: non-empty text shows its label row and item
            // container and rebuilds the items, and empty text hides both. The split pattern
            // accepts both the ASCII comma and the full-width comma, so "rice，egg, milk" gives
            // three items ("rice", "egg", " milk"), trimmed later in addView. "a,,b" keeps an
            // empty middle item, while a trailing comma adds none because String.split drops
            // trailing empty strings.
            if (!CommonTools.isEmpty(menu.breakfast)){
                holderMenu.relative_zaocan.setVisibility(View.VISIBLE);
                holderMenu.breakfast.setVisibility(View.VISIBLE);
                String breakfast = menu.breakfast;
                String[] split = breakfast.split(",|，");
                // addView clears the container first, so rebinding a recycled header replaces its
                // items rather than appending to them.
                addView(split, holderMenu.breakfast);
            } else {
                holderMenu.relative_zaocan.setVisibility(View.GONE);
                holderMenu.breakfast.setVisibility(View.GONE);
            }
            // Extras have their own label row and container, so a meal can show extras even when
            // its main field is empty.
            if (!CommonTools.isEmpty(menu.breakfastPlus)){
                holderMenu.relative_exzaocan.setVisibility(View.VISIBLE);
                holderMenu.extra_breakfast.setVisibility(View.VISIBLE);
                String breakfastPlus = menu.breakfastPlus;
                String[] split = breakfastPlus.split(",|，");
                addView(split, holderMenu.extra_breakfast);
            }else {
                holderMenu.relative_exzaocan.setVisibility(View.GONE);
                holderMenu.extra_breakfast.setVisibility(View.GONE);
            }

            if (!CommonTools.isEmpty(menu.lunch)){
                holderMenu.relative_wucan.setVisibility(View.VISIBLE);
                holderMenu.lunch.setVisibility(View.VISIBLE);
                String lunch = menu.lunch;
                String[] split = lunch.split(",|，");
                addView(split, holderMenu.lunch);
            }else {
                holderMenu.relative_wucan.setVisibility(View.GONE);
                holderMenu.lunch.setVisibility(View.GONE);
            }
            if (!CommonTools.isEmpty(menu.lunchPlus)){
                holderMenu.relative_exwucan.setVisibility(View.VISIBLE);
                holderMenu.extra_lunch.setVisibility(View.VISIBLE);
                String lunchPlus = menu.lunchPlus;
                String[] split = lunchPlus.split(",|，");
                addView(split, holderMenu.extra_lunch);
            }else {
                holderMenu.relative_exwucan.setVisibility(View.GONE);
                holderMenu.extra_lunch.setVisibility(View.GONE);
            }
            if (!CommonTools.isEmpty(menu.dinner)){
                holderMenu.relative_wancan.setVisibility(View.VISIBLE);
                holderMenu.dinner.setVisibility(View.VISIBLE);
                String dinner = menu.dinner;
                String[] split = dinner.split(",|，");
                addView(split, holderMenu.dinner);
            }else {
                holderMenu.relative_wancan.setVisibility(View.GONE);
                holderMenu.dinner.setVisibility(View.GONE);
            }
            if (!CommonTools.isEmpty(menu.dinnerPlus)){
                holderMenu.relative_exwancan.setVisibility(View.VISIBLE);
                holderMenu.extra_dinner.setVisibility(View.VISIBLE);
                String dinnerPlus = menu.dinnerPlus;
                String[] split = dinnerPlus.split(",|，");
                addView(split, holderMenu.extra_dinner);
            }else {
                holderMenu.relative_exwancan.setVisibility(View.GONE);
                holderMenu.extra_dinner.setVisibility(View.GONE);
            }

            // The else branch hides the description and the non-empty branch shows it again, so a
            // recycled header never keeps a description hidden by an earlier bind.
            if (!CommonTools.isEmpty(menu.description)){
                holderMenu.descrip.setVisibility(View.VISIBLE);
                holderMenu.descrip.setText(smileyParser.replace(menu.description, holderMenu.descrip));
            }else {
                holderMenu.descrip.setVisibility(View.GONE);
            }

            // A meal's outer block is hidden only when both its main and extra items are empty.
            // Otherwise it is set back to VISIBLE, so a recycled header never keeps a block hidden
            // by an earlier bind.
            if (CommonTools.isEmpty(menu.breakfast) && CommonTools.isEmpty(menu.breakfastPlus)){
                holderMenu.linearLayout_break.setVisibility(View.GONE);
            } else {
                holderMenu.linearLayout_break.setVisibility(View.VISIBLE);
            }
            if (CommonTools.isEmpty(menu.lunch) && CommonTools.isEmpty(menu.lunchPlus)){
                holderMenu.linearLayout_lunch.setVisibility(View.GONE);
            } else {
                holderMenu.linearLayout_lunch.setVisibility(View.VISIBLE);
            }
            if (CommonTools.isEmpty(menu.dinner) && CommonTools.isEmpty(menu.dinnerPlus)){
                holderMenu.linearLayout_dinner.setVisibility(View.GONE);
            } else {
                holderMenu.linearLayout_dinner.setVisibility(View.VISIBLE);
            }



            // Every entry after the header is one comment, so list.size() - 1 is the count. A
            // header plus 3 comments shows 评论列表(3), and a list holding only the header hides the
            // comment bar.
            if (list.size() > 1) {
                holderMenu.relative_comment.setVisibility(View.VISIBLE);
                holderMenu.comment.setText("评论列表(" + (list.size() - 1) + ")");
            } else {
                holderMenu.relative_comment.setVisibility(View.GONE);
            }
        } else if (holder instanceof MyViewHolder) {
            // Every position after 0 is cast to MenuComment, so any other type there fails with a
            // ClassCastException.
            MenuComment menuComment = (MenuComment) list.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.name.setText(menuComment.userName);
            myViewHolder.commnet.setText(smileyParser.replace(menuComment.content, myViewHolder.commnet));

            // For an empty path, displayImg sets the default head image instead of leaving the
            // previous row's picture on a recycled view.
            displayImg(menuComment.s_url, myViewHolder.image_heard);
            // Visibility is set on both branches, so a recycled row does not keep the previous
            // comment's reply block.
            if (!CommonTools.isEmpty(menuComment.reply)){
                myViewHolder.school_reply.setVisibility(View.VISIBLE);
                myViewHolder.school_comment.setText(smileyParser.replace(menuComment.reply, myViewHolder.school_comment));
            }else {
                myViewHolder.school_reply.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the header, so a list holding only a Menu shows one row.
        return list.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, not on the object's class, which is why the casts in
        // onBindViewHolder depend on the list's order.
        return position == 0 ? TypeMENU : TypeCOMENT;
    }

    /**
     * Looks up the menu_header views once at creation, so each bind only changes visibility and
     * contents.
     */
    class MyViewHolderMenu extends RecyclerView.ViewHolder {
        TextView comment;
        RelativeLayout relative_comment;
        RelativeLayout relative_zaocan;
        RelativeLayout relative_exzaocan;
        RelativeLayout relative_wucan;
        RelativeLayout relative_exwucan;
        RelativeLayout relative_wancan;
        RelativeLayout relative_exwancan;
        TextView descrip;
        LinearLayout linearLayout_break;
        LinearLayout linearLayout_lunch;
        LinearLayout linearLayout_dinner;

        LinearLayout breakfast,lunch,dinner,extra_breakfast,extra_lunch,extra_dinner;
        LinearLayout linear_zaocan,linear_wucan,linear_wancan;
        public MyViewHolderMenu(View view) {
            super(view);
            comment = (TextView) view.findViewById(R.id.comment);
            relative_comment = (RelativeLayout) view.findViewById(R.id.relative_comment);
            descrip = (TextView) view.findViewById(R.id.descrip);

            linearLayout_break = (LinearLayout) view.findViewById(R.id.linearLayout_break);
            linearLayout_lunch = (LinearLayout) view.findViewById(R.id.linearLayout_lunch);
            linearLayout_dinner = (LinearLayout) view.findViewById(R.id.linearLayout_dinner);

            relative_zaocan = (RelativeLayout) view.findViewById(R.id.relative_zaocan);
            relative_exzaocan = (RelativeLayout) view.findViewById(R.id.relative_exzaocan);
            relative_wucan = (RelativeLayout) view.findViewById(R.id.relative_wucan);
            relative_exwucan = (RelativeLayout) view.findViewById(R.id.relative_exwucan);
            relative_wancan = (RelativeLayout) view.findViewById(R.id.relative_wancan);
            relative_exwancan = (RelativeLayout) view.findViewById(R.id.relative_exwancan);

            breakfast = (LinearLayout) view.findViewById(R.id.breakfast);
            lunch = (LinearLayout) view.findViewById(R.id.lunch);
            dinner = (LinearLayout) view.findViewById(R.id.dinner);

            extra_breakfast = (LinearLayout) view.findViewById(R.id.extra_breakfast);
            extra_lunch = (LinearLayout) view.findViewById(R.id.extra_lunch);
            extra_dinner = (LinearLayout) view.findViewById(R.id.extra_dinner);

            linear_zaocan = (LinearLayout) view.findViewById(R.id.linear_zaocan);
            linear_wucan = (LinearLayout) view.findViewById(R.id.linear_wucan);
            linear_wancan = (LinearLayout) view.findViewById(R.id.linear_wancan);
        }
    }

    /**
     * Looks up the comment row's views once, so each bind only sets the texts, the avatar and the
     * reply visibility.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, commnet,school_comment;
        ImageView image_heard;
        RelativeLayout school_reply;

        public MyViewHolder(View view) {
            super(view);
            image_heard = (ImageView) view.findViewById(R.id.image_heard);
            name = (TextView) view.findViewById(R.id.name);
            commnet = (TextView) view.findViewById(R.id.comment);
            school_comment = (TextView) view.findViewById(R.id.school_comment);
            school_reply = (RelativeLayout) view.findViewById(R.id.school_reply);
        }
    }

    /**
     * A non-empty face is treated as a path relative to Global.baseURL and appended to it before
     * loading.
     */
    private void displayImg(String face, ImageView user_iocn) {
        if (CommonTools.isEmpty(face)) {
            user_iocn.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + face, user_iocn, null, true);

        }

    }

    /**
     * Scratch values used only inside addView: height holds the text-bounds height of the most
     * recently added item.
     */
    private int height;
    private int hight;

    /**
     * Rebuilds layout's children from str, one wrapping, centered, 13sp TextView per trimmed item,
     * in array order. The layout is then given width 0 and weight 1, which shares space by weight
     * only when its parent is a horizontal LinearLayout. An empty array leaves the container with
     * no children.
     */
    public void addView(String[] str, LinearLayout layout) {

        layout.removeAllViews();
        for (int i = 0; i < str.length; i++) {
            TextView tv = new TextView(context);
            tv.setSingleLine(false);
            tv.setIncludeFontPadding(false);
            tv.setTextSize(13);
            tv.setTextColor(context.getResources().getColor(R.color.menu_color));
            // These padding values are raw pixels, not dp, so the spacing changes with screen
            // density.
            tv.setPadding(8, 12, 8, 8);
            tv.setGravity(Gravity.CENTER);
            tv.setText(str[i].trim());
            // The text bounds are measured for each item, but only the last item's value remains
            // in height until the reset below.
            Rect bounds = new Rect();
            TextPaint paint = tv.getPaint();
            paint.getTextBounds(tv.getText().toString(), 0, tv.getText().length(), bounds);
            height = bounds.height();
            layout.addView(tv);
            // New children carry no LayoutParams until they are attached, so this is read after
            // addView. The sum is a field that is cleared at the end of each call.
            hight += layout.getChildAt(i).getLayoutParams().height;
        }
        // Replaces any layout parameters the container had from XML on every call.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layout.setLayoutParams(layoutParams);
        // Both height and hight are cleared here, so nothing carries over to the next call.
        height = 0;
        hight = 0;
    }
}
