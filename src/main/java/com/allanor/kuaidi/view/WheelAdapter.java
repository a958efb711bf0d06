package com.allanor.kuaidi.view;

/**
 * 滚轮适配器接口 Wheel items adapter interface.
 */
public interface WheelAdapter {
    
    /**
     * 获取适配器项的数目
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * 获取项内容
     * @param index the item index
     * @return the wheel item text
     */
    public String getItem(int index);
    
    /**
     * 获取适配器项目的最大长度
     * Returns maximum item length.
     * @return the maximum item length
     */
    public int getMaximumLength();
}
