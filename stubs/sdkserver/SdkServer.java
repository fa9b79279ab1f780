/*
 * Stand-in for the SDK's servers (sdk.recorder.example, sdk.stats.example, sdk.service.example),
 * which can't be reached from here; runs point those host names at this machine with the hosts file
 * stubs/hosts (-Djdk.net.hosts.file). It answers /lists/query/ with the RC4-encoded
 * {status, fps, rate} for the asked model, status taken from the list it is given (0 when the model
 * is not listed) and the RC4 key (the device hash) given as a setting, and takes the posts to
 * /sdk/stats/ and /lists/report/ with 200, keeping each where a run can read it.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DeviceUtils;

public class SdkServer {
	public static final int FPS = 25;
	public static final long RATE = 4000000;

	/** One post that arrived: its path, its game id header and its body as sent. */
	public static final class Received {
		public final String path;
		public final String gameId;
		public final String body;

		Received(String path, String gameId, String body) {
			this.path = path;
			this.gameId = gameId;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final String key;
	private final Map<String, Integer> statusByModel = new ConcurrentHashMap<String, Integer>();
	private final List<Received> received = new CopyOnWriteArrayList<Received>();

	public SdkServer(int port, String key) throws IOException {
		this.key = key;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/lists/query/", this::query);
		server.createContext("/sdk/stats/", this::post);
		server.createContext("/lists/report/", this::post);
		server.start();
	}

	public void setStatus(String model, int status) {
		statusByModel.put(model, status);
	}

	public List<Received> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	private void query(HttpExchange exchange) throws IOException {
		String model = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("model="))
				model = URLDecoder.decode(pair.substring(6), "UTF-8");
		}
		Integer status = statusByModel.get(model);
		String json = "{\"status\":" + (status == null ? 0 : status) + ",\"fps\":" + FPS + ",\"rate\":" + RATE + "}";
		answer(exchange, DeviceUtils.rc4Crypt(key, json).getBytes(StandardCharsets.ISO_8859_1));
	}

	private void post(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		received.add(new Received(exchange.getRequestURI().getPath(),
				exchange.getRequestHeaders().getFirst("X-Tuoluo-Gameid"), body));
		answer(exchange, new byte[0]);
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs the server: port, key, then model=status pairs; prints each post as it arrives. */
	public static void main(String[] args) throws Exception {
		SdkServer server = new SdkServer(Integer.parseInt(args[0]), args[1]);
		for (int i = 2; i < args.length; i++) {
			String[] pair = args[i].split("=");
			server.setStatus(pair[0], Integer.parseInt(pair[1]));
		}
		int shown = 0;
		while (true) {
			Thread.sleep(500);
			for (; shown < server.received.size(); shown++) {
				Received r = server.received.get(shown);
				System.out.println(r.path + " game " + r.gameId + ": " + r.body.length() + " bytes");
			}
		}
	}
}
