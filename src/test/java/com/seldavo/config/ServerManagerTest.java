package com.seldavo.config;

import static org.junit.Assert.assertEquals;

import com.seldavo.bean.ServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

	@Test
	public void readsBundledServerConfig() {
		ServerManager sm = ServerManager.getInstance();
		// no downloaded copy in this test's version directory: the asset is read
		sm.reload();
		ServerInfo gate = sm.getServerInfoByName(sm.getGateServerName());
		assertEquals("127.0.0.1", gate.getServerAddress());
		assertEquals(19100, gate.getServerPort());
		assertEquals(19180, sm.getServerInfoByName(sm.getWebAppServerName()).getServerPort());
		assertEquals(19181, sm.getServerInfoByName(sm.getRTBusServerName()).getServerPort());
		assertEquals("gate", sm.getServerNameByAddress("127.0.0.1"));
		assertEquals(1, sm.getVersion());
	}
}
