/*
 * Binds a list of notices (HomeworkInfo) into list rows: school notices (noticeType "1") get a
 * read-only layout, while class notices ("0" and "2") get author controls, read counts, a voice
 * clip, an avatar and an inline comment list. getView fills a cached ViewHolder on each bind and
 * turns sections on or off by notice type and by whether the stored uid wrote the notice. Comment,
 * read-state and delete actions each send a request through NetConnectTools using the one shared
 * header map, then change the HomeworkInfo list in place and call notifyDataSetChanged. One
 * MediaPlayer and one AnimationDrawable serve every row; playposition and lastimageview record
 * which row is playing, and PlayVoice finds or downloads the audio file before its Handler calls
 * playMusic.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.model.ClassComment;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.serviceschool.NoticeStudentActivity;
import com.daltaria.xiaoxin.timmsg.model.FriendshipInfo;
import com.daltaria.xiaoxin.timmsg.ui.AddFriendActivity;
import com.daltaria.xiaoxin.timmsg.ui.ProfileActivity;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.CustomAlertDialog;
import com.daltaria.xiaoxin.util.DialogManager;
import com.daltaria.xiaoxin.util.LoadingImgUtil;
import com.daltaria.xiaoxin.util.NetConnectTools;
import com.daltaria.xiaoxin.util.NetworkUtils;
import com.daltaria.xiaoxin.util.SmileyParser;
import com.daltaria.xiaoxin.util.UserPreference;
import com.daltaria.xiaoxin.view.ClassInfoCommentView;
import com.daltaria.xiaoxin.view.ExpandableTextView;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.NewNineGridlayout;
import com.daltaria.xiaoxin.view.RectImageView;
import com.daltaria.xiaoxin.view.ninegridview.NineGridlayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;

public class ClassAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start activities and show toasts; PlayVoice casts it to Activity, so
     * voice playback needs an Activity context.
     */
    private Context context;
    /**
     * Holds the caller's list by reference: removeList clears that same list, while addList swaps
     * in a different list object.
     */
    private List<HomeworkInfo> classes;
    private Dialog dialog;
    /**
     * Read once in the constructor and never refreshed. Comparing it with a notice's userId or a
     * comment's s_critic_id decides which delete, shield and read controls appear.
     */
    private String uid = "";
    private boolean add_flag;
    private User user;

    private activityCallBackListener activityListener;
    private OnDeleteCompleteListener listener;
    private OnExpandableChangeListener changeListener;
    private OnItemLongClickListener longClickListener;
    /**
     * One instance is shared by every row and passed to ExpandableTextView.setText along with the
     * row position, so whatever per-row state that view keeps is keyed by list position.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    private SmileyParser smileyParser;
    /**
     * The same map is reused by every request in this adapter. Each request clears it and refills
     * it just before sending, so its contents at any moment belong to the most recent request.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Screen width minus 30dp on each side; for example, a 1080px-wide screen at density 3 gives
     * 1080 - 2 * 90 = 900px.
     */
    private final int nineGridViewWidth;//九宫格图片区域宽度

    /**
     * Replaced by the background of whichever row's button starts playing. Stopping this field
     * stops only the animation of that row.
     */
    private AnimationDrawable animationDrawable = new AnimationDrawable();
    /**
     * One player for the whole list, so starting a clip in one row has to stop the clip in any
     * other row first.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean flag = true;

    /**
     * Half of the grid width after a 3dp gap; with the 900px width at density 3 this is (900 - 9)
     * / 2 = 445 after integer division.
     */
    private int imageHeight = 0;
    private onItemClickListener itemListener = null;
    /**
     * One builder and one span are reused for every row's teacher line; the builder is cleared
     * before each use.
     */
    private SpannableStringBuilder style;
    private ForegroundColorSpan colorSpan;

    public ClassAdapter(Context context, ArrayList<HomeworkInfo> classes) {
        this.context = context;
        this.classes = classes;
        // Caches the logged-in user's id for ownership checks during the adapter's lifetime.
        uid = UserPreference.getInstance(context).getUid();
        smileyParser = new SmileyParser(context);
        nineGridViewWidth = CommonTools.getScreenWidth(context) - CommonTools.dip2px(context, 30) * 2;
        imageHeight = (nineGridViewWidth - CommonTools.dip2px(context, 3)) / 2;
        style = new SpannableStringBuilder("");
        colorSpan = new ForegroundColorSpan(Color.parseColor("#f9895b"));
    }


    /**
     * Empties the list in place without calling notifyDataSetChanged; the caller has to refresh
     * the list view.
     */
    public void removeList() {
        if (classes != null) classes.clear();
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Replaces the backing list instead of appending to it, and a null argument gives an empty
     * list. The list view is not notified here.
     */
    public void addList(List<HomeworkInfo> list) {
        if (list != null) this.classes = list; else classes = new ArrayList<HomeworkInfo>();
    }

    /**
     * Play button of the row that playMusic last switched to; it is reset to the listen icon when
     * another row starts or on MediaPause.
     */
    ImageView lastimageview;
    /**
     * List index of the notice whose clip was last started, or -1 for none. The delete callbacks
     * shift it so it keeps pointing at the same notice after a row is removed.
     */
    int playposition = -1;

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HomeworkInfo classz = classes.get(position);
        final ViewHolder viewHolder;
        // Inflates the layout and looks up all child views only the first time; recycled views get
        // their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_info_item_new,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
            viewHolder.rl_notice_student = (RelativeLayout) convertView.findViewById(R.id.rl_notice_student);
            viewHolder.rl_top = (TextView) convertView.findViewById(R.id.rl_top);

            viewHolder.iv_delete_icon = (ImageView) convertView.findViewById(R.id.iv_delete_icon);
            viewHolder.tv_choose_hasread = (TextView) convertView.findViewById(R.id.tv_choose_hasread);

            viewHolder.rl_class_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_class_bottom);
            viewHolder.bottom_content = (LinearLayout) convertView.findViewById(R.id.bottom_content);
            viewHolder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            viewHolder.tv_school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
            viewHolder.ll_comments_loadmore = (LinearLayout) convertView.findViewById(R.id.ll_comments_loadmore);
            viewHolder.iv_teacher_icon = (RectImageView) convertView.findViewById(R.id.iv_teacher_icon);
            viewHolder.tv_review_count = (TextView) convertView.findViewById(R.id.tv_review_count);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.imageall_relation = (NewNineGridlayout) convertView.findViewById(R.id.imageall_relation);
            viewHolder.more_comment = (TextView) convertView.findViewById(R.id.more_comment);
            viewHolder.ll_comments = (LinearLayout) convertView.findViewById(R.id.ll_comments);
            viewHolder.tv_reador_no = (TextView) convertView.findViewById(R.id.tv_reador_no);
            viewHolder.checkall = (TextView) convertView.findViewById(R.id.checkall);
            viewHolder.yuyin_relation = (RelativeLayout) convertView.findViewById(R.id.yuyin_relation);
            viewHolder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
            viewHolder.play = (ImageView) convertView.findViewById(R.id.play);
            viewHolder.main = (RelativeLayout) convertView.findViewById(R.id.main);
            viewHolder.tv_gotolook = (TextView) convertView.findViewById(R.id.tv_gotolook);
            viewHolder.more_icon = (ImageView)convertView.findViewById(R.id.more_icon);

            viewHolder.content = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
            // Line spacing is set once per inflated view because it stays with the view when it is
            // recycled.
            viewHolder.content.mTv.setLineSpacingDP(1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_time.setText(CommonTools.format(CommonTools.dateToLong(classz.noticCreateTime)));

        // School notices hide voice, delete, mark-read, comments and the bottom bar, and show the
        // school name instead.
        if (classz.noticeType.equals("1")) {
            viewHolder.yuyin_relation.setVisibility(View.GONE);//学校文档没有语音通知
            viewHolder.tv_notice_title.setText("学校通知");//tv_notice_title为头部文字内容
            viewHolder.iv_delete_icon.setVisibility(View.GONE);
            viewHolder.tv_choose_hasread.setVisibility(View.GONE);
            viewHolder.tv_school_name.setVisibility(View.VISIBLE);//学校文档显示右上角的某某小学文字
            viewHolder.rl_class_bottom.setVisibility(View.GONE);//点赞评论选项学校文档没有
            viewHolder.rl_notice_student.setVisibility(View.GONE);
            viewHolder.ll_comments_loadmore.setVisibility(View.GONE);//学校文档没有回帖
            viewHolder.imageall_relation.setVisibility(View.VISIBLE);
            viewHolder.tv_school_name.setText("" + classz.sName);

            if (classz.isTop.equals("1")) {
                viewHolder.rl_top.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rl_top.setVisibility(View.GONE);
            }
            // HTML tags are stripped and two leading spaces are added before smiley parsing; the
            // extra true argument is passed only for school notices.
            viewHolder.content.setText(smileyParser.replace("  " + CommonTools.RemoveHtml(classz.noticContent), viewHolder.content.getmTv()), sparseBooleanArray, position, true);//RemoveHtml是去除h5、head等标签的内容的
        } else {
            // Class notice text is not stripped here on the first bind, but the stripped text is
            // written back into the model further down, so later binds show stripped text.
            viewHolder.content.setText(smileyParser.replace("  " + classz.noticContent, viewHolder.content.getmTv()), sparseBooleanArray, position);
            viewHolder.rl_top.setVisibility(View.GONE);
            viewHolder.tv_notice_title.setText("班级通知");
            viewHolder.imageall_relation.setVisibility(View.VISIBLE);
            // Delete icon and read-status panel appear only when the current user wrote the
            // notice.
            if (uid.equals(classz.userId)) {
                viewHolder.iv_delete_icon.setVisibility(View.VISIBLE);
                viewHolder.rl_notice_student.setVisibility(View.VISIBLE);
                // The listener captures this bind's notice and position, which is why it is
                // attached again on every bind.
                viewHolder.iv_delete_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().createAlertDialog(context, "你确定要删除该通知吗？", "取消", "确定",
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                },
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Type "2" uses the open-class delete endpoint and type
                                        // "0" the class endpoint. Any other type sends nothing but
                                        // still closes the prompt.
                                        if (classz.noticeType.equals("2")) {
                                            deleteOpenClazzInfo(classz, position);
                                        }
                                        if (classz.noticeType.equals("0")) {
                                            deleteClazzInfo(classz, position);
                                        }
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                }).show();
                    }
                });
                // With nothing unread, the "go look" link and arrow are hidden and the all-read
                // message depends on the type: members for type "2", parents otherwise.
                if (classz.noReadNum == 0) {
                    viewHolder.tv_gotolook.setVisibility(View.GONE);
                    viewHolder.more_icon.setVisibility(View.GONE);
                    if (classz.noticeType.equals("2")) {
                        viewHolder.tv_reador_no.setText("所有成员都已读通知");
                    } else {
                        viewHolder.tv_reador_no.setText("所有家长都已读通知");
                    }
                }
                if (classz.noReadNum > 0) {
                    viewHolder.tv_gotolook.setVisibility(View.VISIBLE);
                    viewHolder.more_icon.setVisibility(View.VISIBLE);
                    // For example, hasReadNum 12 and noReadNum 3 give "12人已读通知    3人未读".
                    viewHolder.tv_reador_no.setText(classz.hasReadNum + "人已读通知    " + classz.noReadNum + "人未读");
                }
                // A value of -1 hides the delete icon and read panel, overriding the author check
                // above.
                if (classz.noReadNum == -1) {
                    viewHolder.iv_delete_icon.setVisibility(View.GONE);
                    viewHolder.rl_notice_student.setVisibility(View.GONE);
                }
            } else {
                viewHolder.iv_delete_icon.setVisibility(View.GONE);
                viewHolder.rl_notice_student.setVisibility(View.GONE);
            }
            // A new listener is attached for every bind; clicking it marks the notice as read on
            // the server.
            viewHolder.tv_choose_hasread.setOnClickListener(new MyClickReadOrNoListener(position, viewHolder.tv_choose_hasread));
            // A hasRead of "0" or empty counts as already read and hides the button; any other
            // value shows the "tap to mark read" prompt.
            if (classz.hasRead.equals("0") || CommonTools.isEmpty(classz.hasRead)) {
                viewHolder.tv_choose_hasread.setText("已读");
                viewHolder.tv_choose_hasread.setVisibility(View.GONE);
            } else {
                viewHolder.tv_choose_hasread.setVisibility(View.VISIBLE);
                viewHolder.tv_choose_hasread.setText("点击已读");
            }
            // The voice block appears only when voiceLength is neither "0" nor empty.
            if ("0".equals(classz.voiceLength) || CommonTools.isEmpty(classz.voiceLength)) {
                viewHolder.yuyin_relation.setVisibility(View.GONE);
            } else {
                viewHolder.yuyin_relation.setVisibility(View.VISIBLE);
                viewHolder.play.setBackgroundResource(R.mipmap.btn_listen);
                // When the row that is playing comes back into view, its animation is started
                // again on this view and a new completion listener is attached. The view that
                // first started playback may now belong to a different row.
                if (classz.isBroadCast) {
                    if (mediaPlayer.isPlaying() && playposition == position) {
                        viewHolder.play.setBackgroundResource(R.drawable.animation_yuyin);
                        animationDrawable = (AnimationDrawable) viewHolder.play.getBackground();
                        animationDrawable.start();
                        final ViewHolder holder = viewHolder;
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                classz.isBroadCast = false;
                                animationDrawable.stop();
                                holder.play.setBackgroundResource(R.mipmap.btn_listen);
                            }
                        });
                    }else {
                        viewHolder.play.setBackgroundResource(R.mipmap.btn_listen);
                    }
                }else {
                    viewHolder.play.setBackgroundResource(R.mipmap.btn_listen);
                }
                // The length is shown with a trailing double-quote as a seconds mark.
                viewHolder.voice_time.setText(classz.voiceLength + "\"");
                viewHolder.play.setOnClickListener(new PlayVoice(classz, viewHolder.play, position));
                viewHolder.yuyin_relation.setVisibility(View.VISIBLE);//语音通知
            }
            viewHolder.ll_comments_loadmore.setVisibility(View.VISIBLE);//回复评论
            viewHolder.tv_review_count.setText(classz.criticNum + "");//回复评论的人数
            // For example, subject "数学", name "王" and school "一小" give "数学(王)·一小". indexOf finds
            // the first "·", so the coloured span covers "·一小"; a "·" inside the subject or name
            // would move the start of the span earlier.
            String str = classz.subjectName + "(" + classz.userName + ")·" + classz.sName;
            int fstart = str.indexOf("·");
            int fend = str.length();
            // The shared builder is cleared so text from the previous row does not carry over.
            style.clear();
            style.append(str);
            style.setSpan(colorSpan, fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.tv_teacher_name.setText(style); //教师姓名
            viewHolder.tv_school_name.setVisibility(View.GONE);//学校文档显示右上角的某某小学文字
            viewHolder.rl_class_bottom.setVisibility(View.VISIBLE); //点赞评论选项
            viewHolder.bottom_content.setVisibility(View.VISIBLE);
            // Avatar paths are relative and are prefixed with Global.baseURL; an empty path shows
            // the default head image.
            if (CommonTools.isEmpty(classz.userImgUrl)) {
                viewHolder.iv_teacher_icon.setImageResource(R.mipmap.default_head);
            } else {
                LoadingImgUtil.loadimg(Global.baseURL + classz.userImgUrl, viewHolder.iv_teacher_icon, null, true);
            }
            viewHolder.iv_teacher_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHeaderIcon(classz);
                }
            });
            viewHolder.tv_review_count.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the notice pid on to the hosting activity, which handles the comment
                    // action.
                    if (activityListener != null) {
                        activityListener.clickComment(v, position, classz.pid);
                    }
                }
            });
            viewHolder.rl_notice_student.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the read/unread member list only when the unread count is non-zero,
                    // and stops any playing clip before leaving.
                    if (classz.noReadNum != 0){
                        Bundle b = new Bundle();
                        b.putString("noticeId", classz.pid);
                        b.putString("classId",classz.sid);
                        b.putString("classType", classz.noticeType);
                        CommonTools.startActivity(context, NoticeStudentActivity.class, b);
                        animationDrawable.stop();
                        mediaPlayer.stop();
                    }
                }
            });
            // hasMore is worked out again on every bind from the loaded count alone: true when
            // more than 5 comments are loaded, false otherwise. The load-more click listener is
            // attached only in the "more than 5" branch.
            List<ClassComment> classComments = classz.classCommments;
            if (classComments.size() > 5) {
                classz.hasMore = true;
                if (!classz.hasClickMore) {
                    viewHolder.more_comment.setVisibility(View.VISIBLE);
                } else {
                    if (classz.hasMore) {
                        viewHolder.more_comment.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.more_comment.setVisibility(View.GONE);
                    }
                }
                viewHolder.more_comment.setOnClickListener(new MyClickMoreCommentsListener(position));
            } else {
                //评论的条数大于加载出来的条数
                if (classz.criticNum > classComments.size()) {
                    viewHolder.more_comment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.more_comment.setVisibility(View.GONE);
                }
                classz.hasMore = false;
            }
            // This block sets the final visibility of the link. Before the first load-more it
            // shows when more than 5 are loaded or the server total differs from the loaded count.
            // After a load-more it shows only while the two counts differ.
            if (!classz.hasClickMore) {
                if (classComments.size() > 5) {
                    viewHolder.more_comment.setVisibility(View.VISIBLE);
                } else if (classz.criticNum == classComments.size()) {
                    viewHolder.more_comment.setVisibility(View.GONE);
                } else {
                    viewHolder.more_comment.setVisibility(View.VISIBLE);
                }
            } else {
                if (classz.criticNum == classComments.size()) {
                    viewHolder.more_comment.setVisibility(View.GONE);
                } else {
                    viewHolder.more_comment.setVisibility(View.VISIBLE);
                }
            }

            // A recycled row already has comment views in ll_comments, so those children are
            // reused and either hidden or extended rather than the container being rebuilt.
            if (classComments.size() == 0) {
                viewHolder.ll_comments.setVisibility(View.GONE);
            } else {
                viewHolder.ll_comments.setVisibility(View.VISIBLE);
                LinearLayout ll_comments = viewHolder.ll_comments;
                int childCount = ll_comments.getChildCount();
                if (childCount > 0) {
                    // Before any load-more, a thread with more than 5 loaded shows only the first
                    // 5; otherwise every loaded comment is shown.
                    if (!classz.hasClickMore) {
                        if (classz.hasMore) {
                            if (childCount >= 5) {
                                // For example, 8 existing children and a limit of 5 show children
                                // 0–4 and hide 5–7.
                                reuseCommentView(classComments, ll_comments, childCount, 5, classz);
                            } else {
                                // For example, 3 existing children and a limit of 5 rebind those 3
                                // and add views for comments 3 and 4.
                                reuseAndAddCommentView(classComments, ll_comments, childCount, 5, classz);
                            }
                        } else {
                            if (childCount >= classComments.size()) {
                                reuseCommentView(classComments, ll_comments, childCount, classComments.size(), classz);
                            } else {
                                reuseAndAddCommentView(classComments, ll_comments, childCount, classComments.size(), classz);
                            }
                        }
                    } else {
                        // After load-more has been used, every loaded comment is shown, reusing
                        // and adding children as needed.
                        if (childCount >= classComments.size()) {
                            reuseCommentView(classComments, ll_comments, childCount, classComments.size(), classz);
                        } else {
                            reuseAndAddCommentView(classComments, ll_comments, childCount, classComments.size(), classz);
                        }
                    }
                } else {
                    // A fresh container shows up to 5 comments when criticNum is at least 5,
                    // otherwise every loaded comment. The count never exceeds the loaded list; for
                    // example, criticNum 7 with 3 loaded shows 3.
                    int count = 0;
                    if (classz.criticNum >= 5) {
                        count = Math.min(5, classComments.size());
                    } else {
                        count = classComments.size();
                    }
                    for (int i = 0; i < count; i++) {
                        addCommentIntoContainer(classComments, ll_comments, i, classz);
                    }
                }
            }
        }

        // School notices take their images from pic2 and class notices from pic1. The path
        // segments are swapped to the larger image folders; for example, ".../small/a.jpg" becomes
        // ".../normal/a.jpg".
        String imgUrl = classz.noticeType.equals("1") ? classz.pic2 : classz.pic1;
        imgUrl = imgUrl.replaceAll("/small/", "/normal/").replaceAll("/psmg/", "/pimgs/");


        // The nine-grid is hidden when there is no image string; otherwise showPic lays it out to
        // the precomputed width.
        if (CommonTools.isEmpty(imgUrl)) {
            viewHolder.imageall_relation.setVisibility(View.GONE);
        } else {
            viewHolder.imageall_relation.setVisibility(View.VISIBLE);
            viewHolder.imageall_relation.showPic(nineGridViewWidth, imgUrl);
        }
        // Writes the stripped text back into the model, so the raw HTML is gone for later binds
        // and for any other reader of this object.
        classz.noticContent = CommonTools.RemoveHtml(classz.noticContent);
        viewHolder.content.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                // Only a collapse is reported, with the row position, so the host can react, for
                // example by scrolling.
                if (!isExpanded && changeListener != null) {
                    changeListener.onChange(position);
                }
            }
        });
        if (viewHolder.content.getVisibility() == View.VISIBLE) {
            final ViewHolder holder = viewHolder;
            // The "read all"/"collapse" label appears only when the text takes more than 4 lines,
            // and its wording follows the current collapsed flag.
            viewHolder.content.SetLine(new ExpandableTextView.GetLineCount() {
                @Override
                public void getLine(int number) {
                    if (number > 4) {
                        holder.checkall.setVisibility(View.VISIBLE);
                        holder.checkall.setText(holder.content.mCollapsed ? "查看全文" : "收起");
                    } else if (number <= 4) {
                        holder.checkall.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            viewHolder.checkall.setVisibility(View.GONE);
        }
        final ViewHolder holder = viewHolder;
        viewHolder.checkall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks the inner expand button as if the user had tapped it, then syncs the
                // label and stores the new collapsed flag in the model.
                holder.content.mButton.performClick();
                holder.checkall.setText(holder.content.mCollapsed ? "查看全文" : "收起");
                classz.isOpen = holder.content.mCollapsed;
            }
        });
        // The row's saved collapse state is pushed into the view so a recycled view does not keep
        // the previous row's state.
        viewHolder.content.mCollapsed = classz.isOpen;
        // Long clicks on the text are passed to the host listener with this row's position.
        viewHolder.content.setOnLongClickListener(new ItemLongListener(position));
        return convertView;
    }

    /**
     * Tapping your own avatar only shows a toast. Another user opens their profile if
     * FriendshipInfo lists them as a friend, or the add-friend screen if not; each screen gets the
     * user id under its own extra key.
     */
    private void clickHeaderIcon(HomeworkInfo classz) {
        //头部点击
        if (!classz.userId.equals(uid)) {
            boolean isfriend = FriendshipInfo.getInstance().isFriend(classz.userId);
            if (isfriend) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("identify", classz.userId);
                context.startActivity(intent);
            } else {
                Intent person = new Intent(context, AddFriendActivity.class);
                person.putExtra("id", classz.userId);
                context.startActivity(person);
            }
        } else {
            CommonTools.showToast(context, "亲，这是您自己哦");
        }
    }

    /**
     * Needs childCount < limit and at least limit loaded comments. Existing children are shown and
     * rebound to comments 0..childCount-1, then new views are appended for indices
     * childCount..limit-1.
     */
    private void reuseAndAddCommentView(List<ClassComment> classComments, LinearLayout ll_comments, int childCount, int limit, HomeworkInfo classz) {
        int i;
        for (i = 0; i < childCount; i++) {
            View childAt = ll_comments.getChildAt(i);
            childAt.setVisibility(View.VISIBLE);
            setCommentData(((ViewGroup) childAt), classComments.get(i), classz, i);
        }
        for (i = 0; i < limit - childCount; i++) {
            addCommentIntoContainer(classComments, ll_comments, i + childCount, classz);
        }
    }

    /**
     * Needs childCount >= limit. The first limit children are shown and rebound; the rest are set
     * to GONE but kept in the container for later reuse.
     */
    private void reuseCommentView(List<ClassComment> classComments, LinearLayout ll_comments, int childCount, int limit, HomeworkInfo classz) {
        for (int i = 0; i < childCount; i++) {
            View childAt = ll_comments.getChildAt(i);
            if (i < limit) {
                childAt.setVisibility(View.VISIBLE);
                setCommentData(((ViewGroup) childAt), classComments.get(i), classz, i);
            } else {
                childAt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates and fills a new comment view. The shield icon shows only for a shielded comment
     * written by someone other than the current user, and a click opens the action sheet for this
     * comment index.
     */
    private void addCommentIntoContainer(final List<ClassComment> classComments, LinearLayout ll_comments, final int index, final HomeworkInfo classz) {
        ClassInfoCommentView classInfoCommentView = new ClassInfoCommentView(context);
        final ClassComment classComment = classComments.get(index);
        classInfoCommentView.setDataAndShow(classComment);
        classInfoCommentView.setPingbiVisiable("1".equals(classComment.s_shield) && !classComment.s_critic_id.equals(uid));
        ll_comments.addView(classInfoCommentView.getView());
        classInfoCommentView.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(classComment, index, classz);
            }
        });
    }

    /**
     * Depends on the comment view's layout being a RelativeLayout with exactly 4 children: child 0
     * the shield icon, child 2 the MTextView. Any other layout leaves the view unchanged.
     */
    private void setCommentData(ViewGroup comment, final ClassComment classComment, final HomeworkInfo classz, final int index) {
        if (comment instanceof RelativeLayout) {
            if (comment.getChildCount() == 4) {
                ImageView iv_pingbi = (ImageView) comment.getChildAt(0);
                TextView childAt = (TextView) comment.getChildAt(1);
                final MTextView content = (MTextView) comment.getChildAt(2);
                // INVISIBLE rather than GONE keeps the icon's space, so the text lines up the same
                // whether or not the comment is shielded.
                if ("1".equals(classComment.s_shield) && !classComment.s_critic_id.equals(uid)) {
                    iv_pingbi.setVisibility(View.VISIBLE);
                } else {
                    iv_pingbi.setVisibility(View.INVISIBLE);
                }
                content.setLineSpacingDP(2);
                // Builds "name:content" with the content trimmed; the name and colon take name
                // length + 1 characters, and that count goes to setMText with the light_black1
                // colour. For example, "李" and " hi " give "李:hi" with 2 highlighted characters.
                content.setMText(smileyParser.replace(classComment.s_critic_name + ":" + classComment.s_content.trim(), content), 0, 0, classComment.s_critic_name.length() + 1, context.getResources().getColor(R.color.light_black1));
                comment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog(classComment, index, classz);
                    }
                });

            }
        }
    }

    /**
     * Shows a bottom sheet with shield, delete, copy and cancel for one comment. The dialog field
     * is replaced on each call, so the button callbacks always close the most recently shown
     * sheet.
     */
    private void showDialog(final ClassComment classComment, final int position, final HomeworkInfo classz) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.popmenuclassinfo, null);
            dialog = new Dialog(context, R.style.chooseDialog);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            final Button btn_pingbi = (Button) view.findViewById(R.id.btn_changephone);
            // "0" or empty is labelled "屏蔽" and "1" is labelled "取消屏蔽"; any other value keeps the
            // button's layout text.
            if (classComment.s_shield.equals("0") || classComment.s_shield.equals("")) {
                btn_pingbi.setText("屏蔽");
            } else if (classComment.s_shield.equals("1")) {
                btn_pingbi.setText("取消屏蔽");
            }
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel.setText("取消");
            Button btn_delete = (Button) view.findViewById(R.id.btn_register);
            btn_delete.setText("删除评论");
            // The sheet is closed as soon as the confirmation opens. The confirmation's OK calls
            // PingbiComment with "1" to shield or "0" to unshield.
            btn_pingbi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (classComment.s_shield.equals("0") || classComment.s_shield.equals("")) {
                        CustomAlertDialog.getInstance().createAlertDialog(context, "屏蔽之后其他人都将看不到此评论", "取消", "确定",
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                },
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PingbiComment(classComment.p_id, position, "1", btn_pingbi, classz);
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                }).show();
                    } else if (classComment.s_shield.equals("1")) {
                        CustomAlertDialog.getInstance().createAlertDialog(context, "取消屏蔽之后其他人都将看到此评论", "取消", "确定",
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                },
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PingbiComment(classComment.p_id, position, "0", btn_pingbi, classz);
                                        CustomAlertDialog.getInstance().cancelAlertDialog();
                                    }
                                }).show();
                    }
                    dialog.cancel();
                }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                }
            });

            btn_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteNoticeComment(classComment, position, classz);
                    dialog.cancel();
                }
            });

            Button btn_copy = (Button) view.findViewById(R.id.btn_copy);
            btn_copy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    copy(classComment.s_content, context);
                    dialog.cancel();
                }
            });
            // Delete is visible when the current user wrote the comment or the notice, and hidden
            // when they wrote neither.
            if (!classComment.s_critic_id.equals(uid)) {
                if (uid.equals(classz.userId)) {
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                }
            } else {
                btn_delete.setVisibility(View.VISIBLE);
            }
            // Across the four cases, shield is visible only when the current user wrote the notice
            // and someone else wrote the comment.
            if (uid.equals(classz.userId) && classComment.s_critic_id.equals(uid)) {
                btn_pingbi.setVisibility(View.GONE);
            } else if (!classz.userId.equals(uid) && classComment.s_critic_id.equals(uid)) {
                btn_pingbi.setVisibility(View.GONE);
            } else if (!classz.userId.equals(uid) && !classComment.s_critic_id.equals(uid)) {
                btn_pingbi.setVisibility(View.GONE);
            } else {
                btn_pingbi.setVisibility(View.VISIBLE);
            }
            // The window is set to bottom gravity and full screen width after show(); any
            // exception while building the sheet is printed and not shown to the user.
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = CommonTools.getScreenWidth(context);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * s selects the endpoint: "1" shields, anything else unshields. Whenever the request succeeds
     * the response body is not read; the comment's s_shield value is flipped from its current
     * state, the label is updated and the list is refreshed. position is the comment's index in
     * classCommments.
     */
    private void PingbiComment(String p_id, final int position, final String s, final Button btn_pingbi, final HomeworkInfo clazz) {
        String url = "";
        if (s.equals("1")) {
            url = Global.UrlApi + "api/v2/classNotice/shieldComment/" + p_id;
        } else {
            url = Global.UrlApi + "api/v2/classNotice/cancelShieldComment/" + p_id;
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                JSONObject object = new JSONObject();
                if (!header.isEmpty()) header.clear();
                header.put("Source", "102");
                header.put("AccessToken", UserPreference.getInstance(context).getToken());
                header.put("Uid", UserPreference.getInstance(context).getUid());
                NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // The flip depends on the stored value, not on s; a comment stored as "1"
                        // becomes "0" with an "unshield succeeded" toast.
                        if (clazz.classCommments.get(position).s_shield.equals("1")) {
                            CommonTools.showToast(context, "取消屏蔽成功");
                            btn_pingbi.setText("屏蔽");
                            clazz.classCommments.get(position).s_shield = "0";
                        } else {
                            CommonTools.showToast(context, "屏蔽成功");
                            btn_pingbi.setText("取消屏蔽");
                            clazz.classCommments.get(position).s_shield = "1";
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        try {
                            // The failure toast is chosen from the unchanged stored state: "1"
                            // means an unshield attempt failed.
                            if (clazz.classCommments.get(position).s_shield.equals("1")) {
                                CommonTools.showToast(context, "取消屏蔽失败");
                            } else {
                                CommonTools.showToast(context, "屏蔽失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {

            }
        } else {
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * Puts the comment text on the system clipboard, using the text both as the clip label and as
     * its content.
     */
    private void copy(String content, Context context) {
        try {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData textCd = ClipData.newPlainText(content, content);
            cmb.setPrimaryClip(textCd);
            CommonTools.showToast(context, "已复制到剪切板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除通知的评论
     *
     * @param classComment
     * @param position
     * @param classz
     */
    public void deleteNoticeComment(final ClassComment classComment, final int position, final HomeworkInfo classz) {
        // Deletes one comment and shows a loading dialog until the server replies. Only a JSON
        // "success" of 0 counts as deleted; in that case the comment at position is removed and
        // criticNum drops by one.
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context, "正在删除中...").show();
            final String url = Global.UrlApi + "api/v2/classNotice/deleteNoticeComment/" + classComment.p_id;
            if (!header.isEmpty()) header.clear();
            header.put("Source", "102");
            header.put("AccessToken", UserPreference.getInstance(context).getToken());
            header.put("Uid", UserPreference.getInstance(context).getUid());
            NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    try {
                        JSONObject jb = new JSONObject(result);
                        int success = jb.getInt("success");
                        if (success == 0) {
                            // position must still match the comment's index; the list is changed
                            // before the view is refreshed.
                            classz.classCommments.remove(position);
                            classz.criticNum--;
                            // If fewer than 5 comments remain loaded but the server total is
                            // higher, the next 10 comments are fetched. They start from the create
                            // time of the last comment still loaded, or of the deleted comment when
                            // none remain.
                            if (classz.classCommments.size() < 5) {
                                if (classz.criticNum != classz.classCommments.size()) {
                                    if (NetworkUtils.isNetworkAvailable(context)) {
                                        DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
                                        String url = Global.UrlApi + "api/v2/classNotice/searchNoticeComments";
                                        if (!header.isEmpty()) header.clear();
                                        // The follow-up request sends only AccessToken and Uid, as
                                        // the load-more request does.
                                        header.put("AccessToken", UserPreference.getInstance(context).getToken());
                                        header.put("Uid", UserPreference.getInstance(context).getUid());
                                        JSONObject obj = new JSONObject();
                                        try {
                                            obj.put("createTime", classz.classCommments.isEmpty() ? classComment.s_create_time : classz.classCommments.get(classz.classCommments.size() - 1).s_create_time);
                                            obj.put("elimit", "10");
                                            obj.put("noticeId", classz.pid);
                                            LogUtil.d(obj.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                                            @Override
                                            public void onSuccess(String result) {
                                                DialogManager.getInstance().cancelDialog();
                                                try {
                                                    // The reply is an array whose first object holds the
                                                    // server total in "num" and the page in "comments";
                                                    // a missing key raises JSONException, which is only
                                                    // printed.
                                                    JSONArray array = new JSONArray(result);
                                                    JSONObject jsonObj = array.getJSONObject(0);
                                                    classz.criticNum = jsonObj.getInt("num");
                                                    array = jsonObj.getJSONArray("comments");
                                                    ArrayList<ClassComment> comments = new ArrayList<>();
                                                    for (int i = 0; i < array.length(); i++) {
                                                        JSONObject commentobj = array.getJSONObject(i);
                                                        ClassComment comment = new ClassComment();
                                                        comment.f_id = commentobj.optString("f_id", "");
                                                        comment.p_id = commentobj.optString("p_id", "");
                                                        comment.s_content = commentobj.optString("s_content", "");
                                                        comment.s_create_time = commentobj.optString("s_create_time", "");
                                                        comment.s_critic_id = commentobj.optString("s_critic_id", "");
                                                        comment.s_critic_name = commentobj.optString("s_critic_name", "");
                                                        comment.s_isdel = commentobj.optString("s_isdel", "");
                                                        comment.s_shield = commentobj.optString("s_shield", "");
                                                        comment.s_shield_id = commentobj.optString("s_shield_id", "");
                                                        comments.add(comment);
                                                    }
                                                    // After this refill the row behaves as if load-more
                                                    // had been used, so every loaded comment is shown.
                                                    // hasMore is true only for a full page of 10.
                                                    classz.hasClickMore = true;
                                                    classz.hasMore = comments.size() < 10 ? false : true;
                                                    classz.classCommments.addAll(comments);//重新获取列表进行加载
                                                    notifyDataSetChanged();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {
                                                CommonTools.outputError(ex);
                                                DialogManager.getInstance().cancelDialog();
                                                CommonTools.showToast(context, "加载更多失败");
                                            }

                                            @Override
                                            public void onFinished() {

                                            }
                                        });
                                    } else {
                                        CommonTools.showToast(context, R.string.useless_network);
                                    }
                                }
                            }
                            // The success toast appears right after the refill request is sent,
                            // without waiting for its reply.
                            CommonTools.showToast(context, "删除成功");
                        } else {
                            CommonTools.showToast(context, "删除失败");
                        }
                        // Refreshes for both the success and the failure value so the removal
                        // becomes visible.
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(context, "删除失败");
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            CommonTools.showToast(context, R.string.useless_network);
        }
    }

    /**
     * Returns today's date as yyyy-MM-dd in the default time zone.
     */
    public static String getDate() {
        String time = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        time = formatter.format(date);
        return time;
    }

    /**
     * Deletes an open-class notice by POST. Any success callback removes the row, without reading
     * the reply.
     */
    private void deleteOpenClazzInfo(final HomeworkInfo classz, final int position) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context, "正在删除中...").show();
            String url = Global.UrlApi + "api/v2/openclass/delete/" + classz.sid + "/notice/" + classz.pid;
            if (!header.isEmpty()) header.clear();
            header.put("Source", "102");
            header.put("AccessToken", UserPreference.getInstance(context).getToken());
            header.put("Uid", UserPreference.getInstance(context).getUid());
            NetConnectTools.getInstance().postData(url, header, null, null, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    classes.remove(position);
                    // The cached clip is found from the text between the last "/" and the last "."
                    // of voiceUrl; for example, "voice/ab12.mp3" maps to VOICEPATH + "ab12.amr",
                    // which is deleted if it exists.
                    if (!CommonTools.isEmpty(classz.voiceUrl)) {
                        int slashIndex = classz.voiceUrl.lastIndexOf("/");
                        int dotIndex = classz.voiceUrl.lastIndexOf(".");
                        if (slashIndex != -1 && dotIndex != -1) {
                            String substring = classz.voiceUrl.substring(slashIndex + 1, dotIndex);
                            String s = Global.VOICEPATH + substring + ".amr";
                            if (!CommonTools.isEmpty(s)) {
                                File file = new File(s);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    notifyDataSetChanged();
                    if (listener != null) listener.deleteFinish();
                    // Keeps playposition tied to the same notice: deleting the playing row stops
                    // playback and sets it to -1, and deleting an earlier row shifts it down by
                    // one (for example, 5 becomes 4 after row 2 is removed).
                    if (position == playposition) {
                        animationDrawable.stop();
                        mediaPlayer.stop();
                        playposition = -1;
                    } else if (position < playposition) {
                        playposition--;
                    }
                    CommonTools.showToast(context, "删除成功");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(context, "删除失败");
                }

                @Override
                public void onFinished() {

                }
            });
        } else CommonTools.showToast(context, R.string.useless_network);
    }

    /**
     * Deletes a class notice through requestData with mode argument 1 instead of postData. The
     * success path is the same as for open-class notices: remove the row, delete the cached clip,
     * refresh, notify the listener and adjust the play index.
     */
    public void deleteClazzInfo(final HomeworkInfo classz, final int position) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context, "正在删除中...").show();
            String url = Global.UrlApi + "api/v2/classes/" + classz.sid + "/notices/" + classz.pid;
            if (!header.isEmpty()) header.clear();
            header.put("Source", "102");
            header.put("AccessToken", UserPreference.getInstance(context).getToken());
            header.put("Uid", UserPreference.getInstance(context).getUid());
            NetConnectTools.getInstance().requestData(url, header, null, 1, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    classes.remove(position);
                    if (!CommonTools.isEmpty(classz.voiceUrl)) {
                        int slashIndex = classz.voiceUrl.lastIndexOf("/");
                        int dotIndex = classz.voiceUrl.lastIndexOf(".");
                        if (slashIndex != -1 && dotIndex != -1) {
                            String substring = classz.voiceUrl.substring(slashIndex + 1, dotIndex);
                            String s = Global.VOICEPATH + substring + ".amr";
                            if (!CommonTools.isEmpty(s)) {
                                File file = new File(s);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    notifyDataSetChanged();
                    if (listener != null) listener.deleteFinish();
                    if (position == playposition) {
                        animationDrawable.stop();
                        mediaPlayer.stop();
                        playposition = -1;
                    } else if (position < playposition) {
                        playposition--;
                    }
                    CommonTools.showToast(context, "删除成功");

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(context, "删除失败");
                }

                @Override
                public void onFinished() {

                }
            });
        } else CommonTools.showToast(context, R.string.useless_network);
    }

    public void setOnDeleteCompleteListener(OnDeleteCompleteListener listener) {
        this.listener = listener;
    }

    public void setOnExpandableChangeListener(OnExpandableChangeListener listener) {
        changeListener = listener;
    }

    public void setOnLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        itemListener = listener;
    }

    public void setActivityListener(activityCallBackListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * Handles a play request for one row in three cases. Tapping the row that is playing stops it.
     * Tapping the same row when it is not playing starts its file again. Tapping another row stops
     * the current clip, then starts this one. prepare() runs synchronously, so the clip is playing
     * by the time this returns.
     */
    private void playMusic(String name, final int position, final ImageView imageView) {
        if (playposition == position && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            animationDrawable.stop();
            // isBroadCast marks the row as playing in the model so getView can restore the
            // animation when the row is rebound.
            classes.get(position).isBroadCast = false;
            imageView.setBackgroundResource(R.mipmap.btn_listen);
        } else if (playposition == position && !mediaPlayer.isPlaying()) {
            animationDrawable.start();
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(name);
                mediaPlayer.prepare();
                mediaPlayer.start();
                classes.get(position).isBroadCast = true;
                // On completion the animation stops, the button returns to the listen icon and the
                // row's flag is cleared.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animationDrawable.stop();
                        imageView.setBackgroundResource(R.mipmap.btn_listen);
                        classes.get(position).isBroadCast = false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (playposition != position) {
            // The previous clip is stopped only when both the player and the animation are
            // running; its row's flag and lastimageview's icon are then reset.
            if (mediaPlayer.isPlaying() && animationDrawable.isRunning()) {
                mediaPlayer.stop();
                animationDrawable.stop();
                if (playposition != -1 ) classes.get(playposition).isBroadCast = false;
                if(lastimageview!=null)lastimageview.setBackgroundResource(R.mipmap.btn_listen);
            }
            // The new row is recorded before playback is attempted, so even a failed start leaves
            // playposition pointing at this row.
            lastimageview = imageView;
            playposition = position;
            try {
                animationDrawable.start();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(name);
                mediaPlayer.prepare();
                mediaPlayer.start();
                classes.get(position).isBroadCast = true;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animationDrawable.stop();
                        imageView.setBackgroundResource(R.mipmap.btn_listen);
                        classes.get(position).isBroadCast = false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the shared MediaPlayer. A released MediaPlayer cannot play again and this adapter
     * never creates a replacement, so no playback works after this call.
     */
    public void stopMedia() {
        if (null != mediaPlayer)
            mediaPlayer.release();
    }

    /**
     * Stops any clip and the animation, resets the last button's icon when a row was playing, and
     * clears playposition. The row's isBroadCast flag is not changed here.
     */
    public void MediaPause() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            animationDrawable.stop();
            if ( playposition != -1 && lastimageview != null ) lastimageview.setBackgroundResource(R.mipmap.btn_listen);
            playposition = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for one row's voice button. It holds that row's notice, button and position,
     * and sends the local file path to its own Handler.
     */
    class PlayVoice implements OnClickListener {

        private HomeworkInfo homeworkInfo;
        private ImageView yuyin;
        private int position;

        public PlayVoice(HomeworkInfo homeworkInfo, ImageView yuyin, int position) {
            this.homeworkInfo = homeworkInfo;
            this.yuyin = yuyin;
            this.position = position;
        }

        @Override
        public void onClick(View arg0) {
            // Goes on only when CommonTools.checkPermission for READ_EXTERNAL_STORAGE returns
            // false.
            if (!CommonTools.checkPermission((Activity) context, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 120)) {
                int slashIndex = homeworkInfo.voiceUrl.lastIndexOf("/");
                int dotIndex = homeworkInfo.voiceUrl.lastIndexOf(".");
                if (slashIndex != -1 && dotIndex != -1) {
                    String substring = homeworkInfo.voiceUrl.substring(slashIndex + 1, dotIndex);
                    // A non-empty result from FileUtil.GetFiles is treated as an existing local
                    // copy and played directly without a download.
                    String s = FileUtil.GetFiles(Global.VOICEPATH + substring + ".amr");
                    if (!CommonTools.isEmpty(s)) {
                        Message msg = handler.obtainMessage();
                        msg.obj = s;
                        handler.sendMessage(msg);
                    } else if (NetworkUtils.isNetworkAvailable(context)) {
                        // Otherwise the clip is downloaded from baseURL + voiceUrl to the same
                        // .amr path, and the saved file's absolute path is passed to the handler;
                        // a failed download only shows a toast.
                        NetConnectTools.getInstance().loadFile(Global.baseURL + homeworkInfo.voiceUrl, false, Global.VOICEPATH + substring + ".amr", new NetConnectTools.ProgressCallBackListen() {
                            @Override
                            public void onSuccess(File result) {
                                Message msg = handler.obtainMessage();
                                msg.obj = result.getAbsolutePath();
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                CommonTools.showToast(context, context.getString(R.string.broadcastfail));

                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                            }

                            @Override
                            public void onStarted() {
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isDownloading) {
                            }
                        });
                    } else {
                        CommonTools.showToast(context, context.getString(R.string.broadcastfail));
                    }
                } else {
                    CommonTools.showToast(context, context.getString(R.string.broadcastfail));
                }
            }
        }

        /**
         * Created with the no-argument Handler constructor, so it runs on the looper of the thread
         * that built this listener during getView.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String localUrl = (String) msg.obj;
                // An empty path means no playable file, so only a failure toast is shown.
                if (localUrl == null || localUrl.equals("")) {
                    CommonTools.showToast(context, context.getString(R.string.broadcastfail));
                } else {
                    // A running animation is stopped and this row's button and flag are reset. If
                    // another row was last played, its button is also set back to the listen icon.
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        yuyin.setBackgroundResource(R.mipmap.btn_listen);
                        homeworkInfo.isBroadCast = false;
                    }
                    if (playposition != position) {
                        animationDrawable.stop();
                        if (lastimageview != null)
                            lastimageview.setBackgroundResource(R.mipmap.btn_listen);
                    }
                    // Switches this row's button to the animated background and takes that
                    // drawable into the shared field so playMusic starts and stops the animation
                    // on this row.
                    yuyin.setBackgroundResource(R.drawable.animation_yuyin);
                    animationDrawable = (AnimationDrawable) yuyin.getBackground();
                    playMusic(localUrl, position, yuyin);
                }

            }

        };
    }

    /**
     * Opens the photo screen for a picture string. image1 passes ID 0 and image2 passes ID 1; the
     * bundle is a field, so its entries stay across clicks.
     */
    class PicDetailClick implements OnClickListener {
        String pics = "";
        Bundle bundle = new Bundle();


        public PicDetailClick(String images) {
            pics = images;
        }

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {

                case R.id.image1:
                    bundle.putInt("ID", 0);
                    bundle.putString("pics", pics);
                    break;
                case R.id.image2:
                    bundle.putInt("ID", 1);
                    bundle.putString("pics", pics);
                    break;
            }
            CommonTools.startActivity(context, ClazzPhotoActivity.class, bundle);
        }


    }

    /**
     * Loads the next page of comments for the row at position, 10 at a time, starting after the
     * create time of the last comment kept.
     */
    private class MyClickMoreCommentsListener implements OnClickListener {
        private int position;
        private boolean isfirst;

        @Override
        public void onClick(View v) {
            HomeworkInfo homeworkInfo = classes.get(position);
            ArrayList<ClassComment> classCommments = homeworkInfo.classCommments;
            if (NetworkUtils.isNetworkAvailable(context)) {
                DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
                String url = Global.UrlApi + "api/v2/classNotice/searchNoticeComments";
                if (!header.isEmpty()) header.clear();
                header.put("AccessToken", UserPreference.getInstance(context).getToken());
                header.put("Uid", UserPreference.getInstance(context).getUid());
                JSONObject obj = new JSONObject();
                try {
                    // On the first load-more (slimit 0), comments past the 5th are removed from
                    // the end so paging starts from the 5th comment; for example, 7 loaded become
                    // 5 and the 5th one's create time is sent. slimit then becomes 1 so later
                    // clicks page from the last loaded comment.
                    if (homeworkInfo.slimit == 0) {
                        ArrayList<ClassComment> comments;
                        if (classes.get(position).classCommments.size() > 5) {
                            for (int i = classes.get(position).classCommments.size() - 1; i >= 5; i--) {
                                classes.get(position).classCommments.remove(i);
                            }
                            obj.put("createTime", classes.get(position).classCommments.get(4).s_create_time);
                        } else {
                            comments = classes.get(position).classCommments;
                            obj.put("createTime", comments.get(comments.size() - 1).s_create_time);
                        }
                        homeworkInfo.slimit = 1;
                    } else {
                        ArrayList<ClassComment> comments;
                        comments = classes.get(position).classCommments;
                        obj.put("createTime", comments.get(comments.size() - 1).s_create_time);
                    }
                    obj.put("elimit", "10");
                    obj.put("noticeId", homeworkInfo.pid);
                    LogUtil.d(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetConnectTools.getInstance().postData(url, header, null, obj.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        DialogManager.getInstance().cancelDialog();
                        try {
                            JSONArray array = new JSONArray(result);
                            JSONObject jsonObj = array.getJSONObject(0);
                            homeworkInfo.criticNum = jsonObj.getInt("num");
                            array = jsonObj.getJSONArray("comments");
                            ArrayList<ClassComment> comments = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject commentobj = array.getJSONObject(i);
                                ClassComment comment = new ClassComment();
                                comment.f_id = commentobj.optString("f_id", "");
                                comment.p_id = commentobj.optString("p_id", "");
                                comment.s_content = commentobj.optString("s_content", "");
                                comment.s_create_time = commentobj.optString("s_create_time", "");
                                comment.s_critic_id = commentobj.optString("s_critic_id", "");
                                comment.s_critic_name = commentobj.optString("s_critic_name", "");
                                comment.s_isdel = commentobj.optString("s_isdel", "");
                                comment.s_shield = commentobj.optString("s_shield", "");
                                comment.s_shield_id = commentobj.optString("s_shield_id", "");
                                comments.add(comment);
                            }
                            // The page is appended to the loaded list. hasClickMore makes getView
                            // show every loaded comment, and a page shorter than 10 sets hasMore
                            // to false.
                            classes.get(position).hasClickMore = true;
                            classes.get(position).hasMore = comments.size() < 10 ? false : true;
                            classes.get(position).classCommments.addAll(comments);//重新获取显示列表
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(context, "加载更多失败");
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } else {
                CommonTools.showToast(context, R.string.useless_network);
            }
        }

        public MyClickMoreCommentsListener(int position) {
            this.position = position;
        }
    }

    /**
     * Marks one notice as read, but only while its hasRead is neither "0" nor empty; otherwise the
     * click does nothing.
     */
    private class MyClickReadOrNoListener implements OnClickListener {
        private int position;
        private TextView textView;

        @Override
        public void onClick(View v) {
            if (!classes.get(position).hasRead.equals("0") && !CommonTools.isEmpty(classes.get(position).hasRead)) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String url = "";
                    // Type "0" notices end the URL with the class sid, and all other types with
                    // the current uid; the request goes through requestData with mode argument 3.
                    if (classes.get(position).noticeType.equals("0")) {
                        url = Global.UrlApi + "api/v2/classNotice/readNotice/" + classes.get(position).pid + "/" + classes.get(position).noticeType + "/" + classes.get(position).sid;//读取通知未读取通知
                    } else {
                        url = Global.UrlApi + "api/v2/classNotice/readNotice/" + classes.get(position).pid + "/" + classes.get(position).noticeType + "/" + uid;
                    }
                    if (!header.isEmpty()) header.clear();
                    header.put("AccessToken", UserPreference.getInstance(context).getToken());
                    header.put("Uid", UserPreference.getInstance(context).getUid());
                    NetConnectTools.getInstance().requestData(url, header, null, 3, new NetConnectTools.CallBackListen() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int success = jsonObject.getInt("success");
                                // A "success" of 0 sets hasRead to "0", hides the button at once
                                // and stores the server's new read and unread counts before
                                // refreshing the list.
                                if (success == 0) {
                                    classes.get(MyClickReadOrNoListener.this.position).hasRead = "0";

                                    textView.setVisibility(View.GONE);
                                    int readNum = jsonObject.getInt("readNum");
                                    int noReadNum = jsonObject.getInt("noReadNum");
                                    classes.get(MyClickReadOrNoListener.this.position).hasReadNum = readNum;
                                    classes.get(MyClickReadOrNoListener.this.position).noReadNum = noReadNum;
                                    notifyDataSetChanged();

                                } else {
                                    CommonTools.showToast(context, "点击失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            CommonTools.outputError(ex);
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(context, "点击失败");
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                } else {
                    CommonTools.showToast(context, R.string.useless_network);
                }
            } else {
                return;
            }
        }

        public MyClickReadOrNoListener(int position, TextView textView) {
            this.position = position;
            this.textView = textView;
        }
    }


    /**
     * View lookups for one inflated row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView time;
        TextView tv_time;
        ImageView line;

        TextView tv_teacher_name;   //教师姓名
        TextView tv_school_name;
        TextView tv_review_count;   //评论几条

        RectImageView iv_teacher_icon;

        RelativeLayout rl_class_bottom; //点赞评论选项

        ExpandableTextView content;
        TextView checkall;

        NineGridlayout classPic;
        LinearLayout bottom_content;
        LinearLayout ll_comments;//	评论
        LinearLayout ll_comments_loadmore; //回复评论

        TextView tv_notice_title; //通知或者文档的头部文字
        TextView rl_top;
        ImageView iv_delete_icon; //通知删除
        TextView tv_choose_hasread;

        TextView tv_reador_no; //未读通知

        TextView more_comment;

        NewNineGridlayout imageall_relation;

        //语音通知
        RelativeLayout yuyin_relation;
        TextView voice_time;
        ImageView play;

        RelativeLayout main;

        RelativeLayout rl_notice_student;
        TextView tv_gotolook;
        ImageView more_icon;
    }


    /**
     * Host callback that can be set through setOnItemClickListener.
     */
    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Called after a notice delete succeeds and its row has been removed and refreshed.
     */
    public interface OnDeleteCompleteListener {
        void deleteFinish();
    }

    /**
     * Receives the row position whenever a row's text collapses.
     */
    public interface OnExpandableChangeListener {
        void onChange(int position);
    }

    /**
     * Host callbacks for row actions; clickComment is called when the comment count is tapped,
     * with the notice pid.
     */
    public interface activityCallBackListener {
        void clickComment(View view, int position, String id);//点击评论

        void deleteNotice(String id, int position);
    }
    public interface OnItemLongClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Forwards a long click on the notice text to the host listener with this row's position.
     */
    private class ItemLongListener implements View.OnLongClickListener {

        private int position;

        public ItemLongListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) longClickListener.onItemClick(v, position);
            // Always returns true, so the long click is consumed even when no listener is set.
            return true;
        }
    }

}
