/*
 * Decodes a kick-out notification whose body is a single reason string and publishes it under
 * MESSAGE_KICKOUT_NOTIFY_ID. The head is read first, and doNotify decodes into a new instance.
 */
package com.seldavo.tcpmsg;

import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;

import java.io.Serializable;

public class KickOutNotify extends InMsg implements Serializable {


    private static final long serialVersionUID = -925868869228279740L;
    private String reason = "";

    public KickOutNotify() {
        super();
    }

    public KickOutNotify(byte[] buf, int bufSize) {
        int offset = DecodeHead(buf, bufSize);
        Decode(buf, bufSize, offset);
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void doNotify(byte[] buf, int bufSize) {
        KickOutNotify msg = new KickOutNotify(buf, bufSize);
        MessageObserver.getInstance().notifyDataChanged(msg,
                new ObserverFilter(MsgId.MESSAGE_KICKOUT_NOTIFY_ID));
    }

    @Override
    public int Decode(byte[] buf, int bufSize, int offset) {
        int[] index = { offset };
        // The reason is the only body field, and the returned index is the offset past it.
        reason = CodecEngine.decode(buf, bufSize, index, reason);
        return index[0];
    }

}
