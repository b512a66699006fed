/*
 * Holds the sequence, source and destination numbers of a message with a timestamp and message ID.
 * Equality and hashing use only the first three, so tags can act as keys in hash collections.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;

public class MsgTag {
	private UnsignedInt seq;
	private UnsignedInt srcid;
	private UnsignedInt dstid;
	private long time;
	private UnsignedShort msgid;
	
	/**
	 * Wraps the three long numbers in UnsignedInt, while the timestamp stays a plain long and the
	 * message ID is stored as given.
	 */
	public MsgTag(long seq,long srcid,long dstid,long ts,UnsignedShort msgid)
	{
		this.seq = new UnsignedInt(seq);
		this.srcid = new UnsignedInt(srcid);
		this.dstid = new UnsignedInt(dstid);
		this.time = ts;
		this.msgid = msgid;
	}
	
	public UnsignedInt getSeq() {
		return seq;
	}
	public void setSeq(UnsignedInt seq) {
		this.seq = seq;
	}
	public UnsignedInt getSrcid() {
		return srcid;
	}
	public void setSrcid(UnsignedInt uid) {
		this.srcid = uid;
	}
	public UnsignedInt getDstid() {
		return dstid;
	}
	public void setDstid(UnsignedInt dstid) {
		this.dstid = dstid;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public UnsignedShort getMsgid() {
		return msgid;
	}
	public void setMsgid(UnsignedShort msgid) {
		this.msgid = msgid;
	}
	
	 @Override
     public boolean equals(Object o) {
         if(o == null){
             return false;
         }else{
             if(o instanceof MsgTag){
            	 MsgTag msg = (MsgTag)o;

                 // Time and msgid are left out, so two tags with the same seq, srcid and dstid are
                 // equal even if sent at different times.
                 return (this.seq.getValue()==msg.getSeq().getValue()
                		  &&this.srcid.getValue()==msg.getSrcid().getValue()
                		  &&this.dstid.getValue()==msg.getDstid().getValue());
             }else{
                 return false;
             }
         }
     }

     @Override
     public int hashCode() {
    	 // Hashes the same three values equals compares, keeping equal tags together. A tag stored
    	 // as a map key must not have these fields changed through the setters.
    	 String strseq = String.valueOf(this.seq.getValue());
    	 String strsrcid = String.valueOf(this.srcid.getValue());
    	 String strdstid = String.valueOf(this.dstid.getValue());
         return strseq.hashCode() ^ strsrcid.hashCode() ^ strdstid.hashCode();
     }
}
