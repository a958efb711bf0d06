package com.allanor.kuaidi.view;

/**
 * 滚轮数值改变监听器 Wheel changed listener interface. 
 * <p> The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
    
    /**
     * 左右滚轮数值改变事件 滚轮数值改变时调用
     * 
     * @param wheel 滚轮
     * @param oldValue 滚轮旧值
     * @param newValue 滚轮新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
