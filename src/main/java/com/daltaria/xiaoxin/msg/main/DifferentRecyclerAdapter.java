/*
 * Binds message-centre entries (MsgCenter) into a recycler list whose row layout depends on each
 * item's newstype string. getLayoutResId picks one of five layouts for each item. onUpdate then
 * fills the reply layout for types 1, 4, 5 and 6 and the class-dynamic layout for types 2, 3 and
 * 7, using the item's text, time, avatar and optional picture.
 */
package com.daltaria.xiaoxin.msg.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.MsgCenter;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.view.easycommonadapter.BaseAdapterHelper;
import com.daltaria.xiaoxin.view.easycommonadapter.CommonRecyclerAdapter;

import java.util.List;

/**
 *  将不同的view当成adapter里面的条目类型处理
 */
public class DifferentRecyclerAdapter extends CommonRecyclerAdapter<MsgCenter> {

    private final int REPLYVIEW = 0;//回复我的
    private final int ONLINESCHOOLREPLYVIEW = 1;//在线学校回复
    private final int MEDALEXCHANGEVIEW = 2;//勋章兑换
    private final int DIRECTBROADCASTVIEW = 3;//直播通知
    private final int CLASSDYNAMICVIEW = 4;//班级动态

    public DifferentRecyclerAdapter(Context context, int layoutResId, List<MsgCenter> data) {
        super(context, layoutResId, data);
    }


    @Override
    public int getLayoutResId(MsgCenter item, int position) {
        // Mapping: "1", "4", "5" and "6" use the reply layout, and "0" uses the online-school
        // layout. "2", "3" and "7" use the class-dynamic layout, and "9" uses the medal layout.
        // Any other value, such as "8", falls through to the broadcast layout.
        if(item.getNewstype().equals("1")||item.getNewstype().equals("4") || item.getNewstype().equals("5") || item.getNewstype().equals("6")){
            return R.layout.layout_msgcenter_replyview;
        }else if(item.getNewstype().equals("0")){
            return R.layout.layout_msgcenter_onlineschoolreply;
        }else if(item.getNewstype().equals("2")||item.getNewstype().equals("3") || item.getNewstype().equals("7")){
            return R.layout.layout_msgcenter_classdynamic;
        }else if(item.getNewstype().equals("9")){
            return R.layout.layout_msgcenter_medalexchange;
        }else{
            return R.layout.layout_msgcenter_directbroadcast;
        }
    }

    @Override
    public void onUpdate(BaseAdapterHelper helper, MsgCenter item, int position) {
        String newstype = item.getNewstype();
        // Only types 1 to 7 fill in views here. All other types are left with the layout's default
        // content.
        switch (newstype){
            case "1"://你问我答
            case "4"://班级动态评论
            case "5"://作业批改
            case "6"://班级通知
                // The nested check picks the tag: "1" gives #你问我答, "4" gives #班级动态, "5" gives
                // #作业批改, and the remaining case "6" gives #班级通知.
                helper.setText(R.id.type, newstype.equals("1") ? "#你问我答" : newstype.equals("4") ? "#班级动态" : newstype.equals("5") ? "#作业批改" : "#班级通知");
                helper.setMText(R.id.expandable_text, "回复内容：" + item.getContent());
                helper.setText(R.id.reply_time_label, "回复时间：");
                // Visibility is set on every bind because the recycler reuses rows. The else
                // branch below hides the image again when there is no picture to show.
                helper.setVisible(R.id.image, true);
                // Both time views show the same createtime, converted to a long and then formatted
                // by CommonTools.
                helper.setText(R.id.reply_time, CommonTools.format(CommonTools.dateToLong(item.getCreatetime()), true));
                helper.setText(R.id.time, CommonTools.format(CommonTools.dateToLong(item.getCreatetime()), true));
                helper.setImageHead(R.id.usericon, Global.baseURL + item.getHeadpic());
                helper.setText(R.id.user_name,item.getReplyname());
                // Despite its name, this field carries picture paths joined by ';' for type 1 (for 4
                // and 5 it is the class id, for 6 the notice type). Only the first path is shown, and
                // the avatar is shown at 70x70.
                final String classid = item.getClassid();//图片路径，以;分隔
                if (newstype.equals("1") && !CommonTools.isEmpty(classid)) {
                    helper.setVisible(R.id.image, true);
                    // Example: "a.jpg;b.jpg" shows Global.baseURL + "a.jpg" here. The click below
                    // passes the whole string to ClazzPhotoActivity with ID 0.
                    final String[] pic = classid.split(";");
                    helper.setImageCommon(R.id.image, Global.baseURL + pic[0]);
                    helper.setImageHeadWithSize(R.id.usericon, Global.baseURL + item.getHeadpic(),70,70);
                    // The picture spans the row width, and its height is 150 dp passed through
                    // dip2px.
                    helper.getView(R.id.image).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    helper.getView(R.id.image).getLayoutParams().height = CommonTools.dip2px(mContext, 150);
                    helper.getView(R.id.image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", 0);
                            bundle.putString("pics", classid);
                            CommonTools.startActivity(mContext, ClazzPhotoActivity.class, bundle);
                        }
                    });
                } else {
                    helper.getView(R.id.image).setVisibility(View.GONE);
                }
                break;
            case "2":
            case "3":
            case "7"://班级动态
                // Names longer than 10 characters are cut to their first 10 plus "...". A
                // 12-character name therefore shows 10 characters and the ellipsis.
                helper.setText(R.id.username, item.getReplyname().length() > 10 ? item.getReplyname().substring(0, 10) + "..." : item.getReplyname());
                helper.setText(R.id.time, CommonTools.format(CommonTools.dateToLong(item.getCreatetime()), true));
                helper.setMText(R.id.expandable_text,"动态内容："+ item.getContent());
                helper.setImageHeadWithSize(R.id.usericon,Global.baseURL+item.getHeadpic(),70,70);
                // Only the gift line and the tag differ between these types. Type 2 shows the
                // points followed by 积分, type 3 shows the gift name under #班级动态, and type 7 shows
                // the gift name under #积分商城.
                if(item.getNewstype().equals("2")){
                    helper.setText(R.id.gift, item.getPoint() + "积分");
                    helper.setText(R.id.type,"#班级动态");
                }else if(item.getNewstype().equals("3")){
                    helper.setText(R.id.gift,item.getGiftName());
                    helper.setText(R.id.type,"#班级动态");
                }else{//7积分商城
                    helper.setText(R.id.gift,item.getGiftName());
                    helper.setText(R.id.type,"#积分商城");
                }
                break;
        }
    }

}
