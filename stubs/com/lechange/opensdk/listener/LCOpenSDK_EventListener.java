// Stand-in for the Lechange (Dahua) play window's event listener
// (com.lechange.opensdk.listener.LCOpenSDK_EventListener). Every event does nothing unless overridden.
package com.lechange.opensdk.listener;

public abstract class LCOpenSDK_EventListener {

    public enum Direction {
        Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down
    }

    public enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /**
     * The outcome of opening a stream: resultCode "4" is play success; type is the stream's
     * protocol (0 here), 99 for a failure of the open API itself.
     */
    public void onPlayerResult(int index, String resultCode, int type) {
    }

    public void onPlayBegan(int index) {
    }

    public void onStreamCallback(int index, byte[] data, int length) {
    }

    public void onWindowLongPressBegin(int index, Direction direction, float x, float y) {
    }

    public void onWindowLongPressEnd(int index) {
    }

    public void onZooming(int index, float scale) {
    }

    public void onZoomEnd(int index, ZoomType type) {
    }

    public boolean onSlipBegin(int index, Direction direction, float x, float y) {
        return false;
    }

    public void onSlipping(int index, Direction direction, float preX, float preY, float curX, float curY) {
    }

    public void onSlipEnd(int index, Direction direction, float x, float y) {
    }

    public void onWindowDBClick(int index, float x, float y) {
    }

    public void onControlClick(int index, float x, float y) {
    }
}
