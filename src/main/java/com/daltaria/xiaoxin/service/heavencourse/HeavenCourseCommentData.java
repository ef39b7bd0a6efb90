/*
 * Holds a total count and a list of HeavenCourseComment entries, exposed as public fields with an
 * accessor pair for the list.
 */
package com.daltaria.xiaoxin.service.heavencourse;

import java.util.List;

public class HeavenCourseCommentData {

    public int total;

    public List<HeavenCourseComment> comments;

    public List<HeavenCourseComment> getComments() {
        return comments;
    }

    public void setComments(List<HeavenCourseComment> comments) {
        this.comments = comments;
    }
}
