// Stand-in for the EZVIZ demo's local settings holder (com.videogo.util.LocalInfo): the screen
// size the play view is laid out for, and whether live sound is on (it is: there is no setting to turn it off).
package com.videogo.util;

public class LocalInfo {
    private static final LocalInfo INSTANCE = new LocalInfo();

    private int screenWidth;
    private int screenHeight;
    private int navigationBarHeight;

    private LocalInfo() {
    }

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public void setScreenWidthHeight(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setNavigationBarHeight(int height) {
        this.navigationBarHeight = height;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public boolean isSoundOpen() {
        return true;
    }
}
