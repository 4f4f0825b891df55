// Stand-in for the maker's interface server (appintf.vendor.example and the servers it lists), and
// for the outside sites the app reads: the Google search API and the Google/Baidu result pages
// (searching this server's own comments) and Sina's OAuth sign-in. It answers as the HTTP proxy that
// the JVM's http.proxyHost/http.proxyPort point at, so the app's URLs stay as written; it dispatches
// on host and path. Starting data: plain files in stubs/data/server; what it is sent (comments,
// suggestions) is kept in memory for later replies.
package server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

	public static final File DATA = new File("stubs/data/server");
	static final int PAGE = 5;		// comments per infos.php page
	static final int NEWS = 10;		// comments in whatsnew.php

	private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Properties props = new Properties();
	private List<String[]> hosts;		// list, base URL, status, dbstatus
	private List<String[]> comments;	// number, time, v, on, ol, ct; oldest first
	private List<String[]> ads;			// link, text
	private List<String[]> words;		// w, x
	private List<String[]> whites;		// number
	private List<String[]> suggests;	// time, rank, version, name, device, text; oldest first
	private final Map<String, Integer> queries = new HashMap<>();
	private final Map<String, String[]> tokens = new HashMap<>();	// OAuth token: secret, callback, verifier
	private HttpServer http;

	/** Loads the data and listens on a free loopback port, which it returns. */
	public int start() throws IOException {
		props.load(new StringReader(Files.readString(new File(DATA, "server.properties").toPath())));
		hosts = read("hosts.txt");
		comments = read("comments.txt");
		ads = read("ads.txt");
		words = read("sensiwords.txt");
		whites = read("whitenumbers.txt");
		suggests = read("suggests.txt");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private static List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA, name).toPath()))
			if (!line.isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		return rows;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		Map<String, String> q = form(uri.getRawQuery());
		q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null)
			q.putAll(form(auth.replaceFirst("^OAuth ", "").replaceAll("\"", "").replaceAll(",\\s*", "&")));
		String path = uri.getPath();
		switch (host) {
		case "ajax.googleapis.com":
			List<String[]> found = search(q.get("q"));
			List<Object> results = new ArrayList<>();
			for (String[] c : found.subList(0, Math.min(found.size(), "small".equals(q.get("rsz")) ? 4 : 8)))
				results.add(map("titleNoFormatting", c[0], "content", c[5]));
			Object data = map("results", results, "cursor", map("estimatedResultCount", String.valueOf(found.size())));
			json(ex, 200, map("responseData", data, "responseDetails", null, "responseStatus", 200));
			return;
		case "www.google.com.hk":
		case "www.baidu.com":
			String kw = q.containsKey("q") ? q.get("q") : q.get("wd");
			found = search(kw);
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + kw + "</title></head><body>");
			page.append("<div id=resultStats>About ").append(found.size()).append(" results<nobr></nobr></div><ol>");
			for (String[] c : found)
				page.append("<li><b>").append(c[0]).append("</b> ").append(c[5]).append(" <i>").append(c[1]).append("</i></li>");
			send(ex, 200, "text/html; charset=utf-8", page.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8));
			return;
		case "api.t.sina.com.cn":
			sina(ex, path, q);
			return;
		}
		String[] server = null;
		for (String[] h : hosts)
			if (URI.create(h[1]).getHost().equalsIgnoreCase(host))
				server = h;
		if (server == null || "-".equals(server[2])) {
			send(ex, 502, "text/plain", ("no route to " + host).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String now = time.format(new Date());
		Map<String, Object> r = map("status", "OK");
		switch (path) {
		case "/checkrunning.php":
			r.put("status", server[2]);
			r.put("dbstatus", server[3]);
			for (String key : new String[] { "ad", "apkurl", "introurl", "shm", "shm1", "shm2", "bdmtj" })
				r.put(key, props.getProperty(key));
			for (String[] h : hosts) {
				r.putIfAbsent(h[0], new ArrayList<Object>());
				((List<Object>) r.get(h[0])).add(map("ul", h[1]));
			}
			break;
		case "/whatsnew.php":
			List<Object> nis = new ArrayList<>();
			for (int i = comments.size() - 1; i >= 0 && nis.size() < NEWS; i--) {
				String[] c = comments.get(i);
				nis.add(map("n", c[0], "m", c[5], "d", c[1], "u", c[3]));
			}
			List<Object> adl = new ArrayList<>();
			for (String[] a : ads)
				adl.add(map("l", a[0], "m", a[1]));
			r.put("nis", nis);
			r.put("ads", adl);
			break;
		case "/sensiword.php":
			List<Object> wl = new ArrayList<>();
			for (String[] w : words)
				wl.add(map("w", w[0], "x", w[1]));
			r.put("list", wl);
			break;
		case "/whitenumber.php":
			List<Object> nl = new ArrayList<>();
			for (String[] w : whites)
				nl.add(w[0]);
			r.put("list", nl);
			break;
		case "/infos.php": {
			String n = q.getOrDefault("n", "");
			if (n.isEmpty()) {
				r.put("status", "no number given");
				break;
			}
			Date d = parse(q.get("d"));
			if (d == null)
				queries.merge(n, 1, Integer::sum);
			List<Object> cts = new ArrayList<>();
			int esc = 0, esv = 0, est = 0, all = 0;
			for (int i = comments.size() - 1; i >= 0; i--) {
				String[] c = comments.get(i);
				if (!c[0].equals(n))
					continue;
				all++;
				int v = Integer.parseInt(c[2]);
				esc += v != 0 ? 1 : 0;
				esv += v;
				est += v < 0 ? 1 : 0;
				boolean take = d == null || ("1".equals(q.get("new")) ? parse(c[1]).after(d) : parse(c[1]).before(d));
				if (take && ("1".equals(q.get("new")) || cts.size() < PAGE))
					cts.add(map("on", c[3], "ed", c[1], "ct", c[5], "ol", c[4]));
			}
			r.putAll(map("exc", all, "sc", queries.getOrDefault(n, 0), "ai", Math.max(0, -10 * esv), "esc", esc, "esv", esv, "est", est));
			r.put("cts", cts);
			break;
		}
		case "/post.php": {
			String n = q.getOrDefault("n", ""), c = q.getOrDefault("c", "");
			if (n.isEmpty() || c.trim().isEmpty()) {
				r.put("status", "number or content missing");
				break;
			}
			String uk = q.getOrDefault("uk", "");
			comments.add(new String[] { n, now, q.getOrDefault("v", "0"), "网友" + uk.substring(Math.max(0, uk.length() - 4)), "", c });
			break;
		}
		case "/suggest.php": {
			String ct = q.getOrDefault("ct", "");
			if (ct.trim().isEmpty()) {
				r.put("status", "content missing");
				break;
			}
			long rank = Math.round(Double.parseDouble(q.getOrDefault("rk", "0")) * 2);
			String device = ex.getRequestHeaders().getFirst("User-Agent");
			suggests.add(new String[] { now, String.valueOf(rank), q.getOrDefault("vc", ""), q.getOrDefault("ur", ""), device, ct });
			break;
		}
		case "/getsuggest.php": {
			int from = Integer.parseInt(q.getOrDefault("from", "0"));
			List<Object> list = new ArrayList<>();
			for (int i = suggests.size() - 1 - from; i >= 0 && list.size() < PAGE; i--) {
				String[] s = suggests.get(i);
				list.add(map("n", s[3], "m", s[5], "u", s[4], "d", s[0], "v", s[2], "r", Integer.parseInt(s[1])));
			}
			r.put("list", list);
			r.put("count", suggests.size());
			break;
		}
		case "/follow.php": {
			Date d = parse(q.get("d"));
			List<Object> follows = new ArrayList<>();
			for (String n : q.getOrDefault("n", "").split(",")) {
				int m = 0;
				for (String[] c : comments)
					if (c[0].equals(n) && (d == null || parse(c[1]).after(d)))
						m++;
				if (m > 0)
					follows.add(map("n", n, "m", m));
			}
			r.put("d", now);
			r.put("follows", follows);
			break;
		}
		case "/xclib/check.php": {
			List<Object> files = new ArrayList<>();
			for (File f : libFiles())
				files.add(map("n", f.getName(), "v", 0, "r", version(f), "sz", f.length()));
			byte[] zip = libZip();
			r.put("libs", List.of(map("n", props.getProperty("xclib"), "v", 0, "r", 0, "sz", zip.length, "f", files)));
			break;
		}
		case "/xcapk/checkapk.php": {
			File apk = new File(DATA, "apk/" + q.get("app") + ".apk");
			if (!apk.isFile()) {
				r.put("status", "unknown app " + q.get("app"));
				break;
			}
			r.put("libs", List.of(map("n", apk.getName(), "v", 0, "r", Integer.parseInt(props.getProperty("apkversion")), "sz", apk.length())));
			break;
		}
		case "/xcapk/dlapk.php": {
			File apk = new File(DATA, "apk/" + new File(q.getOrDefault("f", "")).getName());
			if (apk.isFile()) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
				return;
			}
			json(ex, 404, map("status", "no such file"));
			return;
		}
		default:
			if (path.equals("/xclib/" + props.getProperty("xclib"))) {
				send(ex, 200, "application/zip", libZip());
				return;
			}
			json(ex, 404, map("status", "unknown request " + path));
			return;
		}
		// a test can make one path answer an error status: system property stubs.server.status.<path>
		String status = System.getProperty("stubs.server.status." + path);
		if (status != null)
			r.put("status", status);
		json(ex, 200, r);
	}

	/** Sina's OAuth 1.0a: request token, sign-in page (redirects to the callback), access token. */
	private void sina(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		String token = q.get("oauth_token");
		String[] t = token == null ? null : tokens.get(token);
		switch (path) {
		// Request tokens are handed out with no check of oauth_consumer_key or oauth_signature,
		// unlike Sina's OAuth 1.0a server, which rejects a request that is unsigned or wrongly
		// signed.
		case "/oauth/request_token":
			token = "rt" + (tokens.size() + 1);
			tokens.put(token, new String[] { "secret" + token, q.get("oauth_callback"), null });
			form(ex, "oauth_token=" + token + "&oauth_token_secret=secret" + token + "&oauth_callback_confirmed=true");
			return;
		case "/oauth/authorize":
			if (t == null)
				break;
			// Any non-empty or empty userId grants the token, and passwd is never read, unlike
			// Sina's sign-in page, which checks the account and password before it redirects to
			// the callback.
			if (q.containsKey("userId")) {
				t[2] = "v" + token;
				ex.getResponseHeaders().set("Location", t[1] + (t[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t[2]);
				send(ex, 302, "text/plain", new byte[0]);
				return;
			}
			String page = "<html><head><meta charset=\"utf-8\"></head><body><form action=\"http://api.t.sina.com.cn/oauth/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
					+ "<input name=\"userId\"><input name=\"passwd\" type=\"password\"><input type=\"submit\"></form></body></html>";
			send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		case "/oauth/access_token":
			if (t == null || t[2] == null || !t[2].equals(q.get("oauth_verifier")))
				break;
			tokens.remove(token);
			form(ex, "oauth_token=at" + token + "&oauth_token_secret=secretat" + token + "&user_id=" + token.hashCode());
			return;
		}
		send(ex, 401, "text/plain", "invalid request".getBytes(StandardCharsets.UTF_8));
	}

	/** Comments whose number or text holds kw, newest first. */
	private List<String[]> search(String kw) {
		List<String[]> found = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--)
			if (kw != null && (comments.get(i)[0].contains(kw) || comments.get(i)[5].contains(kw)))
				found.add(comments.get(i));
		return found;
	}

	private static File[] libFiles() {
		File[] files = new File(DATA, "lib").listFiles();
		java.util.Arrays.sort(files);
		return files;
	}

	/** The version in a lib file's "#XCLIB <version>" header. */
	private static int version(File f) throws IOException {
		return Integer.parseInt(Files.readAllLines(f.toPath()).get(0).substring("#XCLIB ".length()).trim());
	}

	private static byte[] libZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : libFiles()) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private Date parse(String s) {
		try {
			return s == null ? null : time.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static void json(HttpExchange ex, int code, Object reply) throws IOException {
		send(ex, code, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void form(HttpExchange ex, String reply) throws IOException {
		send(ex, 200, "application/x-www-form-urlencoded", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
