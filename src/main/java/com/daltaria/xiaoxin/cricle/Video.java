/*
 * Serializable holder for a video's teacher, photo, title and URL.
 */
package com.daltaria.xiaoxin.cricle;

import java.io.Serializable;

/**
 * 视频信息
 */
public class Video implements Serializable {

    private static final long serialVersionUID = 3576115534759312099L;
    public String teacher;
    public String photo;
    public String title;
    public String videourl;
}
