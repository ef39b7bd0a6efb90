/*
 * Callback interface whose single method receives a String named table.
 */
package com.daltaria.xiaoxin.util;

public interface OnPageFinishendLisenter {
    public void onPageFinish(String table);
}
