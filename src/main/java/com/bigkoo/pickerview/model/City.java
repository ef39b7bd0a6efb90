package com.bigkoo.pickerview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 市：id、名称和下属的区县（地区选择器的第二列）
 */
public class City implements IAreaData {

    public String id;
    public String name;
    public List<District> area = new ArrayList<>();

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
