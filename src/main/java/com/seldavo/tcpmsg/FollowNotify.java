/*
 * Decodes a notification whose body is one unsigned type byte and publishes it under
 * MESSAGE_BEFOLLOWED_NOTIFY_ID. TYPE_ADD and TYPE_DELETE name its two values.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

public class FollowNotify extends InMsg implements Serializable {

	public final static short TYPE_ADD = 0;
	public final static short TYPE_DELETE = 1;
	private static final long serialVersionUID = -3972458288478635429L;
	/**
	 * Starts as TYPE_ADD, so an instance made with the no-argument constructor reports 0 until
	 * Decode or setType replaces it.
	 */
	private UnsignedByte type = new UnsignedByte(TYPE_ADD);

	public FollowNotify() {
		super();
	}

	public FollowNotify(byte[] buf, int bufSize) {
		int offset = DecodeHead(buf, bufSize);
		Decode(buf, bufSize, offset);
	}

	public UnsignedByte getType() {
		return type;
	}

	public void setType(UnsignedByte type) {
		this.type = type;
	}

	@Override
	public void doNotify(byte[] buf, int bufSize) {
		FollowNotify msg = new FollowNotify(buf, bufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,
				new ObserverFilter(MsgId.MESSAGE_BEFOLLOWED_NOTIFY_ID));
	}

	@Override
	public int Decode(byte[] buf, int bufSize, int offset) {
		// Only the type byte is decoded, and the returned index is the offset after it.
		int[] index = { offset };
		type = CodecEngine.decode(buf, bufSize, index, type);
		return index[0];
	}

}
