/*
 * Decodes the server's answer to a connect request: a session id plus an address and a port.
 * Building from bytes runs DecodeHead, then Decode from the returned offset. doNotify decodes the
 * frame into a new instance and publishes it under CONNECT_RSP_ID through the MessageObserver
 * singleton.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;

import java.io.Serializable;

/**
 * 连接服务器响应
 * 
 */
public class ConnectRsp extends InMsg implements Serializable {

    private static final long serialVersionUID = 3499261493907360476L;
    private UnsignedInt sessionId;
    private String address;
    private UnsignedShort port;

    public ConnectRsp() {
        super();
    }

    public ConnectRsp(byte[] buf, int nBufSize) {
        int nOffset = DecodeHead(buf, nBufSize);
        Decode(buf, nBufSize, nOffset);
    }

    public UnsignedInt getSessionId() {
        return sessionId;
    }

    public void setSessionId(UnsignedInt sessionId) {
        this.sessionId = sessionId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public UnsignedShort getPort() {
        return port;
    }

    public void setPort(UnsignedShort port) {
        this.port = port;
    }
    
    /**
     * Adds no body encoding and only runs the base behaviour, so this class never writes
     * sessionId, address or port.
     */
    @Override
    public int Encode(byte[] buf, int nBufSize, int nOffset) {
        return super.Encode(buf, nBufSize, nOffset);
    }

    @Override
    public int Decode(byte[] buf, int nBufSize, int nOffset) {
        // The layout matches the connection-closed notification: session id, address, port, read
        // in that order while nIndex is advanced by each call. Swapping any two calls would
        // misread every field after the swap.
        int[] nIndex = {nOffset};
        sessionId = CodecEngine.decode(buf, nBufSize, nIndex, sessionId);
        address = CodecEngine.decode(buf, nBufSize, nIndex, address);
        port = CodecEngine.decode(buf, nBufSize, nIndex, port);
        return nIndex[0];
    }

    @Override
    public void doNotify(byte[] buf, int nBufSize) {
        ConnectRsp msg = new ConnectRsp(buf, nBufSize);
        MessageObserver.getInstance().notifyDataChanged(msg,
                new ObserverFilter(MsgId.CONNECT_RSP_ID));
    }

}
