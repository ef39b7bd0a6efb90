// Stand-in for Facebook Stetho (com.facebook.stetho.Stetho), a debug bridge to Chrome DevTools.
// The real aar (com.facebook.stetho:stetho:1.6.0) starts a server on a local abstract socket, which
// can't be bound under Robolectric (it logs "socket not created" from its server thread), and it
// brings androidx.appcompat along. There is no DevTools client here, so initializing does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    public static void initializeWithDefaults(Context context) {
    }
}
