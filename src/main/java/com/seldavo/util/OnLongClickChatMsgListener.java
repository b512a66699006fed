/*
 * Callback for a long press on a chat message, receiving its entity.
 */
package com.seldavo.util;

import com.seldavo.bean.ChatMsgEntity;

public interface OnLongClickChatMsgListener {  
	/**  
     * 长按聊天消息回调 
     */  
    public void onLongClickChatMsg(ChatMsgEntity entity);
}
