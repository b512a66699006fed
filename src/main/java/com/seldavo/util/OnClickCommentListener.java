package com.seldavo.util;

import com.seldavo.bean.TopicInfo;

/**
 * Callback for the comment action, given the TopicInfo the comment belongs to.
 */
public interface OnClickCommentListener {
	/**  
     * 点击评论回调 
     * @param info 评论所在消息 
     */  
    public void onClickComment(TopicInfo info);
}
