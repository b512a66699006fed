// Stand-in for the Aliyun OSS service (not served): the object store of the stand-in program, used
// by the OSS SDK stand-in (stubs/com/alibaba) and the image loader through the app's URLs
// http://<bucket>.oss-cn-beijing.aliyuncs.com/<key>, which runs reach with -Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=19190. Objects shipped in stubs/data/oss/<bucket>/<key> are there from the start.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Objects by bucket (the first label of the host) and key (the path). Reads are public; a PUT or
 * DELETE needs the Authorization that sign() gives for its method, Content-Md5, Content-Type,
 * Date and "/bucket/key", and a PUT's body must match its Content-Md5.
 */
public class Oss {
	static final int PORT = 19190;
	private static final String ACCESS_ID = "qb";
	private static final byte[] SECRET = "qb-standin-oss-secret".getBytes(StandardCharsets.UTF_8);
	private static final Map<String, byte[]> sObjects = new ConcurrentHashMap<>();

	public static void start(File dataDir) throws IOException {
		Path root = dataDir.toPath();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				sObjects.put(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", Oss::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("I/Oss: object store on 127.0.0.1:" + PORT + ", " + sObjects.size() + " shipped objects");
	}

	/** The Authorization value for one request: "OSS <id>:" and the Base64 HMAC-SHA1 of its string. */
	static String sign(String method, String md5, String type, String date, String ossHeaders, String resource) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
			String text = method + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
			return "OSS " + ACCESS_ID + ":" + Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
					: ex.getRequestHeaders().getFirst("Host");
			String bucket = host == null ? "" : host.split("[.:]")[0];
			String key = ex.getRequestURI().getPath().substring(1);
			String method = ex.getRequestMethod();
			String object = bucket + "/" + key;
			if ("GET".equals(method)) {
				byte[] data = sObjects.get(object);
				if (data == null) {
					// A missing object gets a plain-text body here, unlike OSS, which answers with
					// an XML error document.
					reply(ex, 404, "NoSuchKey " + object);
				} else {
					ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
					ex.getResponseBody().write(data);
				}
				return;
			}
			if (!"PUT".equals(method) && !"DELETE".equals(method)) {
				reply(ex, 405, "MethodNotAllowed");
				return;
			}
			// Without Content-Md5, a PUT ends in InvalidDigest here, while OSS accepts a PutObject
			// that has no such header.
			String md5 = header(ex, "Content-Md5");
			// The signed string here never carries x-oss- headers, and Date is not checked against
			// the clock, unlike OSS, which signs its canonicalized x-oss- headers and refuses a
			// skewed Date.
			String expected = sign(method, md5, header(ex, "Content-Type"), header(ex, "Date"), "", "/" + object);
			if (!expected.equals(header(ex, "Authorization"))) {
				reply(ex, 403, "SignatureDoesNotMatch");
				return;
			}
			if ("DELETE".equals(method)) {
				sObjects.remove(object);
				ex.sendResponseHeaders(204, -1);
				return;
			}
			byte[] data = ex.getRequestBody().readAllBytes();
			if (!md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)))) {
				reply(ex, 400, "InvalidDigest");
				return;
			}
			sObjects.put(object, data);
			System.out.println("I/Oss: stored " + object + " (" + data.length + " bytes)");
			ex.sendResponseHeaders(200, -1);
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
	}

	/** A shipped or stored object, or null. */
	static byte[] get(String bucket, String key) {
		return sObjects.get(bucket + "/" + key);
	}
}
