package com.seldavo.util;

import com.seldavo.bean.TopicInfo;

/**
 * Unlike OnClickChatHeadListener, this one receives the TopicInfo of the tapped avatar.
 */
public interface OnClickHeadListener {
	/**  
     * 点击Head回调 
     * @param info 头像所在消息 
     */  
    public void onClickHead(TopicInfo info);  
}
