// Stand-in for com.bigkoo.pickerview.listener.CustomListener (Android-PickerView): hands the app its
// own top layout (setLayoutRes) once inflated, to find its buttons in.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
