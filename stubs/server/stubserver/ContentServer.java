// Stand-in for the app's content and notification servers: serves the feeds in stubs/data (JSON
// lists and items, RSS feeds, images) on port 80 for every host in stubs/hosts, searches the posts
// of stubs/data/api/posts.json, and keeps what send_mail.json and register.json receive.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentServer {

	public static final String SEARCH = "/api/search.json";

	private static HttpServer server;
	private static final Map<String, List<String>> received = new ConcurrentHashMap<String, List<String>>();
	private final File data;

	private ContentServer(File data) {
		this.data = data;
	}

	/** Starts the server once for this JVM, serving the files under data. */
	public static synchronized void start(File data) throws IOException {
		if (server != null) {
			return;
		}
		final ContentServer content = new ContentServer(data);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			try {
				content.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** The bodies POSTed to path so far, oldest first. */
	public static List<String> received(String path) {
		return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<String>());
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("POST")) {
			received(path).add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			send(exchange, 200, "application/json", new JSONObject().put("status", "ok").toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals(SEARCH)) {
			String query = exchange.getRequestURI().getRawQuery();
			String text = query == null ? "" : URLDecoder.decode(query.replaceFirst("^search=", ""), "UTF-8");
			send(exchange, 200, "application/json", search(text).getBytes(StandardCharsets.UTF_8));
		} else {
			File file = new File(data, path);
			if (path.contains("..") || !file.isFile()) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
			}
		}
	}

	/** The posts whose title or content holds text, ignoring case. */
	private String search(String text) throws Exception {
		JSONArray posts = new JSONObject(new String(Files.readAllBytes(new File(data, "api/posts.json").toPath()),
				StandardCharsets.UTF_8)).getJSONArray("posts");
		String needle = text.toLowerCase(Locale.ROOT);
		JSONArray found = new JSONArray();
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.getJSONObject(i);
			if (post.optString("title").toLowerCase(Locale.ROOT).contains(needle)
					|| post.optString("content").toLowerCase(Locale.ROOT).contains(needle)) {
				found.put(post);
			}
		}
		return new JSONObject().put("count", found.length()).put("posts", found).toString();
	}

	private static String contentType(String path) {
		if (path.endsWith(".json")) {
			return "application/json; charset=utf-8";
		} else if (path.endsWith(".xml")) {
			return "application/rss+xml; charset=utf-8";
		} else if (path.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
