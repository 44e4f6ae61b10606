package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the statistics collector that com.taldatec.statistics posts to. It decrypts each
 * POSTed body (AES, Base64) with the module's event key or its config key, keeps and prints the
 * events, and answers the config request (/getParameter) with its logoutSendMethod setting.
 */
public class CollectorServer {

	// The keys of LKEvent and LKInitClient
	private static final String EVENT_KEY = "REPLACE_WITH_KEY";
	private static final String CONFIG_KEY = "YOUR_ENCRYPT_KEY";

	private static volatile CollectorServer instance;

	private final HttpServer server;
	private volatile String logoutSendMethod = "0";

	/** The decrypted events (JSON texts), in the order they arrived. */
	public final List<String> events = new CopyOnWriteArrayList<>();
	/** The decrypted config requests (JSON texts) posted to /getParameter. */
	public final List<String> configs = new CopyOnWriteArrayList<>();

	public CollectorServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		instance = this;
		System.out.println("CollectorServer: listening on 127.0.0.1:" + port);
	}

	public static CollectorServer getInstance() {
		return instance;
	}

	public void stop() {
		server.stop(0);
	}

	/** "1" makes the module cache logout events rather than send them. */
	public void setLogoutSendMethod(String method) {
		logoutSendMethod = method;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String event = decrypt(body, EVENT_KEY);
		String answer;
		String config;
		int code = 200;
		// A replayed cached event goes to whatever url the last successful request used.
		if (event != null && event.contains("\"eventId\"")) {
			events.add(event);
			System.out.println("CollectorServer: event " + event);
			answer = "{\"code\":\"1\"}";
		} else if (path.endsWith("/getParameter") && (config = decrypt(body, CONFIG_KEY)) != null) {
			configs.add(config);
			System.out.println("CollectorServer: getParameter " + config);
			answer = "{\"logoutSendMethod\":\"" + logoutSendMethod + "\"}";
		} else {
			System.out.println("CollectorServer: undecryptable body on " + path);
			answer = "{\"code\":\"0\"}";
			code = 400;
		}
		MemberServer.send(exchange, code, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** The plain text, or null when the body is not this key's AES in Base64 (line breaks allowed). */
	private static String decrypt(String body, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			String text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
			return text.startsWith("{") ? text : null;
		} catch (Exception e) {
			return null;
		}
	}
}
