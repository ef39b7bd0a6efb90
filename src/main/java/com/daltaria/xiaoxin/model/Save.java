/*
 * A serializable saved-item record; all its String fields start as "".
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class Save implements Serializable {

    public String id = "";
    public String title = "";
    public String desc = "";
    public String createTime = "";
    public String pic = "";
    public String html = "";
    public String nearType = "";
    public String collectId = "";
    public String platId = "";
    public String paltTitle = "";
    public String paltPic = "";
    public String videoUrl = "";
    /**
     * The type codes are Strings, so compare them to "0" through "5" as text.
     */
    public String fileType = "";// 文件类型:0-其他1-文件夹(数据夹 文件用"其他"类型),2-word,3-excel,4-PPT,5-PDF
    public String fileName = "";// 文件名称
}
