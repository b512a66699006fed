/*
 * Runs ConfigModule's update against the qb-config bucket and checks what ServerManager,
 * VersionManager and the topic image manager hold afterwards. The test edits the bucket's version
 * list to add a file, and tearDown puts the shipped list back so that later tests start from it.
 */
package com.seldavo.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldavo.StandInProcess;
import com.seldavo.qiba.UpdateJobsTest;
import com.seldavo.qiba.module.ConfigModule;
import com.seldavo.qiba.module.EBEvent;
import com.seldavo.qiba.module.EventPkg;
import com.seldavo.util.PathManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
	private static final File SHIPPED_VERSIONS = new File("stubs/data/oss/qb-config/version_config.xml");
	private boolean mFinished = false;

	public void onEvent(EventPkg event) {
		// Compared by identity and or-ed in, so once the finish event is seen the flag stays true
		// until update resets it.
		mFinished |= event == EBEvent.EVENT_UPDATE_CONFIG_FINISH;
	}

	@After
	public void tearDown() throws Exception {
		// Runs even after a failed assertion, so a failure still leaves the shipped version list
		// in the bucket.
		EventBus.getDefault().unregister(this);
		UpdateJobsTest.store("qb-config", "version_config.xml", Files.readAllBytes(SHIPPED_VERSIONS.toPath()));
		UpdateJobsTest.store("qb-config", "topicimg_config.xml", null);
	}

	private void update() throws Exception {
		mFinished = false;
		ConfigModule.getInstance().updateConfig();
		// Up to 500 rounds of 20 ms, about ten seconds, idling the main looper each time so that
		// work the update posts there runs; the assertion fails if no finish event came.
		for (int i = 0; i < 500 && !mFinished; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(mFinished);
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
		assertEquals(StandInProcess.GATE_PORT, sm.getServerInfoByName(sm.getGateServerName()).getServerPort());
		assertEquals(19181, sm.getServerInfoByName(sm.getRTBusServerName()).getServerPort());

		update();
		assertEquals(2, sm.getVersion());
		assertEquals(2, VersionManager.getInstance().getVersion());
		assertTrue(RTBusCityManager.getInstance().isSupportCity("北京市"));

		// a listed file that the store lacks yet is fetched at the next check once it is there;
		// a topic image config that lists no image leaves the default image
		File topicImages = new File(PathManager.getVersionDir() + "topicimg_config.xml");
		String shipped = new String(Files.readAllBytes(SHIPPED_VERSIONS.toPath()), StandardCharsets.UTF_8);
		// Raises the list to version 3 and adds a topicimg_config entry before the closing tag,
		// while the bucket has no such file yet.
		UpdateJobsTest.store("qb-config", "version_config.xml", shipped.replace("<versions version=\"2\">",
				"<versions version=\"3\">").replace("</versions>",
				"\t<version version_name=\"topicimg_config\" version_value=\"1\"/>\n</versions>").getBytes(StandardCharsets.UTF_8));
		update();
		assertFalse(topicImages.exists());
		UpdateJobsTest.store("qb-config", "topicimg_config.xml",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<topicimgs version=\"1\"></topicimgs>\n".getBytes(StandardCharsets.UTF_8));
		update();
		assertTrue(topicImages.exists());
		// The stored file is an empty list; the manager is expected to keep version 0 and the
		// first default image.
		assertEquals(0, TopicDefaultImgManager.getInstance().getVersion());
		assertEquals("topic_default1.jpg", TopicDefaultImgManager.getInstance().getRandomImg());
	}
}
