package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the PC web page that shows the scan-login QR code (com.lk.plugin.scan.Scan's
 * server side). open() makes a login or charge connection and prints its QR text
 * "connectionid:127.0.0.1:port"; the phone POSTs ScanFinish (answered with the connection's
 * sdkinfo) and LoginOK (the uid and token are checked with the member server).
 */
public class PcEndpoint {

	private static volatile PcEndpoint instance;

	private final HttpServer server;
	private final int port;
	private final MemberServer member;
	// connectionid -> sdkinfo JSON text
	private final Map<String, String> sdkinfos = new ConcurrentHashMap<>();
	// connectionid -> the JSON texts the phone posted for it
	private final Map<String, List<String>> received = new ConcurrentHashMap<>();

	public PcEndpoint(int port, MemberServer member) throws IOException {
		this.port = port;
		this.member = member;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		instance = this;
		System.out.println("PcEndpoint: listening on 127.0.0.1:" + port);
	}

	public static PcEndpoint getInstance() {
		return instance;
	}

	public void stop() {
		server.stop(0);
	}

	/** Opens a login connection ("login"); gives its QR text. */
	public String open(String scanType) throws JSONException {
		return open(scanType, "");
	}

	/** Opens a connection; a "charge" pays for the PC account gid. Gives its QR text. */
	public String open(String scanType, String gid) throws JSONException {
		String connectionid = UUID.randomUUID().toString().replace("-", "");
		JSONObject sdkinfo = new JSONObject();
		sdkinfo.put("scanType", scanType);
		if ("charge".equals(scanType)) {
			sdkinfo.put("userId", gid);
			sdkinfo.put("amount", "1");
			sdkinfo.put("productName", "蓝钻");
			sdkinfo.put("customInfo", "pc-" + connectionid);
			sdkinfo.put("productId", "2601000002");
			sdkinfo.put("serverId", "135001");
			sdkinfo.put("ext", new JSONObject().put("productDesc", "10蓝钻").put("goodsNum", "10").toString());
			sdkinfo.put("roleLevel", 10);
			sdkinfo.put("createRoleTime", System.currentTimeMillis() / 1000);
			sdkinfo.put("roleName", "pc-role");
			sdkinfo.put("roleId", "10001");
			sdkinfo.put("channelName", "symevo");
			sdkinfo.put("serverName", "S1");
		}
		sdkinfos.put(connectionid, sdkinfo.toString());
		String qr = connectionid + ":127.0.0.1:" + port;
		System.out.println("PcEndpoint: open " + scanType + " QR " + qr + " sdkinfo " + sdkinfo);
		return qr;
	}

	/** What the phone posted for a connection, in order. */
	public List<String> received(String connectionid) {
		List<String> got = received.get(connectionid);
		return got == null ? new ArrayList<String>() : new ArrayList<>(got);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String connectionid = request.optString("connectionid");
			received.computeIfAbsent(connectionid, k -> new CopyOnWriteArrayList<>()).add(request.toString());
			System.out.println("PcEndpoint: " + connectionid + " got " + request);
			JSONObject reply = new JSONObject();
			String command = request.optString("command");
			if ("ScanFinish".equals(command) && sdkinfos.containsKey(connectionid)) {
				reply.put("result", "1");
				reply.put("sdkinfo", sdkinfos.get(connectionid));
			} else if ("LoginOK".equals(command)
					&& request.optString("uid").equals(member.gidOf(request.optString("token")))) {
				reply.put("result", "1");
			} else {
				reply.put("result", "0");
			}
			answer = reply.toString();
		} catch (JSONException e) {
			answer = "{\"result\":\"0\"}";
		}
		System.out.println("PcEndpoint: answer " + answer);
		MemberServer.send(exchange, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}
}
