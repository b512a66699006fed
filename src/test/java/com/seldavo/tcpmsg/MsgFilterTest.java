package com.seldavo.tcpmsg;

import static org.junit.Assert.assertTrue;

import com.seldavo.qiba.module.BaseModule;
import com.seldavo.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gate's filter of replies: one that comes after its request timed out is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgFilterTest {

	// the check that marks it timed out keeps the mark for the reply
	@Test
	public void lateReplyAfterTimeoutDropped() {
		MsgFilter filter = MsgFilter.getInstance();
		filter.addNormalMsg(7, 10001, 0, Utility.getCurrentTS() - 60, MsgId.VERIFY_CODE_REQ_ID, new BaseModule());
		filter.checkTimeOutMsg();
		assertTrue(filter.isInvalidMsg(7, 10001, 0, MsgId.VERIFY_CODE_RSP_ID));
	}
}
