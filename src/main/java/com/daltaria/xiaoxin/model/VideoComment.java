/*
 * Plain bean for one video-lesson comment, holding the text, the commenter's full name, the
 * commenter's image and the creation time, each behind a getter and setter pair. It is not
 * Serializable, unlike the other models here. Its package-private fields start as null, so getters
 * return null until set.
 */
package com.daltaria.xiaoxin.model;

/**
 * 视频课评论实体类
 */
public class VideoComment {
    String commentInfo;
    String commentUserFullName;
    String commentUserImage;
    String createTime;

    public String getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }

    public String getCommentUserFullName() {
        return commentUserFullName;
    }

    public void setCommentUserFullName(String commentUserFullName) {
        this.commentUserFullName = commentUserFullName;
    }

    public String getCommentUserImage() {
        return commentUserImage;
    }

    public void setCommentUserImage(String commentUserImage) {
        this.commentUserImage = commentUserImage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
