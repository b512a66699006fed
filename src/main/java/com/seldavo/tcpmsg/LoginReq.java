/*
 * Builds an outbound login request and encodes it into mBuf within the constructor. The head gets
 * a zero size placeholder, LOGIN_REQ_ID, a new sequence number and the given ids. Once all body
 * fields are stored, EncodeHead writes the head, then Encode appends the body and patches the
 * total length into offset 0.
 */
package com.seldavo.tcpmsg;

import com.seldavo.util.BoundValues;
import com.seldavo.util.UnsignedByte;
import com.seldavo.util.UnsignedInt;
import com.seldavo.util.UnsignedShort;
import com.seldavo.util.Utility;

import java.io.Serializable;

public class LoginReq extends OutMsg implements Serializable {

    private static final long serialVersionUID = -2431054164908212972L;

    private String accountName; // 用户帐号
    private String passwordMd5; // 帐号密码（采用MD5加密)
    private int randNum; // 随机数
    private int currentSecond; // 当前时间
    private UnsignedByte phonetype; // 手机类型
    private String osversion; // 系统版本
    private String phonestyle; // 手机型号
    public LoginReq(UnsignedInt src_id, UnsignedInt dst_id,String accountName,String passwordMd5,
            int randNum,int currentSecond,UnsignedByte phonetype,String osversion,String phonestyle) {
        mHead.mMsgSize = new UnsignedShort(0);
        mHead.mMsgId = MsgId.LOGIN_REQ_ID;
        mHead.mSeq = new UnsignedInt(Utility.getSeq());
        mHead.mSrcId = src_id;
        mHead.mDstId = dst_id;
        
        this.accountName = accountName;
        this.passwordMd5 = passwordMd5;
        this.randNum = randNum;
        this.currentSecond = currentSecond;
        this.phonetype = phonetype;
        this.osversion = osversion;
        this.phonestyle = phonestyle;
        // All seven body fields are assigned above because Encode reads them. This class has no
        // setters, so the frame in mBuf is fixed once built.
        int offset = this.EncodeHead(mBuf);
        Encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, offset);
    }

    @Override
    public int Encode(byte[] buf, int bufSize, int offset) {
        // The wire order differs from the constructor's parameter order. It runs phone type first,
        // then account name, passwordMd5, OS version, phone style, random number and current
        // second, and the receiver must read it in exactly this order.
        int index = offset;
        index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, phonetype);
        index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, accountName);
        index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, passwordMd5);
        index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, osversion);
        index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, phonestyle);
        index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, randNum);
        index = CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, index, currentSecond);
        // index now equals head length plus body length. Writing it at offset 0 replaces the
        // placeholder size written with the head, so a 20-byte head and a 60-byte body give a size
        // of 80.
        mHead.mMsgSize = new UnsignedShort(index);
        CodecEngine.encode(mBuf, BoundValues.MAX_MSG_BUFFER_SIZE, 0, mHead.mMsgSize);
        return index;
        
    }
}
