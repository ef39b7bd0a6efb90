/*
 * Binds a list of homework records to list rows, each showing the poster's avatar, a collapsible
 * text body with linked URLs, a picture grid, an optional voice clip, a teacher reply and a bottom
 * bar whose buttons depend on the class role and the finish state. getView fills a cached
 * ViewHolder per row and wires click handlers that reach back into the adapter's shared state. A
 * single MediaPlayer and AnimationDrawable serve every row; playposition and lastimageview record
 * which row owns them, and PlayVoice hands a local file to playMusic through a Handler. The
 * marking and deleting calls send an HTTP request, then mutate the HomeworkInfo objects in place,
 * send a broadcast and call notifyDataSetChanged so the next getView pass redraws from the changed
 * model.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.util.Linkify;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.manager.ClazzListManager;
import com.daltaria.xiaoxin.model.Clazz;
import com.daltaria.xiaoxin.model.HomeworkInfo;
import com.daltaria.xiaoxin.model.User;
import com.daltaria.xiaoxin.service.main.ClazzPhotoActivity;
import com.daltaria.xiaoxin.service.serviceschool.HomeworkAchActivity;
import com.daltaria.xiaoxin.service.serviceschool.HomeworkDeatilActivity;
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
import com.daltaria.xiaoxin.view.ExpandableTextView;
import com.daltaria.xiaoxin.view.MTextView;
import com.daltaria.xiaoxin.view.NewNineGridlayout;
import com.daltaria.xiaoxin.view.RectImageView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;

/**
 * List adapter over a mutable List of HomeworkInfo; the list reference comes from the constructor
 * or addList and is not copied, so the caller and the adapter see the same objects.
 */
public class HomeworkAdapter extends BaseAdapter {
    /**
     * Host Activity; it is used both for inflating and resources and for startActivityForResult
     * when results must be uploaded.
     */
    private Activity context;
    /**
     * Index of the row whose clip the shared MediaPlayer last played; -1 means none, and
     * MediaPause sets it back to -1.
     */
    private int playposition = -1;
    private List<HomeworkInfo> homeworks = new ArrayList<HomeworkInfo>();
    /**
     * Current user's id, read once in the constructor; rows whose teacherId or hwUuid equal it are
     * treated as the user's own.
     */
    private String uid = "";
    /**
     * Passed with the position to ExpandableTextView.setText, so each row position keeps its own
     * state there across view recycling.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    private User user;
    /**
     * Request header map reused by commitReport and changeStatus; it is cleared and refilled
     * before each request, so two overlapping requests share the same object.
     */
    private ArrayMap<String, String> header = new ArrayMap<>();
    /**
     * Replaced by the background of whichever play icon was tapped last, so start and stop calls
     * always act on that one row's animation.
     */
    private AnimationDrawable animationDrawable = new AnimationDrawable();
    /**
     * One player for the whole list; starting a new clip resets it, which ends whatever row was
     * playing before.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Play icon of the row that started the current clip, reset to the idle icon when another row
     * takes over or on MediaPause.
     */
    private ImageView lastimageview;
    /**
     * Role code for the class of a non-open homework, looked up from map by ClassId in getView; it
     * is a field, so a row whose ClassId is absent from map reuses the value left by an earlier
     * row.
     */
    private int type = -1;
    /**
     * Same role lookup as type, kept separately for open homework rows and with the same
     * carry-over from the previous lookup.
     */
    private int opentype = -1;
    private OnExpandableChangeListener changeListener;
    private OnItemLongClickListener longClickListener;
    private onItemClickListener itemListener = null;
    private Clazz clazz;
    private int imageHeight = 0;
    private int lineSpace = 0;
    private SmileyParser smileyParser;
    /**
     * Maps a ClassId to a role code (1, 2 or 3 in getView); may be null, in which case type and
     * opentype keep their current values.
     */
    private ArrayMap<String, Integer> map;
    /**
     * Compiled once in the constructor and reused by Linkify for every row's text.
     */
    private final Pattern wikiWordMatcherleft;
    private getMediaPlayStatue getMediaPlayStatue;
    /**
     * Width in pixels handed to NewNineGridlayout.showPic for the picture grid.
     */
    private final int nineGridViewWidth;

    public HomeworkAdapter(Activity context, ArrayList<HomeworkInfo> homeworks, ArrayMap<String, Integer> map) {
        this.context = context;
        this.homeworks = homeworks;
        uid = UserPreference.getInstance(context).getUid();
        // Screen width minus 12dp of margin on each side; with a 1080px screen and dip2px(12)
        // giving 36, the width is 1080 - 72 = 1008.
        this.nineGridViewWidth = CommonTools.getScreenWidth(context) - CommonTools.dip2px(context, 12.0F) * 2;
        // Two columns split the grid width after a 3dp gap; with 1008px and a 9px gap this is
        // (1008 - 9) / 2 = 499 by integer division.
        this.imageHeight = (this.nineGridViewWidth - CommonTools.dip2px(context, 3.0F)) / 2;
        this.smileyParser = new SmileyParser(context);
        this.map = map;
        // Matches an optional http, https or ftp scheme, a dotted host ending in a 2 to 4 letter
        // suffix, an optional port and an optional path, or else a host starting with www; Linkify
        // in getView uses it.
        wikiWordMatcherleft = Pattern.compile(
                "(((http[s]{0,1}|ftp)://){0,1}[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|" +
                        "(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,3})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)");
        // 2dp of line spacing converted to pixels once here.
        this.lineSpace = CommonTools.dip2px(context, 2.0F);
    }

