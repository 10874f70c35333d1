/*
 * Stand-in for the forum server, which can't be had here: the config and users of a data file,
 * and sessions in memory, on the JDK alone.
 *   java stubs/server/forumserver/ForumServer.java 8089 stubs/server/forum.properties
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer implements HttpHandler {

	public final Properties data = new Properties();
	private final Path avatar;
	/** The signed-in user's name by session token. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	public ForumServer(final Path dataFile) throws IOException {
		try (InputStream in = Files.newInputStream(dataFile)) {
			data.load(in);
		}
		avatar = dataFile.resolveSibling("avatar.png");
	}

	public static void main(final String[] args) throws IOException {
		new ForumServer(Paths.get(args[1])).start(Integer.parseInt(args[0]));
	}

	/** Port 0 takes a free one. */
	public HttpServer start(final int port) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server;
	}

	@Override
	public void handle(final HttpExchange exchange) throws IOException {
		final Map<String, String> form = new HashMap<>();
		for (final String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			final String[] parts = pair.split("=", 2);
			form.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		final String token = form.getOrDefault("token", "");
		final String user = sessions.get(token);
		int status = 200;
		String body = "{}";
		byte[] image = null;
		switch (exchange.getRequestURI().getPath()) {
		case "/config":
			body = data.getProperty("config");
			break;
		case "/signin":
			final String[] account = data.getProperty("user." + form.get("user"), "").split(",", 2);
			if (account.length == 2 && account[1].equals(form.get("password"))) {
				final String fresh = UUID.randomUUID().toString();
				sessions.put(fresh, form.get("user"));
				body = "{\"token\":\"" + fresh + "\"}";
			} else {
				status = 403;
			}
			break;
		case "/user":
			status = user == null ? 403 : 200;
			body = "{\"id\":" + data.getProperty("user." + user, "0").split(",")[0] + ",\"name\":\"" + user
					+ "\",\"avatarUrl\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar.png\"}";
			break;
		case "/signout":
			status = sessions.remove(token) == null ? 403 : 200;
			break;
		case "/avatar.png":
			image = Files.readAllBytes(avatar);
			break;
		default:
			status = 404;
		}
		final byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
