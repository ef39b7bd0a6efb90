/*
 * Serializable record of one picker image: its ID, thumbnail and full paths, and a selected flag.
 */
package com.daltaria.xiaoxin.cricle;

import java.io.Serializable;

/**
 * 多图片选择实体
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1801828074752542060L;
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
