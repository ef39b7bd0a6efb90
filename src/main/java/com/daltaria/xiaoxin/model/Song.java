package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Song implements Serializable {

    /**
     * Marks the position of the last speaker. It starts at 0.
     */
    public int mark = 0;// 最后一发言人位置标记
    public String id;// id
    public String name;// 语音名称
    public boolean openOrclose = false;// 开启关闭
    public int age;   /* int		语音时长*/
    public String url;/* string		语音连接*/
    public String ablumName;/* string		专辑名称*/
    public String ablumCover;/* string		专辑封面*/
    public int count; /* int		播放次数*/
    /**
     * Despite its name, this field holds the track number and not a length of time.
     */
    public int duration; /* int		第几首*/
}
