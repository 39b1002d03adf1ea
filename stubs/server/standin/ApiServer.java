package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's API server, which cannot be had: HTTPS on 127.0.0.1:443 for the three
 * hosts that the app's code names (a hosts file points them here). It keeps accounts, issued
 * tokens and contributions in memory, checks what the app sends and prints one line a request it
 * accepts.
 *
 * Run: java -Dstand-in.keystore=target/stand-in.jks stubs/server/standin/ApiServer.java [e-mail password]...
 * where each e-mail and password is a validated account.
 */
public class ApiServer {

	private static final String VALIDATION_URL = "https://api.transit-app.example/validate?code=";

	private final HttpsServer server;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Set<String> validated = new HashSet<String>();
	private final Map<String, String> validationCodes = new HashMap<String, String>();
	private final Set<String> tokens = new HashSet<String>();
	private final List<String> accepted = new ArrayList<String>();

	public static void main(String[] args) throws Exception {
		start(System.getProperty("stand-in.keystore", "target/stand-in.jks"),
				System.getProperty("stand-in.password", "stand-in"), args);
	}

	public static ApiServer start(String keystore, String password, String... accounts) throws Exception {
		return new ApiServer(keystore, password, accounts);
	}

	private ApiServer(String keystore, String password, String[] accounts) throws Exception {
		for (int i = 0; i + 1 < accounts.length; i += 2) {
			passwords.put(accounts[i], accounts[i + 1]);
			validated.add(accounts[i]);
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl(keystore, password)));
		server.createContext("/", this::handle);
		server.start();
		System.out.println("API stand-in listening on https://127.0.0.1:443");
	}

	/**
	 * The TLS context that serves the hosts' certificate from the stand-in's key store.
	 */
	public static SSLContext ssl(String keystore, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(keystore)) {
			keyStore.load(in, password.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		return ssl;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (path.equals("/validate")) {
				String code = exchange.getRequestURI().getQuery().replace("code=", "");
				String login = validationCodes.remove(code);
				if (login == null) {
					reply(exchange, 404, "Unknown validation link");
				} else {
					validated.add(login);
					accept("account validated: " + login);
					reply(exchange, 200, "Account validated");
				}
			} else if (path.equals("/upload/")) {
				upload(exchange, body);
			} else {
				// A JSON body that names no charset is UTF-8.
				String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
				Map<String, String> json = Json.parse(new String(body, type.contains("charset=")
						? Charset.forName(type.substring(type.indexOf("charset=") + 8)) : StandardCharsets.UTF_8));
				switch (path) {
				case "/authentification":
					authentification(exchange, json);
					break;
				case "/newaccount":
					newAccount(exchange, json);
					break;
				case "/busstop/add":
					boolean added = tokens.contains(json.get("token")) && !empty(json.get("name"));
					if (added) {
						accept("bus stop added: " + json.get("name") + " on lines " + json.get("busLines"));
					}
					reply(exchange, 200, "{\"success\":" + added + "}");
					break;
				case "/busline/add":
				case "/busline/update":
				case "/busline/delete":
					busLine(exchange, path.substring("/busline/".length()), json);
					break;
				case "/busstop/position":
					boolean signaled = tokens.contains(json.get("token")) && !empty(json.get("name"));
					if (signaled) {
						accept("bus stop position: " + json.get("name") + " at " + json.get("latitude") + ", "
								+ json.get("longitude"));
					}
					reply(exchange, signaled ? 201 : 403, "{\"success\":" + signaled + "}");
					break;
				default:
					reply(exchange, 404, "{\"success\":false}");
				}
			}
		} catch (RuntimeException e) {
			reply(exchange, 400, "{\"success\":false}");
		}
	}

	private void authentification(HttpExchange exchange, Map<String, String> json) throws IOException {
		String login = json.get("login");
		if (login == null || !passwords.containsKey(login) || !passwords.get(login).equals(json.get("password"))) {
			reply(exchange, 200, "{\"success\":false,\"token\":\"\",\"statusCode\":0}");
		} else if (!validated.contains(login)) {
			reply(exchange, 200, "{\"success\":false,\"token\":\"\",\"statusCode\":2}");
		} else {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			accept("logged in: " + login);
			reply(exchange, 200, "{\"success\":true,\"token\":\"" + token + "\",\"statusCode\":1}");
		}
	}

	private void newAccount(HttpExchange exchange, Map<String, String> json) throws IOException {
		String login = json.get("login");
		if (empty(login) || empty(json.get("password"))) {
			reply(exchange, 200, "{\"success\":false}");
		} else if (passwords.containsKey(login)) {
			reply(exchange, 200, "{\"success\":false,\"emailExists\":true}");
		} else {
			String code = UUID.randomUUID().toString();
			passwords.put(login, json.get("password"));
			validationCodes.put(code, login);
			accept("account created: " + login + " (" + json.get("nom") + " " + json.get("prenoms") + ", born "
					+ json.get("dateDeNaissance") + "); validation link: " + VALIDATION_URL + code);
			reply(exchange, 200, "{\"success\":true}");
		}
	}

	private void busLine(HttpExchange exchange, String action, Map<String, String> json) throws IOException {
		boolean valid = tokens.contains(json.get("token")) && !empty(json.get("lineNum"))
				&& action.equals(json.get("action"));
		if (valid && action.equals("update")) {
			valid = !empty(json.get("busStopAction")) && !empty(json.get("busStop"));
		}
		if (valid) {
			accept("bus line " + action + ": " + json.get("lineNum")
					+ (action.equals("update") ? " " + json.get("busStopAction") + " " + json.get("busStop") : ""));
		}
		reply(exchange, 200, "{\"success\":" + valid + "}");
	}

	private void upload(HttpExchange exchange, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			throw new IllegalArgumentException("not multipart");
		}
		// ISO-8859-1 keeps one char a byte, so the file part's length is its size in bytes.
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, String> parts = new HashMap<String, String>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int nameStart = part.indexOf("name=\"");
			if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
				continue;
			}
			String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
			parts.put(name, part.substring(headersEnd + 4, part.length() - 2));
		}
		String token = URLDecoder.decode(parts.getOrDefault("token", ""), "UTF-8");
		String lineNum = URLDecoder.decode(parts.getOrDefault("lineNum", ""), "UTF-8");
		if (!tokens.contains(token) || empty(lineNum) || !parts.containsKey("file")) {
			reply(exchange, 403, "Refused");
		} else {
			accept("photo of line " + lineNum + ": " + parts.get("file").length() + " bytes");
			reply(exchange, 200, "Stored");
		}
	}

	private static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	private void accept(String line) {
		accepted.add(line);
		System.out.println("API stand-in: " + line);
	}

	/**
	 * The lines printed so far, one a request accepted.
	 */
	public synchronized List<String> accepted() {
		return new ArrayList<String>(accepted);
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Reads the flat JSON objects that the app sends: string, number, boolean and null values.
	 */
	static class Json {
		private final String text;
		private int at;

		private Json(String text) {
			this.text = text;
		}

		static Map<String, String> parse(String text) {
			Json json = new Json(text);
			Map<String, String> values = new HashMap<String, String>();
			json.expect('{');
			if (json.peek() == '}') {
				return values;
			}
			do {
				String key = json.string();
				json.expect(':');
				values.put(key, json.peek() == '"' ? json.string() : json.bare());
			} while (json.next() == ',');
			return values;
		}

		private char peek() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
			if (at >= text.length()) {
				throw new IllegalArgumentException("unexpected end of JSON");
			}
			return text.charAt(at);
		}

		private char next() {
			char c = peek();
			at++;
			return c;
		}

		private void expect(char c) {
			if (next() != c) {
				throw new IllegalArgumentException("expected " + c + " at " + at);
			}
		}

		private String string() {
			expect('"');
			StringBuilder value = new StringBuilder();
			for (char c; (c = text.charAt(at++)) != '"';) {
				if (c == '\\') {
					c = text.charAt(at++);
					if (c == 'u') {
						c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
						at += 4;
					} else if (c == 'n' || c == 't' || c == 'r' || c == 'b' || c == 'f') {
						c = "\n\t\r\b\f".charAt("ntrbf".indexOf(c));
					}
				}
				value.append(c);
			}
			return value.toString();
		}

		private String bare() {
			int start = at;
			while (at < text.length() && ",}".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			String value = text.substring(start, at).trim();
			return value.equals("null") ? null : value;
		}
	}
}
