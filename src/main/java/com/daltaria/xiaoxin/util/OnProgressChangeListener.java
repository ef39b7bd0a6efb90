/*
 * Callback interface whose single method receives a progress value as an int.
 */
package com.daltaria.xiaoxin.util;

public interface OnProgressChangeListener {

    void onProgressChanged(int progress);
}
