package com.bigkoo.pickerview.model;

/**
 * 选择器里显示的一项：返回要显示的文字
 */
public interface IPickerViewData {

    String getPickerViewText();
}
