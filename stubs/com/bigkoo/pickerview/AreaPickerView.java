// Stand-in for com.bigkoo.pickerview.AreaPickerView (the app's own addition to Android-PickerView):
// a three-column province / city / district picker in a bottom dialog. Turning the province column
// refills the city and district columns; 确定 reports the three indexes to onOptionsSelect and closes.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.City;
import com.bigkoo.pickerview.model.District;
import com.bigkoo.pickerview.model.IPickerViewData;
import com.bigkoo.pickerview.model.Province;

import java.util.ArrayList;
import java.util.List;

public class AreaPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final PickerDialog mDialog;
        private final OnOptionsSelectListener mListener;
        private int mOption1, mOption2, mOption3;

        public Builder(Context context, OnOptionsSelectListener listener) {
            mDialog = new PickerDialog(context);
            mListener = listener;
        }

        /** The framework NumberPicker draws its own dividers; their colour stays as it is. */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            mDialog.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int textSizeContent) {
            mDialog.contentTextSize = textSizeContent;
            return this;
        }

        public Builder setTitleText(String text) {
            mDialog.titleText = text;
            return this;
        }

        public Builder isContainerBgDark(boolean dark) {
            mDialog.dimBackground = dark;
            return this;
        }

        public Builder setCancelColor(int color) {
            mDialog.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            mDialog.submitColor = color;
            return this;
        }

        public Builder setSubmitText(String text) {
            mDialog.submitText = text;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            mDialog.titleBgColor = color;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            mOption1 = option1;
            mOption2 = option2;
            mOption3 = option3;
            return this;
        }

        public AreaPickerView build() {
            return new AreaPickerView(this);
        }
    }

    private final PickerDialog mDialog;
    private final OnOptionsSelectListener mListener;
    private final int mOption1, mOption2, mOption3;
    private List<Province> mProvinces = new ArrayList<>();

    private AreaPickerView(Builder builder) {
        mDialog = builder.mDialog;
        mListener = builder.mListener;
        mOption1 = builder.mOption1;
        mOption2 = builder.mOption2;
        mOption3 = builder.mOption3;
        mDialog.onSubmit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData(v);
                dismiss();
            }
        };
        mDialog.build();
        mDialog.columns[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(newVal, 0, 0);
            }
        });
        mDialog.columns[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts(mDialog.value(0), newVal, 0);
            }
        });
    }

    private static List<String> texts(List<? extends IPickerViewData> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (IPickerViewData item : items) {
                texts.add(item.getPickerViewText());
            }
        }
        return texts;
    }

    private List<City> cities(int province) {
        return province < mProvinces.size() ? mProvinces.get(province).city : new ArrayList<City>();
    }

    private List<District> districts(int province, int city) {
        List<City> cities = cities(province);
        return city < cities.size() ? cities.get(city).area : new ArrayList<District>();
    }

    private void fillCities(int province, int city, int district) {
        mDialog.setColumn(1, texts(cities(province)), city);
        fillDistricts(province, mDialog.value(1), district);
    }

    private void fillDistricts(int province, int city, int district) {
        mDialog.setColumn(2, texts(districts(province, city)), district);
    }

    public void setPicker(List<Province> provinces) {
        mProvinces = provinces != null ? provinces : new ArrayList<Province>();
        mDialog.setColumn(0, texts(mProvinces), mOption1);
        fillCities(mDialog.value(0), mOption2, mOption3);
    }

    private void returnData(View v) {
        if (mListener == null) {
            return;
        }
        int o1 = Math.min(mDialog.value(0), Math.max(0, mProvinces.size() - 1));
        int o2 = Math.min(mDialog.value(1), Math.max(0, cities(o1).size() - 1));
        int o3 = Math.min(mDialog.value(2), Math.max(0, districts(o1, o2).size() - 1));
        mListener.onOptionsSelect(o1, o2, o3, v);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
