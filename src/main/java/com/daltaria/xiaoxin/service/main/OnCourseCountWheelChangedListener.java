package com.daltaria.xiaoxin.service.main;

import com.daltaria.xiaoxin.view.CourseCountWheelView;

/**
 * Receives the old and new current item of a course count wheel.
 */
public interface OnCourseCountWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(CourseCountWheelView wheel, int oldValue, int newValue);
}
