/*
 * Operations a drag-sortable grid adapter exposes: moving an item, hiding one cell, and reporting
 * a clicked cell.
 */
package com.daltaria.xiaoxin.service.adapter;

/**
 * 服务界面拖动适配接口
 */
public interface DragGridBaseAdapter {  
   
    /**重新排列数据**/  
    public void reorderItems(int oldPosition, int newPosition);  
      
    /**设置某个item隐藏**/  
    public void setHideItem(int hidePosition);


    public void setClickItem(int clickPosition);

}
