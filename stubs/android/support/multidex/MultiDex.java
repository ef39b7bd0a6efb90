// Stand-in for the support library's MultiDex (android.support.multidex.MultiDex).
// The real aar (com.android.support:multidex:1.0.3) fails under Robolectric ("MultiDex installation
// failed"): it does not take this JVM for a multidex-capable VM and looks for the APK's secondary
// dex files, which don't exist here. All classes are on one class path, and Android 5.0 and later
// load every dex file themselves, so installing has nothing to do.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
