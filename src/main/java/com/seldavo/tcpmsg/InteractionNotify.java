/*
 * Decodes an interaction notification into an InteractionInfo and publishes it under
 * MESSAGE_TOPIC_INTERACTION_NOTIFY_ID. Decode writes into the info object this instance already
 * holds rather than creating a new one. doNotify decodes a fresh InteractionNotify from the frame,
 * so each published message has its own info.
 */
package com.seldavo.tcpmsg;

import com.seldavo.bean.InteractionInfo;
import com.seldavo.observer.MessageObserver;
import com.seldavo.observer.ObserverFilter;

import java.io.Serializable;

public class InteractionNotify extends InMsg implements Serializable {

    private static final long serialVersionUID = -114747085336961847L;
    private InteractionInfo info = new InteractionInfo();

    public InteractionNotify() {
        super();
    }

    public InteractionNotify(byte[] buf, int bufSize) {
        int offset = DecodeHead(buf, bufSize);
        Decode(buf, bufSize, offset);
    }

    public InteractionInfo getInfo() {
        return info;
    }

    public void setInfo(InteractionInfo info) {
        this.info = info;
    }

    @Override
    public void doNotify(byte[] buf, int bufSize) {
        InteractionNotify msg = new InteractionNotify(buf, bufSize);
        MessageObserver.getInstance().notifyDataChanged(msg,
                new ObserverFilter(MsgId.MESSAGE_TOPIC_INTERACTION_NOTIFY_ID));
    }

    @Override
    public int Decode(byte[] buf, int bufSize, int offset) {
        int[] index = {offset};
        // Each getter supplies the current value so the matching decode overload is chosen, and
        // each setter stores the result back. The order (source nickname, topic id, comment type,
        // comment time) must match the sender's.
        InteractionInfo partInfo = getInfo();
        partInfo.setSrcnickname(CodecEngine.decode(buf, bufSize, index, partInfo.getSrcnickname()));
        partInfo.setTopicid(CodecEngine.decode(buf, bufSize, index, partInfo.getTopicid()));
        partInfo.setCommenttype(CodecEngine.decode(buf, bufSize, index, partInfo.getCommenttype()));
        partInfo.setCommenttime(CodecEngine.decode(buf, bufSize, index, partInfo.getCommenttime()));
        // floor id and comment text follow only for comment type 1
        if (partInfo.getCommenttype().getValue() == 1) {
            partInfo.setFloorid(CodecEngine.decode(buf, bufSize, index, partInfo.getFloorid()));
            partInfo.setComment(CodecEngine.decode(buf, bufSize, index, partInfo.getComment()));
        }
        // For comment types other than 1 the index stops after the comment time. Floor id and
        // comment then keep whatever the info object already held, which for a freshly built
        // message is its initial state.
        return index[0];
    }
}
