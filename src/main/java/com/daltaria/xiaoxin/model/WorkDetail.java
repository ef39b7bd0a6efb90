/*
 * Serializable homework entry with id, title, content, type, open flag, class id, time, finish and
 * start counts and picture. Unset strings are null.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

/*
作业item 实体
 */
public class WorkDetail implements Serializable{
        public String homeworkId;
        public String title;
        public String content;
        public String type;
        public boolean open;
        public String classId;
        public String createTime;
        public int finishNum;
        public int startNum;
        public String pic;
}
