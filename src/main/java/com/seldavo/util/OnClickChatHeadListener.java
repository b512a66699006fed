/*
 * Parameterless callback for a head tap; the receiver gets no item details.
 */
package com.seldavo.util;

public interface OnClickChatHeadListener {
	/**  
     * Head回调 
     */  
    public void onClickHead();
}
