/*
 * Decodes a connection-timeout notification that carries only an address and a port, with no
 * session id. The head is decoded first, then the body from the offset DecodeHead returns.
 * doNotify publishes a freshly decoded instance under CONNECT_TIMEOUT_ID.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;
import com.seldavo.util.UnsignedShort;

import java.io.Serializable;

/**
 * 连接超时通知
 * 
 */
public class ConnectTimeOutRsp extends InMsg implements Serializable {

    private static final long serialVersionUID = 5569255348219537525L;
    String address;
    UnsignedShort port;

    public ConnectTimeOutRsp() {
        super();
    }

    public ConnectTimeOutRsp(byte[] buf, int nBufSize) {
        int nOffset = DecodeHead(buf, nBufSize);
        Decode(buf, nBufSize, nOffset);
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
    public void doNotify(byte[] buf, int nBufSize) {
        // A new instance is decoded from the frame, and the fields of this receiver stay as they
        // were.
        ConnectTimeOutRsp msg = new ConnectTimeOutRsp(buf, nBufSize);
        MessageObserver.getInstance().notifyDataChanged(msg,
                new ObserverFilter(MsgId.CONNECT_TIMEOUT_ID));
    }

    @Override
    public int Decode(byte[] buf, int nBufSize, int nOffset) {
        // The address is read before the port; the returned index is the offset just past the port
        // value.
        int[] nIndex = {nOffset};
        address = CodecEngine.decode(buf, nBufSize, nIndex, address);
        port = CodecEngine.decode(buf, nBufSize, nIndex, port);
        return nIndex[0];
    }
}
