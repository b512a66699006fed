/*
 * Shared fixed sizes: a 64 KB cap on message buffers and the byte widths of Java primitive types.
 */
package com.seldavo.util;

public class BoundValues {
	public static final int MAX_MSG_BUFFER_SIZE = 64*1024;//64KB
	
	public static final int BYTE_TYPE_SIZE = 1;
	public static final int CHAR_TYPE_SIZE = 2;
	public static final int SHORT_TYPE_SIZE = 2;
	public static final int INT_TYPE_SIZE = 4;
	public static final int LONG_TYPE_SIZE = 8;
}
