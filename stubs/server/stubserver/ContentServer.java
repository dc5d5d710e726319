// Stand-in for the app's content and notification servers: serves the feeds in stubs/data (JSON
// lists and items, RSS feeds, images) on port 80, and over TLS on port 443 with the self-signed
// certificate in stubs/tls.p12, for every host in stubs/hosts; searches the posts of
// stubs/data/api/posts.json, and keeps what send_mail.json and register.json receive.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

	public static final String SEARCH = "/api/search.json";

	private static HttpServer server;
	private static final Map<String, List<String>> received = new ConcurrentHashMap<String, List<String>>();
	private static final Map<String, List<String>> receivedOverTls = new ConcurrentHashMap<String, List<String>>();
	private final File data;

	private ContentServer(File data) {
		this.data = data;
	}

	/** Starts the server once for this JVM, serving the files under data. */
	public static synchronized void start(File data) throws Exception {
		if (server != null) {
			return;
		}
		final ContentServer content = new ContentServer(data);
		HttpHandler handler = exchange -> {
			try {
				content.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				exchange.close();
			}
		};
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", handler);
		server.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls(new File(data.getParentFile(), "tls.p12"))));
		https.createContext("/", handler);
		https.start();
	}

	/** The TLS context of the self-signed certificate in keyStore, which the tests' JVM trusts; the JDK's own provider, whatever the app's sandbox installs. */
	private static SSLContext tls(File keyStore) throws Exception {
		char[] password = "stubserver".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		managers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(managers.getKeyManagers(), null, null);
		return context;
	}

	/** The bodies POSTed to path over plain HTTP so far, oldest first. */
	public static List<String> received(String path) {
		return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<String>());
	}

	/** The bodies POSTed to path over TLS so far, oldest first. */
	public static List<String> receivedOverTls(String path) {
		return receivedOverTls.computeIfAbsent(path, p -> new CopyOnWriteArrayList<String>());
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("POST")) {
			(exchange instanceof HttpsExchange ? receivedOverTls(path) : received(path)).add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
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
