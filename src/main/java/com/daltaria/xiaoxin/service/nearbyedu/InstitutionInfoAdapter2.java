/*
 * Renders one institution or teacher profile as a list with a single row, built from the Teacher
 * passed to the constructor. getView inflates the row once, caches its child views in a ViewHolder
 * kept in the view's tag, and rebinds every field from the teacher on each call. The teacher's
 * type picks the layout: type 0 shows personal certificate badges and shared results, and any
 * other type shows a coupon row and a licence badge. The adapter is also the click listener for
 * the row's children. onClick sends the user to the authentication, article or online-school
 * screens, or passes the coupon click to the hosting context, which must be an
 * InstitutionInfoActivity2.
 */
package com.daltaria.xiaoxin.service.nearbyedu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.model.Article;
import com.daltaria.xiaoxin.model.InstititionArticle;
import com.daltaria.xiaoxin.model.OnlineSchool;
import com.daltaria.xiaoxin.model.Teacher;
import com.daltaria.xiaoxin.service.adapter.CharacterAdapter;
import com.daltaria.xiaoxin.service.adapter.NearbyEduVideoPhotoAdapter;
import com.daltaria.xiaoxin.service.onlineschool.WebviewJavaScriptActivityS;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.PictureUtils;
import com.daltaria.xiaoxin.view.NoScrollGridView;

import java.util.ArrayList;

/**
 * Child views register this adapter as their listener, so every click in the row arrives at
 * onClick, which dispatches on the view id.
 */
public class InstitutionInfoAdapter2 extends BaseAdapter implements View.OnClickListener {

    private ArrayList<InstititionArticle> data;
    private ArrayList<String> s = new ArrayList<>();
    private Context context;
    /**
     * The one record that both binding and click handling read; it is set once in the constructor
     * and never replaced.
     */
    private Teacher teacher;

    public InstitutionInfoAdapter2(Context context, Teacher data) {
        this.context = context;
        teacher = data;
    }

    @Override
    public int getCount() {
        // There is always exactly one row, so position is always 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself because there is no per-row model object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            return getInfoView(position, convertView, parent);
    }

