package com.bigkoo.pickerview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省：id、名称和下属的市（地区选择器的第一列）
 */
public class Province implements IAreaData {

    public String id;
    public String name;
    public List<City> city = new ArrayList<>();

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
