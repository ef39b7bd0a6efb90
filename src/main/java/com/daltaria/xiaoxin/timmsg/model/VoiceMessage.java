package com.daltaria.xiaoxin.timmsg.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltaria.xiaoxin.R;
import com.daltaria.xiaoxin.config.Global;
import com.daltaria.xiaoxin.timmsg.adapters.ChatAdapter;
import com.daltaria.xiaoxin.timmsg.utils.MediaUtil;
import com.daltaria.xiaoxin.util.CommonTools;
import com.daltaria.xiaoxin.util.Md5;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

import java.io.File;

/**
 * 语音消息：显示时长，点击播放（收到的语音先存到 Global.VOICEPATH，文件名为语音 uuid 的 MD5；
 * 还没有存下、即没有听过的语音显示红点）
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param duration 时长（秒）
     * @param filePath 录音文件
     */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    private TIMSoundElem elem() {
        return (TIMSoundElem) message.getElement(0);
    }

    /**
     * 播放用的本地文件：自己发送中的语音就是录音文件
     */
    private String localPath() {
        // No uuid yet means the sound is still only local, so the recording file itself is played.
        if (CommonTools.isEmpty(elem().getUuid())) {
            return elem().getPath();
        }
        // A received voice is stored under the MD5 of its uuid, so the same voice always maps to
        // the same file.
        return Global.VOICEPATH + Md5.MD5(elem().getUuid());
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        viewHolder.im_wd.setVisibility(View.GONE);
        if (checkRevoke(viewHolder)) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView icon = new TextView(context);
        icon.setBackgroundResource(R.mipmap.icon_voice_02);
        TextView length = new TextView(context);
        length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        length.setTextColor(isSelf() ? Color.WHITE : Color.BLACK);
        // Seconds followed by two single quotes, e.g. 5''.
        length.setText(elem().getDuration() + "''");
        int pad = CommonTools.dip2px(context, 8);
        length.setPadding(pad, 0, pad, 0);
        // 时长越长气泡越宽
        int width = CommonTools.dip2px(context, 40 + Math.min(60, elem().getDuration()) * 2);
        if (isSelf()) {
            layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            layout.addView(length);
            layout.addView(icon);
        } else {
            layout.addView(icon);
            layout.addView(length);
        }
        RelativeLayout bubble = getBubbleView(viewHolder);
        bubble.addView(layout, new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Red dot: a received voice whose file is not yet saved has not been played.
        if (!isSelf() && !new File(localPath()).exists()) {
            viewHolder.im_wd.setVisibility(View.VISIBLE);
        }
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(viewHolder);
            }
        });
        showStatus(viewHolder);
    }

    private void play(final ChatAdapter.ViewHolder viewHolder) {
        final String path = localPath();
        // Plays straight from disk when the file is already saved, with no download.
        if (new File(path).exists()) {
            MediaUtil.getInstance().play(path);
            return;
        }
        // The folder must exist before the download writes into it.
        new File(Global.VOICEPATH).mkdirs();
        elem().getSoundToFile(path, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                CommonTools.showToast(viewHolder.im_wd.getContext(), "语音下载失败");
            }

            @Override
            public void onSuccess() {
                // The file now exists, so the red dot goes away and stays away on later binds.
                viewHolder.im_wd.setVisibility(View.GONE);
                MediaUtil.getInstance().play(path);
            }
        });
    }

    @Override
    public String getSummary() {
        String summary = getRevokeSummary();
        return summary != null ? summary : "[语音]";
    }

    @Override
    public void save() {
    }
}
