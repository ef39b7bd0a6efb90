/*
 * Plain holder for one course choice: a subject and a grade, each as a display name and an id, all
 * null until set. The fields are public and also have getters and setters. The no-argument
 * constructor only calls Object's constructor, so a new object has no defaults.
 */
package com.daltaria.xiaoxin.model;

public class NetChooseCourse {
    public String subjectNameSet;  //科目名称
    public String gradeNameSet;    //年级名称
    public String subjectIdSet;    //科目id
    public String gradeIdSet;      //年级id

    public NetChooseCourse() {
        super();
    }

    public String getSubjectNameSet() {
        return subjectNameSet;
    }

    public void setSubjectNameSet(String subjectNameSet) {
        this.subjectNameSet = subjectNameSet;
    }

    public String getGradeNameSet() {
        return gradeNameSet;
    }

    public void setGradeNameSet(String gradeNameSet) {
        this.gradeNameSet = gradeNameSet;
    }

    public String getSubjectIdSet() {
        return subjectIdSet;
    }

    public void setSubjectIdSet(String subjectIdSet) {
        this.subjectIdSet = subjectIdSet;
    }

    public String getGradeIdSet() {
        return gradeIdSet;
    }

    public void setGradeIdSet(String gradeIdSet) {
        this.gradeIdSet = gradeIdSet;
    }
}
