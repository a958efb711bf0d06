package com.allanor.kuaidi.view;

/**
 * 滚轮滚动监听器
 * 
 */
public interface OnWheelScrollListener {
	
    /**
     * 滚轮的滚动开始时调用 Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚轮的滚动停止时调用 Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
