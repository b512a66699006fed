/*
 * Lets a chat view report a voice tap with an integer type and URL.
 */
package com.seldavo.util;

public interface OnClickChatAudioListener {  
    /**  
     * 点击语音回调 
     */  
    public void onClickChatAudio(int nType, String strUrl);  
}
