/*
 * Decodes a system tip notification whose body is one type byte, with TYPE_LOOKME (0) and TYPE_DEV
 * (1) defined for callers, and publishes it to observers.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;

import java.io.Serializable;

/**
 * 来自 SYS
 * 
 * 系统提示： 例如，查看自己。。。
 *
 */
public class SystemTipNotify extends InMsg implements Serializable {
	/**
	 * iq 看我 - 0
	 */
	public static final short TYPE_LOOKME = 0;
	/**
	 * 创建了一个技能 - 1
	 */
	public static final short TYPE_DEV = 1;

	private static final long serialVersionUID = 825259701672112927L;

	private UnsignedByte type = new UnsignedByte((short)0);

	public SystemTipNotify() {
	}

	public SystemTipNotify(byte[] buf, int nBufSize) {
		int offset = DecodeHead(buf, nBufSize);
		Decode(buf, nBufSize, offset);
	}

	public UnsignedByte getType() {
		return type;
	}

	public void setType(UnsignedByte type) {
		this.type = type;
	}

	@Override
	public void doNotify(byte[] buf, int nBufSize) {
		// Decodes a new instance from the raw bytes, header then type byte, and publishes it
		// filtered by the system-tip message id.
		SystemTipNotify msg = new SystemTipNotify(buf, nBufSize);
		MessageObserver.getInstance().notifyDataChanged(msg,
				new ObserverFilter(MsgId.MESSAGE_SYSTEMTIP_NOTIFY_ID));
	}

	@Override
	public int Decode(byte[] buf, int nBufSize, int nOffset) {
		// A one-element array lets the decode call move the read position, which is returned as
		// the end of the message.
		int offset[] = { nOffset };

		type = CodecEngine.decode(buf, nBufSize, offset, type);

		return offset[0];
	}
}
