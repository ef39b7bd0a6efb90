package com.daltaria.xiaoxin.service.main;

import com.daltaria.xiaoxin.view.CourseCountWheelView;

/**
 * Receives the start and the end of a course count wheel's scrolling.
 */
public interface OnCourseCountWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(CourseCountWheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(CourseCountWheelView wheel);
}
