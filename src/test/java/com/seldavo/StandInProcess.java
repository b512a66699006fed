/*
 * Keeps at most one server process per test JVM: start launches it only when this JVM has none and
 * the gate port does not answer, then polls until it listens, and verifyCode reads the codes file
 * that the process writes.
 */
package com.seldavo;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Test helper: the stand-in servers (stubs/standin, main class standin.StandIn: gate, webapp,
 * rtbus and the OSS store on 127.0.0.1) for tests that run the app's jobs against them.
 *
 * StandInProcess.start() (call it from @Before or @BeforeClass; it is cheap after the first call)
 * starts them once per test run, in a JVM of their own on this run's class path, unless the gate
 * port 127.0.0.1:19100 is listening already (e.g. started by the README's command). It waits until
 * they listen and stops the process that it started when the test JVM ends. The process's console
 * goes to <tmpdir>/standin.log.
 *
 * verifyCode(phone) returns the last SMS verify code that the stand-in made for the phone (it
 * writes them to <tmpdir>/standin-codes.txt as well as to its console), waiting a little for it.
 * Use fresh phone numbers: the stand-in keeps its accounts for as long as it runs.
 */
public class StandInProcess {

	public static final String HOST = "127.0.0.1";
	public static final int GATE_PORT = 19100;

	private static final File TMP = new File(System.getProperty("java.io.tmpdir"));
	private static final File CODES = new File(TMP, "standin-codes.txt");
	private static Process sProcess = null;

	public static synchronized void start() throws Exception {
		// A port that an outside process already opened counts as started, but sProcess then stays
		// null, so every later call opens a probe connection.
		if (sProcess != null || listening()) {
			return;
		}
		// surefire runs tests from a manifest-only jar; it gives the real class path here
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File log = new File(TMP, "standin.log");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", cp, "standin.StandIn");
		pb.redirectErrorStream(true);
		pb.redirectOutput(log);
		sProcess = pb.start();
		// The hook destroys only the process that this JVM started.
		Runtime.getRuntime().addShutdownHook(new Thread(sProcess::destroy));
		// Up to 600 checks 100 ms apart, about a minute; a child that exits in the meantime fails
		// at once, with its log in the message.
		for (int i = 0; i < 600 && !listening(); i++) {
			if (!sProcess.isAlive()) {
				throw new IllegalStateException("stand-in exited: "
						+ new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
			}
			Thread.sleep(100);
		}
		if (!listening()) {
			throw new IllegalStateException("stand-in not listening on " + HOST + ":" + GATE_PORT);
		}
	}

	/**
	 * Opens a real gate connection and closes it straight away; any IOException, a refused
	 * connection for one, counts as not listening.
	 */
	private static boolean listening() {
		try (Socket s = new Socket(HOST, GATE_PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static int verifyCode(String phone) throws Exception {
		// 300 tries 100 ms apart, about 30 seconds.
		for (int i = 0; i < 300; i++) {
			if (CODES.exists()) {
				List<String> lines = Files.readAllLines(CODES.toPath());
				// Scans from the last line back so the newest code for the phone wins; nothing
				// here clears the file, so it may hold lines from earlier runs.
				for (int j = lines.size() - 1; j >= 0; j--) {
					String[] f = lines.get(j).split(" ");
					if (f.length == 2 && f[0].equals(phone)) {
						return Integer.parseInt(f[1]);
					}
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no verify code for " + phone);
	}
}
