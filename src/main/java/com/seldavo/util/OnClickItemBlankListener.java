/*
 * Parameterless callback for a tap on blank item space; no data passed.
 */
package com.seldavo.util;

public interface OnClickItemBlankListener {
	/**  
     * 点击空白回调 
     */  
    public void onClickBlank();
}
