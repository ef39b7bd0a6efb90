/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.daltaria.xiaoxin.util;

public interface OnActivityFragmentInteractiveListener{

    /**
     * Activity与Fragment进行交互
     */
    void onActivityFragmentInteractive();
}
