package com.example.promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the promotion web server (sign-up endpoint, promotion page and
 * policy pages). It is a small loopback HTTP server on 127.0.0.1 with a free
 * port, started by the app's start class or by tests, never by the app itself.
 */
public class PromotionServer {

	private static final String BASE = "/StayConnectedPromotionIncentivibe/android";
	private static final String SIGNUP_PATH = BASE + "/signup.php";
	private static final Pattern PROMOTION_PATH = Pattern.compile(Pattern.quote(BASE) + "/[^/]+/promotion\\.php");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";

	private static final Map<String, String> PAGES = new HashMap<String, String>();
	static {
		PAGES.put("/privacy-en.htm", "<html><body>\n<h1>Privacy Policy</h1>\n"
				+ "<p>We keep the email address you enter only to contact you about the promotion.</p>\n"
				+ "<p>We do not sell or share it, and you can ask us to delete it at any time.</p>\n"
				+ "</body></html>\n");
		PAGES.put("/terms_of_use-en.htm", "<html><body>\n<h1>Terms of Use</h1>\n"
				+ "<p>One entry per email address. Entrants must be of legal age where they live.</p>\n"
				+ "<p>The promotion may be changed or ended at any time.</p>\n"
				+ "</body></html>\n");
		PAGES.put("/eula-en.htm", "<html><body>\n<h1>Disclaimer</h1>\n"
				+ "<p>This app gives estimates only and is not medical advice.</p>\n"
				+ "<p>It is provided as is, without warranty of any kind.</p>\n"
				+ "</body></html>\n");
	}
	private static final String PROMOTION = "<html><body>\n<h2>Stay connected!</h2>\n"
			+ "<p>Sign up with your email address for news and tips.</p>\n"
			+ "<p>Every sign-up enters a monthly prize draw.</p>\n"
			+ "</body></html>\n";

	private final HttpServer server;
	private final List<String> signUps = new ArrayList<String>();

	private PromotionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					dispatch(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	public static PromotionServer start() throws IOException {
		PromotionServer promotionServer = new PromotionServer();
		promotionServer.server.start();
		return promotionServer;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A copy of the email addresses taken so far. */
	public synchronized List<String> getSignUps() {
		return new ArrayList<String>(signUps);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		boolean read = "GET".equals(method) || "HEAD".equals(method);
		if ("POST".equals(method) && SIGNUP_PATH.equals(path)) {
			Map<String, String> form = parseForm(exchange.getRequestBody());
			int code = signUp(form.get("email"));
			send(exchange, code, TEXT, code == 200 ? "OK" : code == 409 ? "DUPLICATE" : "BAD_ADDRESS");
		} else if (read && PROMOTION_PATH.matcher(path).matches()) {
			send(exchange, 200, HTML, PROMOTION);
		} else if (read && PAGES.containsKey(path)) {
			send(exchange, 200, HTML, PAGES.get(path));
		} else {
			send(exchange, 404, TEXT, "NOT_FOUND");
		}
	}

	/** Returns 400 for a malformed address, 409 for one taken before, else records it and returns 200. */
	private synchronized int signUp(String email) {
		if (email == null || !EMAIL.matcher(email).matches()) {
			return 400;
		}
		for (String taken : signUps) {
			if (taken.equalsIgnoreCase(email)) {
				return 409;
			}
		}
		signUps.add(email);
		return 200;
	}

	private static Map<String, String> parseForm(InputStream in) throws IOException {
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				// A badly escaped field is skipped.
			} catch (UnsupportedEncodingException e) {
				throw new IOException(e);
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
