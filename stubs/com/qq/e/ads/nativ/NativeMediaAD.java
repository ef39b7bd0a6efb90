// Stand-in for the GDT (Tencent ads) native ad loader (com.qq.e.ads.nativ.NativeMediaAD).
// The ad service can't be had here and no ad is ever served: every load reports no ad to the
// listener, on the main thread, and onADLoaded is never called.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeMediaAD {
    /** The error code reported with onNoAD: no ad to serve. */
    private static final int ERROR_NO_AD = 501;

    public interface NativeMediaADListener {
        void onADLoaded(List<NativeMediaADData> ads);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeMediaADData ad);

        void onADError(NativeMediaADData ad, int errorCode);

        void onADVideoLoaded(NativeMediaADData ad);

        void onADExposure(NativeMediaADData ad);

        void onADClicked(NativeMediaADData ad);
    }

    private final NativeMediaADListener listener;

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(ERROR_NO_AD);
            }
        });
    }
}
