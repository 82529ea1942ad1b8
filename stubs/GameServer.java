import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server behind http://game.example/api/, which cannot be had here. It
 * listens on 127.0.0.1; runs and tests reach it as the JVM's HTTP proxy. mrt.jsp answers the phone
 * id given at start, upload.jsp keeps a score (phone id, name, score) while the server runs, and
 * rank.jsp and upload.jsp answer "OK" and the kept scores, highest first, each as "[name;score]".
 * Start: java GameServer PORT PHONE_ID
 */
public class GameServer {
	private final HttpServer server;
	private final List<String[]> scores = new ArrayList<String[]>();

	public GameServer(int port, final String phoneId) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/mrt.jsp", exchange -> reply(exchange, 200, phoneId));
		server.createContext("/api/rank.jsp", exchange -> reply(exchange, 200, ranking()));
		server.createContext("/api/upload.jsp", this::upload);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void upload(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		String tel = form.get("tel");
		String name = form.get("name");
		String score = form.get("score");
		if (tel == null || tel.isEmpty() || name == null || name.isEmpty() || score == null || !score.matches("\\d+")) {
			reply(exchange, 400, "");
			return;
		}
		synchronized (scores) {
			// "[", "]" and ";" frame the reply's fields, so a name may not hold them.
			scores.add(new String[] { tel, name.replaceAll("[\\[\\];]", ""), score });
		}
		reply(exchange, 200, ranking());
	}

	private String ranking() {
		List<String[]> sorted;
		synchronized (scores) {
			sorted = new ArrayList<String[]>(scores);
		}
		sorted.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
		StringBuilder body = new StringBuilder("OK");
		for (String[] entry : sorted) {
			body.append('[').append(entry[1]).append(';').append(entry[2]).append(']');
		}
		return body.toString();
	}

	// The phone sends the URL's query string as a form body.
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Game server stand-in on 127.0.0.1:" + args[0] + ", phone id " + args[1]);
	}
}