    /**
     * Inflation and view lookup happen only when no recycled view is given. initView runs on every
     * call, so a reused row is rebound from the current teacher.
     */
    private View getInfoView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_institution_info2, parent, false);
            findInfoViewById(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
            initView(holder);
        return view;
    }

    private void initView(ViewHolder holder) {
        // Type 0 is the personal profile. It shows the ID-card and certificate badges, uses the
        // section for shared results instead of coupons, hides the coupon arrow and the
        // video/photo block, and makes the certification row open the authentication screen.
        if (teacher.type ==0){
            // The literal string "null" counts as absent, just like null or "", and the same test
            // guards every URL field below.
            if (!TextUtils.isEmpty(teacher.idcardUrl) && !"null".equals(teacher.idcardUrl)){
                holder.renzheng1.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(teacher.certUrl) && !"null".equals(teacher.certUrl)){
                holder.renzheng2.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(teacher.majorUrl) && !"null".equals(teacher.majorUrl)){
            }
            holder.youhui_tv.setText("成果分享：");
            holder.arrow.setVisibility(View.GONE);
            holder.video_photo_ll.setVisibility(View.GONE);
            holder.renzheng_re.setOnClickListener(this);
            // Falls back to the placeholder "no results yet" when the share text is missing or
            // "null".
            if (!TextUtils.isEmpty(teacher.share) && !teacher.share.equalsIgnoreCase("null")){
                holder.youhui_desc.setText(teacher.share);
            }else {
                holder.youhui_desc.setText("暂无成果");
            }
        }else{
            // The listener goes on before setClickable, because setOnClickListener makes the view
            // clickable. The setClickable(false) that follows is what disables the row when there
            // is no coupon.
            holder.distance_ll.setOnClickListener(this);
            if (!TextUtils.isEmpty(teacher.couponUrl) && !teacher.couponUrl.equalsIgnoreCase("null")) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.distance_ll.setClickable(true);
                holder.youhui_desc.setText(teacher.couponTitle);
            }else {
                holder.arrow.setVisibility(View.GONE);
                holder.distance_ll.setClickable(false);
                holder.youhui_desc.setText("暂无优惠信息");
            }
            // The business licence badge appears only for non-personal types.
            if (!TextUtils.isEmpty(teacher.licenseUrl)&!"null".equals(teacher.licenseUrl)) {
                holder.renzheng.setVisibility(View.VISIBLE);
            }

            holder.youhui_tv.setText("优惠：");
            holder.renzheng_arrow.setVisibility(View.GONE);

        }
        // The headline row gets its click listener only when an article id exists; otherwise it
        // shows "no headline" and hides its arrow.
        if (CommonTools.isEmpty(teacher.articleId)){
            holder.right_arrow.setVisibility(View.GONE);
            holder.content.setText("暂无头条");
        }else {
            holder.right_arrow.setVisibility(View.VISIBLE);
            holder.top_edu.setOnClickListener(this);
            holder.content.setText(teacher.articleTitle);
        }
        holder.desc.setText(teacher.desc);
        holder.address.setText(teacher.address);

        // The characteristic tags are separated by semicolons. For example, "a;b;c" becomes three
        // grid cells, and trailing empty entries are dropped by split.
        String[] split1 = teacher.characteristic.split(";");
        CharacterAdapter characterAdapter = new CharacterAdapter(split1,context);
        holder.gridview1.setAdapter(characterAdapter);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.zbjy_bg);
        // Crops the bottom half of the background image. A 400-px-high bitmap starts at y=200 with
        // height 200; an odd height of 401 also gives y=200 and height 200, which drops the last
        // row.
        Bitmap cutBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2, bitmap.getWidth(), bitmap.getHeight()/2);
        Bitmap blurBitmap = PictureUtils.doBlur(cutBitmap,10,true);
    }

    /**
     * Runs once per inflated view. The video/photo and online-school listeners are attached here,
     * while the other click targets get their listeners in initView depending on the data.
     */
    private void findInfoViewById(ViewHolder holder, View view) {
        holder.arrow  = (ImageView) view.findViewById(R.id.arrow);
        holder.renzheng_arrow= (ImageView) view.findViewById(R.id.renzheng_arrow);

        holder.gridview = (NoScrollGridView) view.findViewById(R.id.gridview);
        holder.ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
        holder.all_videophoto = (LinearLayout) view.findViewById(R.id.all_videophoto);
        holder.all_videophoto.setOnClickListener(this);
        holder.distance_ll = (RelativeLayout) view.findViewById(R.id.distance_ll);
        holder.renzheng_re = (RelativeLayout) view.findViewById(R.id.renzheng_re);
        holder.top_edu = (RelativeLayout) view.findViewById(R.id.top_edu);
        holder.video_photo_ll = (LinearLayout) view.findViewById(R.id.video_photo_ll);
        holder.renzheng = (TextView) view.findViewById(R.id.renzheng);
        holder.renzheng1 = (TextView) view.findViewById(R.id.renzheng1);
        holder.renzheng2 = (TextView) view.findViewById(R.id.renzheng2);

        holder.desc = (TextView) view.findViewById(R.id.desc);
        holder.youhui_tv = (TextView) view.findViewById(R.id.youhui_tv);
        holder.youhui_desc = (TextView) view.findViewById(R.id.youhui_desc);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.commentCount = (TextView) view.findViewById(R.id.commentCount);
        holder.address = (TextView) view.findViewById(R.id.address);
        holder.gridview1 = (NoScrollGridView) view.findViewById(R.id.grid_view);

        holder.yuyue_count = (TextView) view.findViewById(R.id.yuyue_count);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.photo = (TextView) view.findViewById(R.id.photo);
        holder.onlineschool = (TextView) view.findViewById(R.id.onlineschool);
        holder.onlineschool.setOnClickListener(this);
        holder.video_line2 = view.findViewById(R.id.video_line2);
        holder.video_line1 = view.findViewById(R.id.video_line1);
        holder.top_ll = (LinearLayout) view.findViewById(R.id.top_ll);
        holder.right_arrow = (ImageView) view.findViewById(R.id.right_arrow);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Sends the whole Teacher to the authentication screen as a Serializable under the key
            // "teacher".
            case R.id.renzheng_re:
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("teacher",teacher);
                Intent intent1 = new Intent(context,AuthenticationActivity.class);
                intent1.putExtras(bundle1);
                context.startActivity(intent1);
                break;

            case R.id.distance_ll:
                // InstitutionInfoActivity2, the one screen that shows this adapter, opens the coupon.
                ((View.OnClickListener) context).onClick(v);
                break;

            // Copies the teacher's headline article fields into an Article for the web view;
            // s_creator is filled from platId as well.
            case R.id.top_edu:
                Bundle bund = new Bundle();
                Article article = new Article();
                article.p_id = teacher.articleId;
                article.s_pic = teacher.articlePic;
                article.s_title = teacher.articleTitle;
                article.s_html =  teacher.articleHtml;
                article.collectId = teacher.collectId;
                article.platId = teacher.platId;
                article.s_creator = teacher.platId;
                article.platName = teacher.platName;
                article.s_abstract = teacher.articleDesc;
                article.platImg = teacher.platImg;
                bund.putSerializable("article",article);
                Intent inte = new Intent(context,WebviewJavaScriptActivityS.class);
                inte.putExtras(bund);
                ((InstitutionInfoActivity2)context).startActivityForResult(inte,50);
                break;

            // Opens the platform's online-school page built from the teacher's platform fields.
            // The isFromNearby flag tells that screen where it was opened from.
            case R.id.onlineschool:
                Bundle bundle2 = new Bundle();
                OnlineSchool onlineSchool = new OnlineSchool();
                onlineSchool.p_id = teacher.platId;
                onlineSchool.staticPath = teacher.headLineHtml;
                onlineSchool.s_img = teacher.platImg;
                onlineSchool.s_name = teacher.platName;
                bundle2.putSerializable("onlineSchool",onlineSchool);
                bundle2.putBoolean("isFromNearby",true);
                Intent intent2 = new Intent(context, WebviewJavaScriptActivityS.class);
                intent2.putExtras(bundle2);
                context.startActivity(intent2);
                break;
        }
    }




    /**
     * Holds the row's child views, filled by findInfoViewById and stored in the row's tag so they
     * are looked up only once.
     */
    class ViewHolder {
        private LinearLayout top_ll;
        private View video_line1;
        private View video_line2;
        private ImageView arrow;
        private ImageView renzheng_arrow;
        private TextView renzheng;
        private TextView renzheng1 ;
        private TextView renzheng2 ;
        private RelativeLayout top_edu;
        private RelativeLayout distance_ll;
        private RelativeLayout renzheng_re;
        private LinearLayout commentlist;
        private LinearLayout all_videophoto;
        private LinearLayout video_photo_ll;
        private NoScrollGridView gridview;
        private TextView content;
        private TextView name;
        private TextView commentCount;
        private TextView address;
        private TextView photo;
        private TextView desc;
        private TextView youhui_tv;
        private TextView youhui_desc;
        private TextView yuyue_count;
        private TextView onlineschool;
        private NoScrollGridView gridview1;
        private NearbyEduVideoPhotoAdapter adapter = null;
        private RatingBar ratingbar;
        private String mPageName = "InstitutionInfoActivity";
        private ImageView right_arrow;


    }
}
