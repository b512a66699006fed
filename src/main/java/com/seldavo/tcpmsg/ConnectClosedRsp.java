/*
 * Decodes the server's connection-closed notification and hands it to observers. The byte-array
 * constructor reads the common head with DecodeHead, then reads the body from the offset that call
 * returns. doNotify builds a fresh instance from the raw frame and publishes it through the
 * MessageObserver singleton, filtered by CONNECT_CLOSED_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;

import java.io.Serializable;

/**
 * 连接关闭通知
 * 
 */
public class ConnectClosedRsp extends InMsg implements Serializable {

    private static final long serialVersionUID = -9193970988394920709L;
    private UnsignedInt sessionId;
    private String address;
    private UnsignedShort port;

    public ConnectClosedRsp() {
        super();
    }

    public ConnectClosedRsp(byte[] buf, int nBufSize) {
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

    @Override
    public int Decode(byte[] buf, int nBufSize, int nOffset) {
        // The offset sits in a one-element array so each CodecEngine.decode call can advance it in
        // place. The body is read as session id, then address, then port, and the value returned
        // is the offset just past the port.
        int[] nIndex = {nOffset};
        sessionId = CodecEngine.decode(buf, nBufSize, nIndex, sessionId);
        address = CodecEngine.decode(buf, nBufSize, nIndex, address);
        port = CodecEngine.decode(buf, nBufSize, nIndex, port);
        return nIndex[0];
    }

    @Override
    public void doNotify(byte[] buf, int nBufSize) {
        // This receiver's own fields are not filled; a new object carries the decoded data, so
        // this instance serves only as the dispatcher.
        ConnectClosedRsp msg = new ConnectClosedRsp(buf, nBufSize);
        MessageObserver.getInstance().notifyDataChanged(msg,
                new ObserverFilter(MsgId.CONNECT_CLOSED_ID));
    }
}
