package standin;

/**
 * The stand-in server program for the app's servers, which are not in this repository: one
 * process, everything in memory (Store), on the loopback ports that the bundled
 * assets/server_config.xml names. Started by the README's command or by the tests' StandInProcess.
 * Verify codes are printed on the console ("VERIFYCODE phone code") instead of sent by SMS.
 * The gate starts last, so a listening gate port means that every part is up.
 */
public class StandIn {

	public static final String HOST = "127.0.0.1";
	public static final int GATE_PORT = 19100;

	public static void main(String[] args) throws Exception {
		Oss.start(new java.io.File("stubs/data/oss"));
		Web.start(new java.io.File("stubs/data/tribes.txt"));
		Rtbus.start();
		new Gate(GATE_PORT).start();
		System.out.println("stand-in servers ready: gate " + HOST + ":" + GATE_PORT);
	}
}
