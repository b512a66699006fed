package com.seldavo.util;

import com.seldavo.bean.TopicInfo;

/**
 * Callback for the like action, given the TopicInfo being liked.
 */
public interface OnClickLikeListener {
	/**  
     * 点赞回调 
     * @param info 点赞所在消息 
     */  
    public void onClickLike(TopicInfo info);
}
