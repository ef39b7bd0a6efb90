package com.bigkoo.pickerview.model;

/**
 * area显示内需要实现的接口
 */
public interface IAreaData extends IPickerViewData {

    /**
     * Implementations must supply an id alongside the display name; getName is also declared here.
     */
    String getId();

    public abstract String getName();
}
