package com.seldavo.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldavo.StandInProcess;
import com.seldavo.qiba.module.ConfigModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The servers come from the bundled server_config.xml until the update that StartActivity starts
 * brings newer files from the OSS stand-in's qb-config bucket.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateTest {
	private boolean mFinished = false;

	public void onEvent(EventPkg event) {
		mFinished |= event == EBEvent.EVENT_UPDATE_CONFIG_FINISH;
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void updateBringsNewerServerConfigAndBusCities() throws Exception {
		StandInProcess.start();
		EventBus.getDefault().register(this);
		// the bundled asset (this test's version directory is empty)
		ServerManager sm = ServerManager.getInstance();
		sm.reload();
		assertEquals(1, sm.getVersion());
		assertEquals("127.0.0.1", sm.getServerInfoByName(sm.getGateServerName()).getServerAddress());
		assertEquals(19100, sm.getServerInfoByName(sm.getGateServerName()).getServerPort());
		assertEquals(19181, sm.getServerInfoByName(sm.getRTBusServerName()).getServerPort());

		ConfigModule.getInstance().updateConfig();
		for (int i = 0; i < 500 && !mFinished; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}

		assertTrue(mFinished);
		assertEquals(2, sm.getVersion());
		assertEquals(2, VersionManager.getInstance().getVersion());
		assertTrue(RTBusCityManager.getInstance().isSupportCity("北京市"));
	}
}
