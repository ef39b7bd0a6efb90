package com.daltaria.xiaoxin.timmsg.utils;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放语音（同一时间只放一个），读取音视频文件的时长
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";

    private static final MediaUtil instance = new MediaUtil();

    private MediaPlayer player;
    private String currentPlayFile;

    private MediaUtil() {
    }

    public static MediaUtil getInstance() {
        return instance;
    }

    /**
     * 播放文件，先停下正在播放的
     */
    public void play(String path) {
        // Stopping first releases any earlier player, so only one voice message plays at a time.
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is released and currentPlayFile cleared, so
                    // isPlaying turns false.
                    stop();
                }
            });
            player.prepare();
            player.start();
            // Set only after start succeeds; on a failure, stop in the catch releases the
            // half-built player and leaves this null.
            currentPlayFile = path;
        } catch (Exception e) {
            Log.e(TAG, "play " + path + " failed: " + e);
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            // MediaPlayer.stop throws IllegalStateException when the player was never prepared or
            // started. release still runs after it.
            try {
                player.stop();
            } catch (Exception e) {
                // 还没有开始播放
            }
            player.release();
            player = null;
        }
        currentPlayFile = null;
    }

    public boolean isPlaying() {
        return player != null && currentPlayFile != null;
    }

    /**
     * 正在播放的文件，没有为 null
     */
    public String getCurrentPlayFile() {
        return currentPlayFile;
    }

    /**
     * 文件的时长（毫秒），读不出时为 -1
     */
    public int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value throws NumberFormatException, which the catch also turns into
            // -1.
            return duration == null ? -1 : Integer.parseInt(duration);
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // 忽略
            }
        }
    }
}
