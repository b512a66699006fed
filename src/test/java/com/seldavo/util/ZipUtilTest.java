/*
 * Checks that ZipUtil.unzip reports success for a small archive. A one-entry zip is written with
 * java.util.zip into a temporary folder and unzipped into the same folder. The test then waits for
 * onSuccess and for the extracted file.
 */
package com.seldavo.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// zip4j puts its progress back to 0 when it ends: the end must still be reported.
	@Test
	public void unzipReportsSuccess() throws Exception {
		File zip = new File(tmp.getRoot(), "beijing.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("beijing.xml"));
		out.write("<lines version=\"1\"/>".getBytes("UTF-8"));
		out.close();
		final CountDownLatch done = new CountDownLatch(1);
		ZipUtil.getInstance().unzip(zip.getPath(), tmp.getRoot().getPath() + "/", true, new ZipUtil.OnUnzipListener() {
			public void onSuccess(String path) {
				done.countDown();
			}

			// Does nothing, so a failed unzip shows only as the five-second timeout below.
			public void onFailed(String path) {
			}

			public void onProgress(int percent) {
			}
		});
		// await returns false after five seconds without onSuccess, which fails the test instead
		// of hanging it.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(new File(tmp.getRoot(), "beijing.xml").exists());
	}
}