    /**
     * Formats the current time as year-month-day digits joined by dashes; static and independent
     * of adapter state.
     */
    public static String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return formatter.format(new Date());
    }

    /**
     * Replaces the backing list by reference, turning null into a fresh empty list so getCount
     * never sees null; it does not call notifyDataSetChanged, so the caller triggers the redraw.
     */
    public void addList(List<HomeworkInfo> list) {
        if (list != null) {
            this.homeworks = list;
        } else {
            this.homeworks = new ArrayList<>();
        }

    }

    /**
     * Clears the held list in place, which also empties the caller's list when it was handed over
     * by reference.
     */
    public void removeList() {
        if (this.homeworks != null)
            this.homeworks.clear();
    }

    @Override
    public int getCount() {
        return homeworks.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, like the other
     * position-based lookups here.
     */
    @Override
    public Object getItem(int position) {
        return homeworks.get(position);
    }

    /**
     * Row id equals position, so ids change when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or refreshes one row; every branch sets visibility explicitly for the views it
     * touches because a recycled convertView keeps whatever the previous row left there.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Captured as final so the click handlers created below act on this row's object, even if
        // the list is later replaced.
        final HomeworkInfo homework = homeworks.get(position);
        // A new view is inflated and its child views looked up once; later calls reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.homework_item, parent, false);
            holder = new ViewHolder();
            holder.header = (RectImageView) convertView.findViewById(R.id.teacherheader);
            holder.childName = (TextView) convertView.findViewById(R.id.childname);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.teacherName = (TextView) convertView.findViewById(R.id.teachername);
            holder.content = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
            holder.isfinish = (TextView) convertView.findViewById(R.id.isfinish);
            holder.isfinish_layout = (RelativeLayout) convertView.findViewById(R.id.isfinish_layout);
            holder.main = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.imageall_relation = (NewNineGridlayout) convertView.findViewById(R.id.imageall_relation);
            holder.yuyin_relation = (RelativeLayout) convertView.findViewById(R.id.yuyin_relation);
            holder.play = (ImageView) convertView.findViewById(R.id.play);
            holder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
            holder.checkall = (TextView) convertView.findViewById(R.id.checkall);
            holder.gocheck = (RelativeLayout) convertView.findViewById(R.id.gocheck);
            holder.number_homework = (TextView) convertView.findViewById(R.id.number_homework);
            holder.bottom_relation = (RelativeLayout) convertView.findViewById(R.id.bottom_relation);
            holder.delete = (RelativeLayout) convertView.findViewById(R.id.delete);
            holder.textView28 = (TextView) convertView.findViewById(R.id.textView28);
            holder.replay_relation = (RelativeLayout) convertView.findViewById(R.id.replay_relation);
            holder.reply_commnet = (MTextView) convertView.findViewById(R.id.reply_commnet);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Teacher reply section is shown only when s_comment is non-empty, otherwise hidden.
        if(!CommonTools.isEmpty(homework.s_comment)){
            holder.replay_relation.setVisibility(View.VISIBLE);
            holder.reply_commnet.setText(smileyParser.replace(  homework.s_comment, holder.reply_commnet));
            holder.reply_commnet.setLineSpacingDP(5);

            // The colored span runs from 0 to the teacher name length plus 3, covering the name
            // and the following label characters and colon; a two-character name gives a span from
            // 0 to 5.
            holder.reply_commnet.setMText(smileyParser.replace(homework.hwTeacherName + "老师: " + homework.s_comment.trim(),holder.reply_commnet),0,0,homework.hwTeacherName.length() + 3, context.getResources().getColor(R.color.light_black1));

            // Returning true consumes the long press on the reply so it does not reach the row's
            // own long-click listener.
            holder.replay_relation.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

        }else{
            holder.replay_relation.setVisibility(View.GONE);

        }

        // The voice bar appears only with a non-empty voice URL and a non-empty length other than
        // "0".
        if (!CommonTools.isEmpty(homework.homeworkVoice) && !CommonTools.isEmpty(homework.VoiceLength) && !homework.VoiceLength.equals("0")) {
            holder.yuyin_relation.setVisibility(View.VISIBLE);
            // isBroadCast survives on the model while the view is recycled; if this row still owns
            // the playing clip, the animation is restarted on the new icon.
            if (homework.isBroadCast) {
                if (mediaPlayer.isPlaying() && playposition == position) {
                    holder.play.setBackgroundResource(R.drawable.animation_yuyin);
                    animationDrawable = (AnimationDrawable) holder.play.getBackground();
                    animationDrawable.start();
                    final ViewHolder finalHolder = holder;
                    // The completion listener is reattached to this holder so the icon that
                    // finishes is the one now on screen, and the model flag is cleared.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            homework.isBroadCast = false;
                            animationDrawable.stop();
                            finalHolder.play.setBackgroundResource(R.mipmap.btn_listen);
                        }
                    });
                }
            } else {
                // Rows not marked as playing get the idle icon, undoing any animation left by a
                // recycled view.
                holder.play.setBackgroundResource(R.mipmap.btn_listen);
            }
            // Length is shown with two apostrophes as a seconds mark, e.g. "15" becomes 15''.
            holder.voice_time.setText(homework.VoiceLength + "''");
            // A new PlayVoice is created on every bind so it carries this row's model, icon and
            // position.
            holder.play.setOnClickListener(new PlayVoice(homework, holder.play, position));
        } else {
            holder.yuyin_relation.setVisibility(View.GONE);
        }
        // Time is only set when hwAddTime is present; a recycled row with an empty time keeps the
        // previous row's text.
        if (!CommonTools.isEmpty(homework.hwAddTime))
            holder.time.setText(CommonTools.format(CommonTools.dateToLong(homework.hwAddTime)));
        // Title becomes student-subject plus the homework label when studentName exists, else just
        // the subject with the label.
        if (!CommonTools.isEmpty(homework.studentName)) {
            holder.childName.setText(homework.studentName + "-" + homework.subjectName + "作业");
        } else {
            holder.childName.setText(homework.subjectName + "作业");
        }
        holder.teacherName.setText(homework.hwClassName + "-" + homework.hwTeacherName + "老师");
        // Emoticon codes in hwInfo are replaced by SmileyParser before the text and its
        // per-position expand state are set.
        holder.content.setText(smileyParser.replace(homework.hwInfo, holder.content.mTvCommon), sparseBooleanArray, position, true);


        Linkify.addLinks(holder.content.mTvCommon, wikiWordMatcherleft, "", null, new Linkify.TransformFilter() {
            public String transformUrl(Matcher match, String url) {
                if (url.startsWith("http://") || url.startsWith("https://"))
                    return url;
                else
                    return "http://" + url;
            }
        });


        final ViewHolder finalHolder = holder;
        // Posted so it runs after layout, putting the text view back at its top when a recycled
        // row was left scrolled.
        holder.content.mTvCommon.post(new Runnable() {
            @Override
            public void run() {
                finalHolder.content.mTvCommon.scrollTo(0, 0);
            }
        });

        // After the finger lifts, the text is scrolled back to the top 500ms later; returning
        // false lets the text view and its links still handle the touch.
        holder.content.mTvCommon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.scrollTo(0, 0);
                        }
                    }, 500);
                return false;
            }
        });

        // Notifies the host only when the text collapses, passing the position so it can
        // reposition the list.
        holder.content.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (!isExpanded)
                    if (changeListener != null)
                        changeListener.onChange(position);
            }
        });
        // Deleted items carry type "-1" and have their body text hidden.
        holder.content.setVisibility("-1".equals(homework.type) ? View.GONE : View.VISIBLE);
        if (holder.content.getVisibility() == View.VISIBLE) {
            // Callback with the measured line count: more than 4 lines shows the expand/collapse
            // label, 4 or fewer hides it.
            holder.content.SetLine(new ExpandableTextView.GetLineCount() {
                @Override
                public void getLine(int number) {
                    if (number > 4) {
                        finalHolder.checkall.setVisibility(View.VISIBLE);
                        finalHolder.checkall.setText(finalHolder.content.mCollapsed ? "查看全文" : "收起");
                    } else if (number <= 4) {
                        finalHolder.checkall.setVisibility(View.GONE);

                    }
                }
            });
        } else {
            holder.checkall.setVisibility(View.GONE);
        }
        // The label forwards to the ExpandableTextView's own button and then flips its text from
        // the new collapsed state.
        holder.checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.content.mButton.performClick();
                finalHolder.checkall.setText(finalHolder.content.mCollapsed ? "查看全文" : "收起");
            }
        });


        // Missing avatar path falls back to the default head image; otherwise the path is appended
        // to Global.baseURL.
        if (CommonTools.isEmpty(homework.hwHeader)) {
            holder.header.setImageResource(R.mipmap.default_head);
        } else {
            LoadingImgUtil.loadimg(Global.baseURL + homework.hwHeader, holder.header, null, true);
        }
        // Picture paths are rewritten from /psmg/ to /pimgs/ on the model itself, so later binds
        // see the rewritten string.
        if (homework.hwPic != null && (!(homework.hwPic).equals(""))) {
            homework.hwPic = homework.hwPic.replaceAll("/psmg/", "/pimgs/");
            holder.imageall_relation.setVisibility(View.VISIBLE);
            // hwPic is passed whole to the grid, which lays out the pictures within
            // nineGridViewWidth.
            holder.imageall_relation.showPic(nineGridViewWidth, homework.hwPic);
        } else {
            holder.imageall_relation.setVisibility(View.GONE);
        }


        // Open-class homework uses opentype and roles 1 and 2; other homework uses type and also
        // role 3.
        if (homework.open) {
            // A deleted open homework clears its text and hides every section but textView28.
            if (homework.type.equals("-1")) {
                homework.hwInfo = "";
                holder.content.setVisibility(View.GONE);
                holder.checkall.setVisibility(View.GONE);
                holder.imageall_relation.setVisibility(View.GONE);
                holder.bottom_relation.setVisibility(View.GONE);
                holder.gocheck.setVisibility(View.GONE);
                holder.yuyin_relation.setVisibility(View.GONE);
                holder.textView28.setVisibility(View.VISIBLE);
                holder.replay_relation.setVisibility(View.GONE);
            } else {
                // The role is read from map by ClassId; a missing entry leaves opentype at its
                // last value.
                if (map != null) {
                    Integer integer = map.get(homework.ClassId);
                    if (integer != null) {
                        opentype = integer;
                    }
                }
                holder.textView28.setVisibility(View.GONE);
                // Role 1 hides delete and the counts and shows the finish button in one of three
                // states chosen by finishType.
                if (opentype == 1) {
                    holder.gocheck.setVisibility(View.GONE);
                    holder.delete.setVisibility(View.GONE);
                    holder.bottom_relation.setVisibility(View.VISIBLE);
                    // finishType 0 shows the clickable, selected not-finished button whose click
                    // opens the confirmation dialog.
                    if (homework.finishType == 0) {
                        holder.isfinish_layout.setVisibility(View.VISIBLE);
                        holder.isfinish_layout.setBackgroundResource(R.mipmap.finish_02);
                        holder.isfinish.setText("未完成");
                        holder.isfinish_layout.setClickable(true);
                        holder.isfinish_layout.setFocusable(false);
                        holder.isfinish_layout.setSelected(true);
                        holder.isfinish_layout.setEnabled(true);
                        holder.isfinish.setTextColor(context.getResources().getColor(R.color.white));
                    } else if (homework.finishType == 1) {
                        holder.isfinish_layout.setVisibility(View.VISIBLE);
                        holder.isfinish_layout.setBackgroundResource(R.mipmap.finish_01);
                        holder.isfinish.setText("已完成");
                        holder.isfinish.setTextColor(context.getResources().getColor(R.color.table_value));
                        holder.isfinish_layout.setSelected(false);
                        holder.isfinish_layout.setFocusable(false);
                        holder.isfinish_layout.setClickable(false);
                        holder.isfinish_layout.setEnabled(false);
                    } else {
                        holder.bottom_relation.setVisibility(View.GONE);
                        holder.isfinish_layout.setVisibility(View.GONE);
                        holder.isfinish_layout.setClickable(false);
                        holder.isfinish_layout.setEnabled(false);
                    }
                } else if (opentype == 2) {
                    if (homework.teacherId.equals(uid)) {
                        if (homework.finishType == -20) {
                            holder.bottom_relation.setVisibility(View.VISIBLE);
                            holder.isfinish_layout.setVisibility(View.GONE);
                            holder.delete.setVisibility(View.VISIBLE);
                            // Counts are shown only when both are present and not both "0"; e.g.
                            // "3" and "2" read as 3 finished and 2 not finished.
                            if (CommonTools.isEmpty(homework.Completed) || CommonTools.isEmpty(homework.Nocompleted) || ("0".equals(homework.Completed) && "0".equals(homework.Nocompleted))) {
                                holder.gocheck.setVisibility(View.GONE);
                            } else {
                                holder.gocheck.setVisibility(View.VISIBLE);
                                holder.number_homework.setText(homework.Completed + "人已完成作业" + "   " + homework.Nocompleted + "人未完成");
                            }
                        }

                    } else {
                        // Someone else's homework hides delete, counts and the bottom bar.
                        holder.delete.setVisibility(View.GONE);
                        holder.bottom_relation.setVisibility(View.GONE);
                        holder.gocheck.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Same handling for a deleted non-open homework as for the open case above.
            if (homework.type.equals("-1")) {
                homework.hwInfo = "";
                holder.content.setVisibility(View.GONE);
                holder.checkall.setVisibility(View.GONE);
                holder.imageall_relation.setVisibility(View.GONE);
                holder.bottom_relation.setVisibility(View.GONE);
                holder.gocheck.setVisibility(View.GONE);
                holder.yuyin_relation.setVisibility(View.GONE);
                holder.textView28.setVisibility(View.VISIBLE);
                holder.replay_relation.setVisibility(View.GONE);
            } else {
                // Role lookup for non-open homework into type, with the same carry-over when
                // ClassId is absent.
                if (map != null) {
                    Integer integer = map.get(homework.ClassId);
                    if (integer != null) {
                        type = integer;
                    }
                }
                holder.textView28.setVisibility(View.GONE);
                // Role 1 here matches the open role 1 layout.
                if (type == 1) {
                    holder.delete.setVisibility(View.GONE);
                    holder.gocheck.setVisibility(View.GONE);
                    holder.bottom_relation.setVisibility(View.VISIBLE);
                    if (homework.finishType == 0) {
                        holder.isfinish_layout.setVisibility(View.VISIBLE);
                        holder.isfinish_layout.setBackgroundResource(R.mipmap.finish_02);
                        holder.isfinish.setText("未完成");
                        holder.isfinish_layout.setClickable(true);
                        holder.isfinish_layout.setFocusable(false);
                        holder.isfinish_layout.setSelected(true);
                        holder.isfinish_layout.setEnabled(true);
                        holder.isfinish.setTextColor(context.getResources().getColor(R.color.white));
                    } else if (homework.finishType == 1) {
                        holder.isfinish_layout.setVisibility(View.VISIBLE);
                        holder.isfinish_layout.setBackgroundResource(R.mipmap.finish_01);
                        holder.isfinish.setText("已完成");
                        holder.isfinish.setTextColor(context.getResources().getColor(R.color.table_value));
                        holder.isfinish_layout.setSelected(false);
                        holder.isfinish_layout.setFocusable(false);
                        holder.isfinish_layout.setClickable(false);
                        holder.isfinish_layout.setEnabled(false);
                    } else {
                        holder.bottom_relation.setVisibility(View.GONE);
                        holder.isfinish_layout.setVisibility(View.GONE);
                        holder.isfinish_layout.setClickable(false);
                        holder.isfinish_layout.setEnabled(false);
                    }

                } else if (type == 2) {
                    // Role 2 here matches open role 2 except that other teachers' rows hide the
                    // bar in a different order.
                    if (homework.teacherId.equals(uid)) {
                        if (homework.finishType == -20) {
                            holder.bottom_relation.setVisibility(View.VISIBLE);
                            holder.isfinish_layout.setVisibility(View.GONE);
                            holder.delete.setVisibility(View.VISIBLE);
                            if (CommonTools.isEmpty(homework.Completed) || CommonTools.isEmpty(homework.Nocompleted) || ("0".equals(homework.Completed) && "0".equals(homework.Nocompleted))) {
                                holder.gocheck.setVisibility(View.GONE);
                            } else {
                                holder.gocheck.setVisibility(View.VISIBLE);
                                holder.number_homework.setText(homework.Completed + "人已完成作业" + "   " + homework.Nocompleted + "人未完成");
                            }
                        }
                    } else {
                        holder.bottom_relation.setVisibility(View.GONE);
                        holder.gocheck.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.GONE);
                    }
                } else if (type == 3) {
                    // Role 3 handles a user who both posts and finishes homework: own rows get
                    // delete and counts, and also the finish button when finishType is 0 or 1.
                    if (homework.teacherId.equals(uid)) {
                        if (homework.finishType == -20) {
                            holder.bottom_relation.setVisibility(View.VISIBLE);
                            holder.isfinish_layout.setVisibility(View.GONE);
                            holder.delete.setVisibility(View.VISIBLE);
                            if (CommonTools.isEmpty(homework.Completed) || CommonTools.isEmpty(homework.Nocompleted) || ("0".equals(homework.Completed) && "0".equals(homework.Nocompleted))) {
                                holder.gocheck.setVisibility(View.GONE);
                            } else {
                                holder.gocheck.setVisibility(View.VISIBLE);
                                holder.number_homework.setText(homework.Completed + "人已完成作业" + "   " + homework.Nocompleted + "人未完成");
                            }
                        } else {
                            // Own homework not in state -20 keeps delete and counts visible and
                            // adds the finish button below.
                            holder.bottom_relation.setVisibility(View.VISIBLE);
                            holder.delete.setVisibility(View.VISIBLE);
                            if (CommonTools.isEmpty(homework.Completed) || CommonTools.isEmpty(homework.Nocompleted) || ("0".equals(homework.Completed) && "0".equals(homework.Nocompleted))) {
                                holder.gocheck.setVisibility(View.GONE);
                            } else {
                                holder.gocheck.setVisibility(View.VISIBLE);
                                holder.number_homework.setText(homework.Completed + "人已完成作业" + "   " + homework.Nocompleted + "人未完成");
                            }
                            // finishType values other than 0 and 1 leave isfinish_layout as the
                            // recycled view had it.
                            if (homework.finishType == 0) {
                                holder.isfinish_layout.setVisibility(View.VISIBLE);
                                holder.isfinish_layout.setBackgroundResource(R.mipmap.finish_02);
                                holder.isfinish.setText("未完成");
                                holder.isfinish_layout.setClickable(true);
                                holder.isfinish_layout.setFocusable(false);
                                holder.isfinish_layout.setSelected(true);
                                holder.isfinish_layout.setEnabled(true);
                                holder.isfinish.setTextColor(context.getResources().getColor(R.color.white));
                            } else if (homework.finishType == 1) {
                                holder.isfinish_layout.setVisibility(View.VISIBLE);
                                holder.isfinish_layout.setBackgroundResource(R.mipmap.finish_01);
                                holder.isfinish.setText("已完成");
                                holder.isfinish.setTextColor(context.getResources().getColor(R.color.table_value));
                                holder.isfinish_layout.setSelected(false);
                                holder.isfinish_layout.setFocusable(false);
                                holder.isfinish_layout.setClickable(false);
                                holder.isfinish_layout.setEnabled(false);
                            }
                        }
                    } else if (homework.finishType == -20) {
                        // Someone else's homework with finishType -20 shows no bottom bar.
                        holder.bottom_relation.setVisibility(View.GONE);
                        holder.gocheck.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.GONE);
                    } else {
                        // Someone else's homework in any other state shows only the finish button,
                        // chosen by finishType 0 or 1.
                        holder.bottom_relation.setVisibility(View.VISIBLE);
                        holder.delete.setVisibility(View.GONE);
                        holder.gocheck.setVisibility(View.GONE);
                        if (homework.finishType == 0) {
                            holder.isfinish_layout.setVisibility(View.VISIBLE);
                            holder.isfinish_layout.setBackgroundResource(R.mipmap.finish_02);
                            holder.isfinish.setText("未完成");
                            holder.isfinish_layout.setClickable(true);
                            holder.isfinish_layout.setFocusable(false);
                            holder.isfinish_layout.setSelected(true);
                            holder.isfinish_layout.setEnabled(true);
                            holder.isfinish.setTextColor(context.getResources().getColor(R.color.white));
                        } else if (homework.finishType == 1) {
                            holder.isfinish_layout.setVisibility(View.VISIBLE);
                            holder.isfinish_layout.setBackgroundResource(R.mipmap.finish_01);
                            holder.isfinish.setText("已完成");
                            holder.isfinish.setTextColor(context.getResources().getColor(R.color.table_value));
                            holder.isfinish_layout.setSelected(false);
                            holder.isfinish_layout.setFocusable(false);
                            holder.isfinish_layout.setClickable(false);
                            holder.isfinish_layout.setEnabled(false);

                        }
                    }

                }
            }

        }
        // Opens the detail screen with the model, ids, open flag, counts and position; playback is
        // stopped first so it does not run on behind the new screen.
        holder.gocheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }
                Intent intent = new Intent(context, HomeworkDeatilActivity.class);
                intent.putExtra("classwork", homework);
                intent.putExtra("classid", homework.ClassId);
                intent.putExtra("homeworkid", homework.hwUid);
                intent.putExtra("open", homework.open);
                intent.putExtra("finishNum", homework.Completed);
                intent.putExtra("unFinishNum", homework.Nocompleted);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation; the first listener only closes the dialog, the second
                // runs the delete.
                CustomAlertDialog.getInstance().createAlertDialog(context, "你确定要删除该作业吗？", "取消",
                        "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The clip is stopped only when this row owns the player and both
                                // the player and animation are running.
                                if (playposition == position) {
                                    if (mediaPlayer.isPlaying() && animationDrawable.isRunning()) {
                                        animationDrawable.stop();
                                        mediaPlayer.stop();
                                    }
                                }
                                // Open homework goes to the open-class delete endpoint, other
                                // homework to the class delete endpoint.
                                if (homework.open) {
                                    DeleteOpenHomework(homework, position);
                                } else {
                                    DeleteHomeWork(homework, position);
                                }
                                CustomAlertDialog.getInstance().cancelAlertDialog();
                            }
                        }).show();

            }
        });
        holder.isfinish_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish dialog is offered only when Global.homeworkFlag is 0; otherwise the
                // tap does nothing.
                if (Global.homeworkFlag == 0) {
                // The confirm label reads as finished when neither pictures nor time are required
                // ("1"), and as upload results otherwise.
                CustomAlertDialog.getInstance().createAlertDialog(context, "您的孩子作业完成了吗？", "还未完成",
                        (!homework.isNeedPic.equals("1")  && !homework.isNeedTime.equals("1")) ? "已经完成" : "上传成果", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without required pictures or time the finish is reported directly;
                        // otherwise HomeworkAchActivity is started for result with request code 60
                        // and the position, so the host can update this row on return.
                        if (!homework.isNeedPic.equals("1") && !homework.isNeedTime.equals("1")) {
                            if (homework.open) {
                                commitReport(homework, finalHolder.isfinish, finalHolder.isfinish_layout, finalHolder.number_homework, position);
                            } else {
                                changeStatus(homework, finalHolder.isfinish, finalHolder.isfinish_layout, finalHolder.number_homework, position);
                            }
                        } else {
                            Intent intent = new Intent(context, HomeworkAchActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            bundle.putSerializable("homework", homework);
                            intent.putExtras(bundle);
                            context.startActivityForResult(intent, 60);
                        }
                        CustomAlertDialog.getInstance().cancelAlertDialog();
                    }
                }).show();
            }
            }
        });
        // Avatar, row click and row long click each get a listener built for this position.
        holder.header.setOnClickListener(new UserIconListener(position));
        holder.main.setOnClickListener(new ItemListener(position));
        holder.main.setOnLongClickListener(new ItemLongListener(position));
        return convertView;
    }

    /**
     * Marks an open homework as finished by posting a JSON body with homeworkId and classId; the
     * UI and model are updated only in onSuccess, after the loading dialog was shown here.
     */
    public void commitReport(final HomeworkInfo homework, final TextView view, final RelativeLayout view1, final TextView textView, final int position) {
        // Without a network connection only a toast is shown and no dialog or request is made.
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
            try {
                String url = Global.UrlApi + "api/v2/openclass/homework/createreport";
                // header is a shared field, so it is emptied and rebuilt with Source, AccessToken
                // and Uid on every call.
                if (!header.isEmpty()) {
                    header.clear();
                }
                header.put("Source", "102");
                header.put("AccessToken", UserPreference.getInstance(context).getToken());
                header.put("Uid", UserPreference.getInstance(context).getUid());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("homeworkId", homework.hwUid);
                jsonObject.put("classId", homework.ClassId);
                NetConnectTools.getInstance().postData(url, header, null, jsonObject.toString(), new NetConnectTools.CallBackListen() {
                    @Override
                    public void onSuccess(String result) {
                        // The tapped button is switched to the disabled finished state at once,
                        // before the list is redrawn.
                        view1.setBackgroundResource(R.mipmap.finish_01);
                        view1.setFocusable(false);
                        view1.setSelected(false);
                        view1.setClickable(false);
                        view.setText("已完成");
                        view.setTextColor(context.getResources().getColor(R.color.table_value));
                        view1.setClickable(false);
                        // Updates the object captured by the listener, which is also the one at
                        // position unless the list was swapped meanwhile.
                        homework.finishType = 1;
                        // Counts are adjusted only when both are present; Integer.valueOf throws
                        // NumberFormatException on non-numeric text.
                        if (!CommonTools.isEmpty(homework.Completed) && !CommonTools.isEmpty(homework.Nocompleted)) {
                            Integer Completed = Integer.valueOf(homework.Completed);
                            Integer Nocompleted = Integer.valueOf(homework.Nocompleted);
                            // One is moved from not finished to finished unless the not-finished
                            // count is already 0; "3"/"2" become "4"/"1", while "5"/"0" stay.
                            if (Nocompleted != 0) {
                                Completed += 1;
                                Nocompleted -= 1;
                            }
                            // Reads the row by position, so the list must not have been reordered
                            // or shortened while the request was in flight.
                            HomeworkInfo homeworkInfo = homeworks.get(position);
                            homeworkInfo.Completed = String.valueOf(Completed);
                            homeworkInfo.Nocompleted = String.valueOf(Nocompleted);
                            homeworkInfo.finishType = 1;
                            // The COMPLETEDORNOT broadcast carries the updated item so other
                            // screens can apply the same counts.
                            Intent intent = new Intent("COMPLETEDORNOT");
                            intent.putExtra("homework", homeworkInfo);
                            context.sendBroadcast(intent);
                            // When getAllChild reports 2 or more children, every row with the same
                            // hwUid gets the new counts, since the same homework appears once per
                            // child.
                            int allChild = ClazzListManager.getInstance(context).getAllChild(uid, homeworkInfo.ClassId);
                            if (allChild > 2 || allChild == 2) {
                                for (int i = 0; i < homeworks.size(); i++) {
                                    if (homeworks.get(i).hwUid.equals(homeworkInfo.hwUid)) {
                                        HomeworkInfo homeworkInfo1 = homeworks.get(i);
                                        homeworkInfo1.Completed = String.valueOf(Completed);
                                        homeworkInfo1.Nocompleted = String.valueOf(Nocompleted);
                                    }
                                }
                            }
                            // Redraw happens inside the counts branch; without counts the button
                            // alone shows the change.
                            notifyDataSetChanged();
                        }
                        // The loading dialog is closed on success whether or not counts were
                        // adjusted.
                        DialogManager.getInstance().cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On failure the error is logged, the dialog closed and a failure toast
                        // shown; the model is left untouched.
                        CommonTools.outputError(ex);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(context, "更改失败");
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            CommonTools.showToast(context, R.string.useless_network);
        }
    }


    /**
     * Marks a class homework as finished for one student; the ids travel in the URL path and
     * requestData is called with mode 0, and success handling mirrors commitReport.
     */
    public void changeStatus(final HomeworkInfo homework, final TextView view, final RelativeLayout view1, final TextView textView, final int position) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
            // Path built from ClassId, studentId and hwUid; a null part becomes the text "null" in
            // the URL.
            String url = Global.UrlApi + "api/v2/classes/" + homework.ClassId + "/finishHomework/" + homework.studentId + "/" + homework.hwUid;
            if (!header.isEmpty()) {
                header.clear();
            }
            header.put("Source", "102");
            header.put("AccessToken", UserPreference.getInstance(context).getToken());
            header.put("Uid", UserPreference.getInstance(context).getUid());
            // The shared header map is passed as is; no body is sent.
            NetConnectTools.getInstance().requestData(url, header, null, 0, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    view1.setBackgroundResource(R.mipmap.finish_01);
                    view1.setFocusable(false);
                    view1.setSelected(false);
                    view1.setClickable(false);
                    view.setText("已完成");
                    view.setTextColor(context.getResources().getColor(R.color.table_value));
                    view1.setClickable(false);
                    // Sets the captured object's state before the counts step, so the finished
                    // state holds even when counts are missing.
                    homework.finishType = 1;
                    if (!CommonTools.isEmpty(homework.Completed) && !CommonTools.isEmpty(homework.Nocompleted)) {
                        Integer Completed = Integer.valueOf(homework.Completed);
                        Integer Nocompleted = Integer.valueOf(homework.Nocompleted);
                        // Same rule as commitReport: counts shift by one only while the
                        // not-finished count is non-zero.
                        if (Nocompleted != 0) {
                            Completed += 1;
                            Nocompleted -= 1;
                        }
                        HomeworkInfo homeworkInfo = homeworks.get(position);
                        homeworkInfo.Completed = String.valueOf(Completed);
                        homeworkInfo.Nocompleted = String.valueOf(Nocompleted);
                        homeworkInfo.finishType = 1;
                        Intent intent = new Intent("COMPLETEDORNOT");
                        intent.putExtra("homework", homeworkInfo);
                        context.sendBroadcast(intent);
                        // Same per-child sync: every row with this hwUid gets the new counts when
                        // there are 2 or more children.
                        int allChild = ClazzListManager.getInstance(context).getAllChild(uid, homeworkInfo.ClassId);
                        if (allChild > 2 || allChild == 2) {
                            for (int i = 0; i < homeworks.size(); i++) {
                                if (homeworks.get(i).hwUid.equals(homeworkInfo.hwUid)) {
                                    HomeworkInfo homeworkInfo1 = homeworks.get(i);
                                    homeworkInfo1.Completed = String.valueOf(Completed);
                                    homeworkInfo1.Nocompleted = String.valueOf(Nocompleted);
                                }
                            }
                        }
                        // Redraw is reached only when both counts are present.
                        notifyDataSetChanged();
                    }
                    DialogManager.getInstance().cancelDialog();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    CommonTools.outputError(ex);
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(context, "更改失败");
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
     * Only one listener is kept; a later call replaces it, and null disables the collapse
     * callback.
     */
    public void setOnExpandableChangeListener(OnExpandableChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Replaces the single long-press listener used by ItemLongListener.
     */
    public void setOnLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    //添加外部监听事件
    public void setOnItemClickListener(onItemClickListener listener) {
        // Replaces the single row-click listener used by ItemListener; null makes row taps do
        // nothing.
        this.itemListener = listener;
    }

    /**
     * 用来展开
     */
    public interface OnExpandableChangeListener {
        /**
         * Called with the row position when its text collapses.
         */
        void onChange(int position);
    }

    /**
     * 长按点击监听
     */
    public interface OnItemLongClickListener {
        /**
         * Receives the long-pressed row view and its position.
         */
        void onItemClick(View v, int position);
    }

    /**
     * 外部点击事件监听
     */
    public interface onItemClickListener {
        /**
         * Receives the tapped row view and its position.
         */
        void onItemClick(View v, int position);
    }

    /**
     * 查看图片
     */
    public void clickImage(int position, String s) {
        // Opens ClazzPhotoActivity with the picture index under "ID" and the picture string under
        // "pics".
        Bundle b = new Bundle();
        b.putInt("ID", position);
        b.putString("pics", s);
        CommonTools.startActivity(context, ClazzPhotoActivity.class, b);
    }


    /**
     * 播放语音
     */
    private void playMusic(String name, final int position, final ImageView imageView) {
        // Toggles the shared player for a row: a second tap on the playing row stops it, a tap on
        // the owning row while idle replays, and a tap on another row switches ownership.
        if (playposition == position && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            animationDrawable.stop();
            homeworks.get(position).isBroadCast = false;
            imageView.setBackgroundResource(R.mipmap.btn_listen);
        } else if (playposition == position && !mediaPlayer.isPlaying()) {
            // The animation starts before prepare so the icon animates during the blocking prepare
            // call.
            animationDrawable.start();
            // reset returns the player to the idle state, which setDataSource requires after an
            // earlier stop or completion.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(name);
                // prepare is synchronous, so a local file path is expected; PlayVoice supplies
                // one. An IOException is only printed and playback does not start.
                mediaPlayer.prepare();
                mediaPlayer.start();
                homeworks.get(position).isBroadCast = true;
                // On completion the animation stops, the icon returns to idle and the model flag
                // is cleared, so a recycled row will not restart the animation.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animationDrawable.stop();
                        imageView.setBackgroundResource(R.mipmap.btn_listen);
                        homeworks.get(position).isBroadCast = false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (playposition != position) {
            // Stops the previous clip only while both player and animation run, then clears that
            // row's flag and resets its icon.
            if (mediaPlayer.isPlaying() && animationDrawable.isRunning()) {
                mediaPlayer.stop();
                animationDrawable.stop();
                // Guarded because playposition is -1 before the first clip.
                if (playposition != -1)
                    homeworks.get(playposition).isBroadCast = false;
                if (lastimageview != null)
                lastimageview.setBackgroundResource(R.mipmap.btn_listen);
            }
            // Ownership moves to this row before playback, so later taps and getView compare
            // against the new position.
            lastimageview = imageView;
            playposition = position;
            try {
                animationDrawable.start();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(name);
                mediaPlayer.prepare();
                mediaPlayer.start();
                homeworks.get(position).isBroadCast = true;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animationDrawable.stop();
                        imageView.setBackgroundResource(R.mipmap.btn_listen);
                        homeworks.get(position).isBroadCast = false;
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 删除开放作业
     */
    private void DeleteOpenHomework(final HomeworkInfo homeworkInfo, final int position) {
        // Deletes an open-class homework with a POST whose body is an empty JSON array; on success
        // the row is turned into a deleted placeholder rather than removed from the list.
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
            // Path built from ClassId and hwUid.
            String url = Global.UrlApi + "api/v2/openclass/delete/" + homeworkInfo.ClassId + "/homework/" + homeworkInfo.hwUid;
            // A local header map is used here, so this request does not share the field used by
            // commitReport and changeStatus.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Source", "102");
            map.put("AccessToken", UserPreference.getInstance(context).getToken());
            map.put("Uid", UserPreference.getInstance(context).getUid());
            NetConnectTools.getInstance().postData(url, map, null, "[]", new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    // Setting type "-1" and clearing text and voice makes getView show the deleted
                    // layout for this row.
                    homeworks.get(position).type = "-1";
                    homeworks.get(position).hwInfo = "";
                    homeworks.get(position).homeworkVoice = "";
                    // The DELETEHOMEWORK broadcast carries the emptied item so other screens can
                    // mark it deleted too.
                    Intent intent = new Intent("DELETEHOMEWORK");
                    intent.putExtra("homework", (Serializable) homeworks.get(position));
                    context.sendBroadcast(intent);

                    // With 2 or more children every copy of this homework (same hwUid) is blanked
                    // as well.
                    int allChild = ClazzListManager.getInstance(context).getAllChild(uid, homeworkInfo.ClassId);
                    if (allChild > 2 || allChild == 2) {
                        for (int i = 0; i < homeworks.size(); i++) {
                            if (homeworks.get(i).hwUid.equals(homeworkInfo.hwUid)) {
                                HomeworkInfo homeworkInfo1 = homeworks.get(i);
                                homeworkInfo1.type = "-1";
                                homeworkInfo1.hwInfo = "";
                                homeworkInfo1.homeworkVoice = "";
                            }

                        }
                    }
                    // The cache cleanup, redraw and success toast run only when checkPermission
                    // returns false for reading external storage.
                    if (!CommonTools.checkPermission(context, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 120)) {
                        if (!CommonTools.isEmpty(homeworks.get(position).homeworkVoice)) {
                            // Reads homeworkVoice from the captured object, which is the same
                            // object blanked above when the list was not swapped.
                            int slashIndex = homeworkInfo.homeworkVoice.lastIndexOf("/");
                            int dotIndex = homeworkInfo.homeworkVoice.lastIndexOf(".");

                            if (slashIndex != -1 && dotIndex != -1) {
                                // Takes the file name between the last slash and the last dot,
                                // e.g. a path ending in /voice.amr gives voice; a last dot before
                                // the last slash makes substring throw
                                // StringIndexOutOfBoundsException.
                                String substring = homeworkInfo.homeworkVoice.substring(slashIndex + 1, dotIndex);
                                // Looks up the cached clip under VOICEPATH with the .amr
                                // extension, the same name PlayVoice downloads to.
                                String s = FileUtil.GetFiles(Global.VOICEPATH + substring + ".amr");
                                if (!CommonTools.isEmpty(s)) {
                                    File file = new File(s);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                        // Redraw turns the row into the deleted placeholder.
                        notifyDataSetChanged();
                        CommonTools.showToast(context, "删除成功");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure the error is logged, the dialog closed and a failure toast shown;
                    // the model stays unchanged.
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
     * 删除班级作业
     */
    public void DeleteHomeWork(final HomeworkInfo homeworkInfo, final int position) {
        // Deletes a class homework through requestData with mode 1; success handling mirrors
        // DeleteOpenHomework.
        if (NetworkUtils.isNetworkAvailable(context)) {
            DialogManager.getInstance().createLoadingDialog(context, context.getString(R.string.onloading)).show();
            // Path built from ClassId and hwUid under the class homework endpoint.
            String url = Global.UrlApi + "api/v2/classes/" + homeworkInfo.ClassId + "/homeworks/" + homeworkInfo.hwUid;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("Source", "102");
            map.put("AccessToken", UserPreference.getInstance(context).getToken());
            map.put("Uid", UserPreference.getInstance(context).getUid());
            // Headers come from a local map built just above.
            NetConnectTools.getInstance().requestData(url, map, null, 1, new NetConnectTools.CallBackListen() {
                @Override
                public void onSuccess(String result) {
                    DialogManager.getInstance().cancelDialog();
                    // Same placeholder marking as the open delete.
                    homeworks.get(position).type = "-1";
                    homeworks.get(position).hwInfo = "";
                    homeworks.get(position).homeworkVoice = "";
                    Intent intent = new Intent("DELETEHOMEWORK");
                    intent.putExtra("homework", (Serializable) homeworks.get(position));
                    context.sendBroadcast(intent);
                    // Same per-child blanking by hwUid when there are 2 or more children.
                    int allChild = ClazzListManager.getInstance(context).getAllChild(uid, homeworkInfo.ClassId);
                    if (allChild > 2 || allChild == 2) {
                        for (int i = 0; i < homeworks.size(); i++) {
                            if (homeworks.get(i).hwUid.equals(homeworkInfo.hwUid)) {
                                HomeworkInfo homeworkInfo1 = homeworks.get(i);
                                homeworkInfo1.type = "-1";
                                homeworkInfo1.hwInfo = "";
                                homeworkInfo1.homeworkVoice = "";
                            }
                        }
                    }
                    // Same permission-gated cleanup and redraw as the open delete.
                    if (!CommonTools.checkPermission(context, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 120)) {
                        if (!CommonTools.isEmpty(homeworks.get(position).homeworkVoice)) {
                            int slashIndex = homeworkInfo.homeworkVoice.lastIndexOf("/");
                            int dotIndex = homeworkInfo.homeworkVoice.lastIndexOf(".");

                            if (slashIndex != -1 && dotIndex != -1) {
                                // Same name derivation: text between the last slash and last dot
                                // plus .amr under VOICEPATH.
                                String substring = homeworkInfo.homeworkVoice.substring(slashIndex + 1, dotIndex);
                                String s = FileUtil.GetFiles(Global.VOICEPATH + substring + ".amr");
                                if (!CommonTools.isEmpty(s)) {
                                    File file = new File(s);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                        notifyDataSetChanged();
                        CommonTools.showToast(context, "删除成功");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure only the dialog is closed and a toast shown; nothing is logged.
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(context, "删除失败");
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            // Without network the confirmation dialog is closed here as well as in the caller.
            CustomAlertDialog.getInstance().cancelAlertDialog();
            CommonTools.showToast(context, R.string.useless_network);
        }

    }

    /**
     * Stores the callback and, as the player field is set at construction and never reassigned,
     * hands it the shared MediaPlayer at once.
     */
    public void getPlayStatue(getMediaPlayStatue statue) {
        this.getMediaPlayStatue = statue;
        if (mediaPlayer != null) {
            if (this.getMediaPlayStatue != null) {
                this.getMediaPlayStatue.getMediaplay(mediaPlayer);
            }
        }
    }

    /**
     * Callback that receives the adapter's shared MediaPlayer.
     */
    public interface getMediaPlayStatue {
        void getMediaplay(MediaPlayer mediaPlayer);
    }

    /**
     * Stops any clip and its animation and releases row ownership; call it when the host leaves
     * the screen so playback does not continue.
     */
    public void MediaPause() {
        try {
            // isPlaying throws IllegalStateException on a released player, which the catch below
            // only prints.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            animationDrawable.stop();
            // The last icon is reset only while some row owns the player.
            if (playposition != -1 && lastimageview != null) {
                lastimageview.setBackgroundResource(R.mipmap.btn_listen);
            }
            // Clearing ownership makes the next tap on any row take the switch branch of
            // playMusic.
            playposition = -1;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the child views of one inflated row, stored in its tag so getView looks them up once
     * per view.
     */
    static class ViewHolder {

        RectImageView header;
        TextView childName;
        TextView time;
        TextView teacherName;
        ExpandableTextView content;
        TextView isfinish;
        RelativeLayout isfinish_layout;
        LinearLayout main;
        NewNineGridlayout imageall_relation;
        RelativeLayout yuyin_relation;
        ImageView play;
        TextView voice_time, checkall;
        RelativeLayout gocheck;
        RelativeLayout delete;
        TextView number_homework;
        RelativeLayout bottom_relation;
        TextView textView28;
        MTextView reply_commnet;
        RelativeLayout replay_relation;

        TextView teacher_name;
    }

    /**
     * Click handler for a row's play icon: it finds or downloads the clip as a local .amr file and
     * then asks playMusic to play it through the Handler.
     */
    class PlayVoice implements View.OnClickListener {
        private ImageView yuyin;
        private HomeworkInfo homeworkInfo;
        private View view;
        private int position;

        /**
         * Keeps the model, icon and position of the row it was created for in getView.
         */
        public PlayVoice(HomeworkInfo homeworkInfo, ImageView yuyin, int position) {
            this.homeworkInfo = homeworkInfo;
            this.yuyin = yuyin;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Work is done only when checkPermission returns false for reading external storage.
            if (!CommonTools.checkPermission(context, null, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 120)) {

                // A voice URL without a slash or a dot shows the failure toast at the end.
                int slashIndex = homeworkInfo.homeworkVoice.lastIndexOf("/");
                int dotIndex = homeworkInfo.homeworkVoice.lastIndexOf(".");

                if (slashIndex != -1 && dotIndex != -1) {
                    // Cache name is the URL's base name without extension; a last dot before the
                    // last slash makes substring throw StringIndexOutOfBoundsException.
                    String substring = homeworkInfo.homeworkVoice.substring(slashIndex + 1, dotIndex);
                    // A non-empty result from FileUtil.GetFiles means the clip is already cached
                    // and no download is needed.
                    String s = FileUtil.GetFiles(Global.VOICEPATH + substring + ".amr");
                    // The path goes through the Handler so playback starts on the Handler's
                    // thread, the same path a download result takes.
                    if (!CommonTools.isEmpty(s)) {
                        Message msg = handler.obtainMessage();
                        msg.obj = s;
                        handler.sendMessage(msg);
                    } else {
                        // Without a cached file, the clip is downloaded from Global.baseURL plus
                        // the voice path into the cache name, or the failure toast is shown when
                        // offline.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            NetConnectTools.getInstance().loadFile(Global.baseURL + homeworkInfo.homeworkVoice, false, Global.VOICEPATH + substring + ".amr", new NetConnectTools.ProgressCallBackListen() {

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    CommonTools.showToast(context, R.string.broadcastfail);
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }

                                @Override
                                public void onStarted() {

                                }

                                @Override
                                public void onLoading(long total, long current, boolean isDownloading) {

                                }

                                @Override
                                public void onSuccess(File result) {
                                    // The downloaded file's absolute path is queued to the Handler
                                    // like a cached path.
                                    Message msg = handler.obtainMessage();
                                    msg.obj = result.getAbsolutePath();
                                    handler.sendMessage(msg);
                                }
                            });
                        } else {
                            CommonTools.showToast(context, R.string.broadcastfail);
                        }
                    }

                } else {
                    // Shown when the voice URL has no slash or no dot.
                    CommonTools.showToast(context, context.getString(R.string.broadcastfail));
                }

            }

        }

        /**
         * Created with the no-argument constructor, so it is bound to the Looper of the thread
         * that built this PlayVoice, which is getView's thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String localUrl = (String) msg.obj;
                // An empty or null path shows the failure toast instead of playing.
                if (localUrl != null && !localUrl.equals("")) {
                    // Stops whatever animation is running and resets this icon; for a second tap
                    // on the playing row, playMusic then stops the clip and the icon ends idle.
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        yuyin.setBackgroundResource(R.mipmap.btn_listen);
                        homeworkInfo.isBroadCast = false;
                    }
                    // When another row owned the player, its icon is reset here before ownership
                    // moves.
                    if (playposition != position) {
                        animationDrawable.stop();
                        if (lastimageview != null)
                        lastimageview.setBackgroundResource(R.mipmap.btn_listen);
                    }
                    // The animated background is set and its drawable taken before playMusic, so
                    // playMusic starts and stops this row's animation.
                    yuyin.setBackgroundResource(R.drawable.animation_yuyin);
                    animationDrawable = (AnimationDrawable) yuyin.getBackground();
                    playMusic(localUrl, position, yuyin);
                } else {
                    CommonTools.showToast(context, R.string.broadcastfail);
                }
            }
        };


    }

    /**
     * 教师主页点击事件监听
     */
    class UserIconListener implements View.OnClickListener {
        private HomeworkInfo homeworkInfo;
        private int position;
        private boolean flag = true;

        public UserIconListener(int position) {
            // The model is captured at construction, so a later list change does not alter which
            // user is opened.
            this.homeworkInfo = homeworks.get(position);

            this.position = position;

        }

        public void onClick(View v) {
            // Tapping one's own avatar only shows a toast.
            if (!homeworkInfo.hwUuid.equals(uid)) {
                // Friends open ProfileActivity with the id under "identify"; others open
                // AddFriendActivity with it under "id".
                boolean isfriend = FriendshipInfo.getInstance().isFriend(homeworkInfo.hwUuid);
                if (isfriend) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("identify", homeworkInfo.hwUuid);
                    context.startActivity(intent);
                } else {
                    Intent person = new Intent(context, AddFriendActivity.class);
                    person.putExtra("id", homeworkInfo.hwUuid);
                    context.startActivity(person);
                }
            } else {
                CommonTools.showToast(context, "亲，这是您自己哦");
            }
        }

    }

    /**
     * 长按监听
     */
    private class ItemLongListener implements View.OnLongClickListener {
        private int position;

        /**
         * Stores the row position reported to the long-click listener.
         */
        public ItemLongListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemClick(v, position);
            }
            // Returning true consumes the long press even with no listener set, so no click
            // follows it.
            return true;
        }
    }

    //添加item监听
    private class ItemListener implements View.OnClickListener {
        private int position;

        /**
         * Stores the row position reported to the row-click listener.
         */
        public ItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set the tap is ignored.
            if (itemListener != null) {
                itemListener.onItemClick(v, position);
            }
        }
    }


}
