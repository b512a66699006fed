/*
 * Base for inbound messages: it decodes the common head and exposes the message id. Subclasses
 * call DecodeHead first and decode their body from the offset it returns. doNotify here does
 * nothing, so a subclass that does not override it publishes nothing.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.UnsignedShort;

public class InMsg extends BaseMsg implements IMsgNotify {

    /**
     * Neither constructor sets this field; only the setter fills it.
     */
    private byte[] buf = null;
    private int bufSize = 0;

    public InMsg() {
        super();
    }

    public InMsg(byte[] buf, int bufSize) {
        DecodeHead(buf, bufSize);
    }

    public UnsignedShort getMsgId() {
        return mHead.mMsgId;
    }

    protected int DecodeHead(byte[] buf, int bufSize) {
        // The offset starts at 0, so the head is always read from the start of buf. It is read in
        // this order: size, id, sequence, source id, destination id.
        int[] nOffset = new int[1];
        mHead.mMsgSize = CodecEngine.decode(buf, bufSize, nOffset, mHead.mMsgSize);
        mHead.mMsgId = CodecEngine.decode(buf, bufSize, nOffset, mHead.mMsgId);
        mHead.mSeq = CodecEngine.decode(buf, bufSize, nOffset, mHead.mSeq);
        mHead.mSrcId = CodecEngine.decode(buf, bufSize, nOffset, mHead.mSrcId);
        mHead.mDstId = CodecEngine.decode(buf, bufSize, nOffset, mHead.mDstId);
        return nOffset[0];
    }

    public byte[] getBuf() {
        return buf;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    public int getBufSize() {
        return bufSize;
    }

    public void setBufSize(int bufSize) {
        this.bufSize = bufSize;
    }

    @Override
    public void doNotify(byte[] buf, int bufSize) {
    }

}
