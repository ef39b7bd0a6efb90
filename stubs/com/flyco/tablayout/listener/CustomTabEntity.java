// Stand-in for com.flyco.tablayout.listener.CustomTabEntity (FlycoTabLayout): one tab's title and icons.
package com.flyco.tablayout.listener;

import android.support.annotation.DrawableRes;

public interface CustomTabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
