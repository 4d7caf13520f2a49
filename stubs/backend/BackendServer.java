/*
 * Stand-in for the app's backend server (the real one can't be had here): a small HTTP server
 * that answers the app's POSTs under /cktx/service/ with {"result":..,"data":..}, computing each
 * reply from the state in a Store (seeded from seed.json beside this file) and the request.
 * Run alone: see README ("The backend stand-in").
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BackendServer {

	/** One endpoint: the request's JSON fields in, the reply's data out. */
	public interface Endpoint {
		Object call(Request req) throws Refusal;
	}

	/** A refused call: its result code (1 unless told) and message. */
	public static class Refusal extends Exception {
		final int result;
		final Object data;

		public Refusal(String message) {
			this(1, message);
		}

		public Refusal(int result, Object data) {
			super(String.valueOf(data));
			this.result = result;
			this.data = data;
		}
	}

	/** The request: its JSON fields, the uploaded files of a multipart post, and the session's account. */
	public static class Request {
		public final JSONObject json;
		public final Map<String, byte[]> files;
		public JSONObject account;
		/** A message some replies carry beside data (set by the endpoint). */
		public String message;
		/** This server's own address as the app reached it, e.g. http://127.0.0.1:8080 */
		public String base = "";

		Request(JSONObject json, Map<String, byte[]> files) {
			this.json = json;
			this.files = files;
		}

		public String str(String key) {
			String v = json.getString(key);
			return v == null ? "" : v;
		}

		public String need(String key, String message) throws Refusal {
			String v = str(key).trim();
			if (v.isEmpty())
				throw new Refusal(message);
			return v;
		}

		/** A full URL for a path this server serves (pages and files start with /cktx/). */
		public String url(String path) {
			return path != null && path.startsWith("/cktx/") ? base + path : path;
		}

		/** The slice of a list that this request's page (pidx) shows, size rows a page. */
		public <T> java.util.List<T> page(java.util.List<T> all, int size) {
			int from = Math.min(all.size(), (pidx() - 1) * size);
			return all.subList(from, Math.min(all.size(), from + size));
		}

		public int pidx() {
			String p = str("pidx");
			return p.matches("\\d+") ? Math.max(1, Integer.parseInt(p)) : 1;
		}
	}

	public final Store store;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Set<String> open = new HashSet<>();
	private final Map<String, java.util.function.Function<String, String>> pageMakers = new HashMap<>();
	private HttpServer http;

	public BackendServer(Store store) {
		this.store = store;
		new AccountEndpoints(store).register(this);
		new OrderEndpoints(store).register(this);
		new MyEndpoints(store).register(this);
		new GoodsEndpoints(store).register(this);
		new PromotionEndpoints(store).register(this);
		new InformationEndpoints(store).register(this);
		new PurchaseEndpoints(store).register(this);
	}

	/** An endpoint that needs a session (an unknown sid answers result 2). */
	public void on(String name, Endpoint e) {
		endpoints.put(name, e);
	}

	/** An endpoint that answers without a session (start, login, codes). */
	public void onOpen(String name, Endpoint e) {
		endpoints.put(name, e);
		open.add(name);
	}

	/** Pages /cktx/page/PREFIX+ID made from the state when asked for (the maker answers null for an unknown ID). */
	public void page(String prefix, java.util.function.Function<String, String> maker) {
		pageMakers.put(prefix, maker);
	}

	/** Starts on host:port (port 0 picks a free one) and returns the port. */
	public int start(String host, int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/cktx/service/", this::handle);
		http.createContext("/cktx/page/", this::serveStored);
		http.createContext("/cktx/file/", this::serveStored);
		http.createContext("/cktx/app/about/", this::serveStored);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		String name = ex.getRequestURI().getPath().substring("/cktx/service/".length());
		JSONObject reply = new JSONObject();
		try {
			Request req = read(ex);
			req.base = "http://" + ex.getRequestHeaders().getFirst("Host");
			Endpoint e = endpoints.get(name);
			if (e == null)
				throw new Refusal("unknown call " + name);
			synchronized (store) {
				req.account = store.session(req.str("sid"));
				if (req.account == null && !open.contains(name))
					throw new Refusal(2, "请重新登录");
				reply.put("data", e.call(req));
				if (req.message != null)
					reply.put("message", req.message);
			}
			reply.put("result", 0);
		} catch (Refusal r) {
			reply.put("result", r.result);
			reply.put("data", r.data);
		} catch (Exception x) {
			x.printStackTrace();
			reply.put("result", 1);
			reply.put("data", "服务器错误");
		}
		byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Serves a stored or made page (seed "pages", the app's protocol pages by their .html name; page makers) or a file (Store.files) by its name. */
	private void serveStored(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] out;
		String type;
		synchronized (store) {
			if (!path.startsWith("/cktx/file/")) {
				String key = name.replace(".html", "");
				String html = store.root.getJSONObject("pages").getString(key);
				for (Map.Entry<String, java.util.function.Function<String, String>> p : pageMakers.entrySet())
					if (html == null && key.startsWith(p.getKey()))
						html = p.getValue().apply(key.substring(p.getKey().length()));
				out = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=UTF-8";
			} else {
				out = store.files.get(name);
				type = "image/png";
			}
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Request read(HttpExchange ex) throws java.io.IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> files = new HashMap<>();
		if (type != null && type.startsWith("multipart/form-data")) {
			String json = Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), files);
			return new Request(json == null ? new JSONObject() : JSON.parseObject(json), files);
		}
		String text = new String(body, StandardCharsets.UTF_8).trim();
		return new Request(text.isEmpty() ? new JSONObject() : JSON.parseObject(text), files);
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** Runs the stand-in alone: java backend.BackendServer [port] [seed.json]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Store store = args.length > 1 ? Store.load(new java.io.File(args[1])) : Store.load();
		BackendServer server = new BackendServer(store);
		port = server.start("127.0.0.1", port);
		System.out.println("backend stand-in on http://127.0.0.1:" + port + "/cktx/service/");
	}
}
