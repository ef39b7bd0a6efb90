// Stand-in for the EZVIZ demo's prompt-sound player (com.videogo.ui.util.AudioPlayUtil).
// The app only obtains it and plays no prompt sound with it.
package com.videogo.ui.util;

import android.app.Application;

public class AudioPlayUtil {
    private static AudioPlayUtil instance;

    private AudioPlayUtil() {
    }

    public static synchronized AudioPlayUtil getInstance(Application application) {
        if (instance == null) {
            instance = new AudioPlayUtil();
        }
        return instance;
    }
}
