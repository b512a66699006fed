package com.seldavo.util;

/**
 * Callback for a tap on a chat image, identified only by its position.
 */
public interface OnClickChatImageListener {
	/**  
     * 点击image回调 
     * @param position 图片位置 
     */  
    public void onClickChatImg(int position);
}
