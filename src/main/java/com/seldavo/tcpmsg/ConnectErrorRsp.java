/*
 * Decodes a connection-error notification holding a session id and an error code, and publishes it
 * to observers under CONNECT_ERROR_ID. The head is decoded first and the body continues from the
 * offset DecodeHead returns. doNotify decodes into a new instance rather than into this one.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;

import java.io.Serializable;

/**
 * 连接错误通知
 * 
 */
public class ConnectErrorRsp extends InMsg implements Serializable {

    private static final long serialVersionUID = -862713021823583992L;
    UnsignedInt sessionId;
    UnsignedByte errCode;

    public ConnectErrorRsp() {
        super();
    }

    public ConnectErrorRsp(byte[] buf, int nBufSize) {
        int nOffset = DecodeHead(buf, nBufSize);
        Decode(buf, nBufSize, nOffset);
    }

    public UnsignedInt getSessionId() {
        return sessionId;
    }

    public void setSessionId(UnsignedInt sessionId) {
        this.sessionId = sessionId;
    }

    public UnsignedByte getErrCode() {
        return errCode;
    }

    public void setErrCode(UnsignedByte errCode) {
        this.errCode = errCode;
    }

    @Override
    public void doNotify(byte[] buf, int nBufSize) {
        ConnectErrorRsp msg = new ConnectErrorRsp(buf, nBufSize);
        MessageObserver.getInstance().notifyDataChanged(msg,
                new ObserverFilter(MsgId.CONNECT_ERROR_ID));
    }

    @Override
    public int Decode(byte[] buf, int nBufSize, int nOffset) {
        // The body is read as session id, then error code, and each decode advances nIndex[0].
        // Each current field is passed in so Java picks the decode overload for its type.
        int[] nIndex = {nOffset};
        sessionId = CodecEngine.decode(buf, nBufSize, nIndex, sessionId);
        errCode = CodecEngine.decode(buf, nBufSize, nIndex, errCode);
        return nIndex[0];
    }
}
