/*
 * Stands in for the app's servers (the main service at Consts.SERVER_URL, the app store and the
 * image hosts). It answers proxied requests (absolute URIs) for any host: the JVM's
 * http.proxyHost/http.proxyPort send the app's requests here. Its state lives in memory, seeded
 * from stubs/server/data.json. Start it with main(port) or StubServer.start(port).
 */
package com.ralsarex.mobile72.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** The path of Consts.SERVER_URL: POSTs to it dispatch on commandtype. */
	public static final String SERVICE_PATH = "/hexiaoyuan/api/client/service";
	public static final String DATA_FILE = "stubs/server/data.json";

	/** A 16x16 grey PNG for every image URL that nobody uploaded. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mM4QyJgGNUwqmH4agAAWfdkH0+lDlAAAAAASUVORK5CYII=");

	public interface Command {
		Object handle(Call call) throws Exception;
	}

	/** Thrown when a request has no known token; answered as an expired login. */
	public static class Refused extends RuntimeException {
		public Refused() {
			super("登录已失效");
		}
	}

	private final HttpServer http;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, Command> paths = new HashMap<String, Command>();
	private JsonObject state;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private StubServer(int port) throws IOException {
		reset();
		CoreCommands.register(this);
		TempGroupCommands.register(this);
		AppStoreCommands.register(this);
		ContactsCommands.register(this);
		NewsCommands.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub server on 127.0.0.1:" + server.getPort()
				+ " (use it as the HTTP proxy)");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Reloads the state from data.json. */
	public synchronized void reset() {
		try (Reader in = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			state = JsonParser.parseReader(in).getAsJsonObject();
			uploads.clear();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + DATA_FILE, e);
		}
	}

	public synchronized JsonObject state() {
		return state;
	}

	/** Keeps uploaded bytes (if any) to be served at path; answers the url they are served at. */
	public synchronized String upload(String path, byte[] data) {
		if (data != null) {
			uploads.put(path, data);
		}
		return "http://203.0.113.7" + path;
	}

	public void register(String commandtype, Command c) {
		commands.put(commandtype, c);
	}

	public void registerPath(String path, Command c) {
		paths.put(path, c);
	}

	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("ret", 0);
		return o;
	}

	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", 1);
		o.addProperty("msg", msg);
		return o;
	}

	/** {flag: 0, msg: msg}: a refusal for the callers that read result or ret 1 as success. */
	public static JsonObject refusal(String flag, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty(flag, 0);
		o.addProperty("msg", msg);
		return o;
	}

	/** One request: its fields, files, path and the user its token names. */
	public class Call {
		private final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Call(String path) {
			this.path = path;
		}

		public String param(String name) {
			return params.get(name);
		}

		public byte[] file(String name) {
			return files.get(name);
		}

		public String path() {
			return path;
		}

		public JsonObject user() {
			String token = params.get("token");
			if (token != null) {
				for (JsonElement u : state.getAsJsonArray("users")) {
					if (token.equals(u.getAsJsonObject().get("token").getAsString())) {
						return u.getAsJsonObject();
					}
				}
			}
			throw new Refused();
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] uploaded;
			synchronized (this) {
				uploaded = uploads.get(path);
			}
			if ("GET".equals(ex.getRequestMethod()) && uploaded != null) {
				String type = URLConnection.guessContentTypeFromName(path);
				send(ex, 200, type == null ? "application/octet-stream" : type, uploaded);
				return;
			}
			if ("GET".equals(ex.getRequestMethod())
					&& (path.endsWith(".png") || path.endsWith(".jpg"))) {
				send(ex, 200, "image/png", PNG);
				return;
			}
			Call call = new Call(path);
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				parseForm(query, call);
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), call);
			}
			Command command = SERVICE_PATH.equals(path) ? commands.get(call.param("commandtype"))
					: paths.get(path);
			if (command == null) {
				String what = SERVICE_PATH.equals(path) ? "commandtype " + call.param("commandtype")
						: path;
				send(ex, 404, "text/plain; charset=UTF-8",
						("no such " + what).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object reply;
			synchronized (this) {
				try {
					reply = command.handle(call);
				} catch (Refused e) {
					JsonObject o = new JsonObject();
					o.addProperty("ret", -1);
					o.addProperty("result", 0);
					o.addProperty("msg", e.getMessage());
					reply = o;
				}
			}
			String json = reply instanceof JsonElement ? reply.toString() : new Gson().toJson(reply);
			send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Call call) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			call.params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body into text fields and file parts. */
	private static void parseMultipart(byte[] body, String boundary, Call call) {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2; // after CRLF
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0 || headersStart > body.length) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			int dataStart = headersEnd + 4;
			int dataEnd = next - 2; // before CRLF
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				call.files.put(name, data);
			} else {
				call.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
