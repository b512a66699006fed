/*
 * Starts QBService under Robolectric, collects every EventBus event in a queue, and waits on that
 * queue for network state changes before checking which requests NetManager lets out after a
 * logout.
 */
package com.seldavo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldavo.StandInAccount;
import com.seldavo.StandInProcess;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.qiba.module.TCPNetModule;
import com.seldavo.service.QBService;
import com.seldavo.tcpmsg.GetUinReq;
import com.seldavo.tcpmsg.VerifyCodeReq;
import com.seldavo.util.UnsignedInt;

import de.greenrobot.event.EventBus;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gate connection as QBService starts it (frames out through libqibanet, events back through
 * libqiba and MsgCenter): what it lets out while not logged in. The account and chat jobs through
 * it are in AccountJobsTest and ChatJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class GateJobTest {

	/**
	 * Filled on the message thread and drained by await on the test thread; a blocking queue lets
	 * the two threads meet without extra locking.
	 */
	private final LinkedBlockingQueue<Object> mEvents = new LinkedBlockingQueue<Object>();

	// everything the modules post on EventBus, from the message thread
	public void onEvent(Object event) {
		mEvents.add(event);
	}

	@SuppressWarnings("unchecked")
	private <T> T await(Class<T> cls, Object same) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		Object e;
		// One deadline covers the whole wait. Each poll gets only the time left, events that don't
		// match are thrown away, and once time runs out poll returns null and the test fails.
		while ((e = mEvents.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			// same is compared by identity, so the EBEvent constant must be the very object that
			// was posted.
			if (cls.isInstance(e) && (same == null || same == e)) {
				return (T) e;
			}
		}
		fail("no " + cls.getSimpleName());
		return null;
	}

	@Before
	public void setUp() throws Exception {
		StandInProcess.start();
		EventBus.getDefault().register(this);
		Robolectric.buildService(QBService.class).create().startCommand(0, 1);
		// the first connection's own state change, so that the test's come after it
		await(EventPkg.class, EBEvent.EVENT_NETSTATE_CHANGE);
		assertTrue(TCPNetModule.getInstance().isConnected());
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	// Logging out closes the gate connection; it comes back not logged in, where only the
	// requests of MsgId.isUnLoginedReq go out.
	@Test
	public void logoutReconnectsNotLoggedIn() throws Exception {
		TCPNetModule.getInstance().close();
		// Two changes are awaited, the drop and then the reconnect, before the connection is
		// checked.
		await(EventPkg.class, EBEvent.EVENT_NETSTATE_CHANGE);
		await(EventPkg.class, EBEvent.EVENT_NETSTATE_CHANGE);
		assertTrue(TCPNetModule.getInstance().isConnected());
		// -1 means the request was refused before login; the VerifyCodeReq is expected to go out
		// with a positive result.
		assertEquals(-1, NetManager.getInstance().sendReq("gate",
				new GetUinReq(new UnsignedInt(10001), new UnsignedInt(0), "810001")));
		assertTrue(NetManager.getInstance().sendReq("gate",
				new VerifyCodeReq(new UnsignedInt(0), new UnsignedInt(0), StandInAccount.newPhone())) > 0);
	}
}
