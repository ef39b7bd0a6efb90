// Stand-in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView): a one-column picker
// of the given items in a bottom dialog, under a bar or under the app's own layout
// (setLayoutRes + CustomListener). returnData reports the chosen index to onOptionsSelect; the
// callers' own confirm buttons call only returnData, so it closes the picker as well.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final PickerDialog mDialog;
        private final OnOptionsSelectListener mListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            mDialog = new PickerDialog(context);
            mListener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            mDialog.layoutRes = res;
            mDialog.customListener = listener;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final PickerDialog mDialog;
    private final OnOptionsSelectListener mListener;
    private List<T> mItems = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        mDialog = builder.mDialog;
        mListener = builder.mListener;
        mDialog.onSubmit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
            }
        };
        mDialog.build();
    }

    public void setPicker(List<T> items) {
        mItems = items != null ? items : new ArrayList<T>();
        List<String> texts = new ArrayList<>();
        for (T item : mItems) {
            texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        mDialog.setColumn(0, texts, 0);
    }

    public void returnData() {
        if (mListener != null) {
            int o1 = Math.min(mDialog.value(0), Math.max(0, mItems.size() - 1));
            mListener.onOptionsSelect(o1, 0, 0, null);
        }
        dismiss();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
