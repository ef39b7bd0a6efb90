package com.bigkoo.pickerview.model;

/**
 * 区县：id 和名称（地区选择器的第三列）
 */
public class District implements IAreaData {

    public String id;
    public String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
