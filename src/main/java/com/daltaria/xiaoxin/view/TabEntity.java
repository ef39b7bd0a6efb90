package com.daltaria.xiaoxin.view;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A text-only tab for CommonTabLayout: it carries a title and no icons (0 means no icon).
 */
public class TabEntity implements CustomTabEntity {
    /**
     * Public and not final; getTabTitle returns whatever it holds when it is asked.
     */
    public String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
