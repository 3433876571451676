/*
 * A request goes through handle, which merges the query with the form body, and then through
 * answer, which picks the reply by path. A null reply becomes 404, and any exception becomes a 400
 * that carries the exception's text. Every reply is rebuilt from the parsed places on each call.
 * The talk boards are the only state that requests change; they are held in memory and lost when
 * the process ends.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/*
 * Stand-in for the servers that the app and its map library talk to, none of which can be had here:
 * the content, talk and media servers (the host names in hosts), the traffic and bicycle tile server at
 * the fixed IP (reached through the http.proxyHost setting, so requests come in proxy form) and the
 * TMap API of apis.skplanetx.com (HTTPS, certificate in keystore.p12, trusted through truststore.p12).
 * It serves HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 in its own JVM and works out every answer
 * from the request and places.xml: searches, nearest places, details, a talk board kept in memory,
 * routes measured along their points, and placeholder images, tiles and silent mp3s.
 * Run: java -cp target/classes standin.StandInServer stubs/standin
 */
public class StandInServer implements HttpHandler {
	static final double RADIUS = 10000;	// metres: the nearby and shopping lists
	static final String TYPES = "CFSL", BIZ[] = { "관광", "음식점", "숙박", "쇼핑" };
	static final int[] COLOURS = { 0x4f81bd, 0xc0504d, 0x9bbb59, 0x8064a2, 0xf79646, 0x4bacc6 };
	final List<Element> places = new ArrayList<Element>();
	final Set<String> files = new HashSet<String>();	// paths of the images and mp3s that the data names
	final Map<String, List<Map<String, String>>> talks = new HashMap<String, List<Map<String, String>>>();

	StandInServer(File dir) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "places.xml")).getDocumentElement();
		places.addAll(kids(root, "place"));
		for (String t : new String[] { "image", "mp3", "media", "info" }) {
			NodeList l = root.getElementsByTagName(t);
			for (int i = 0; i < l.getLength(); i++) {
				Element e = (Element) l.item(i);
				files.add(URI.create(t.equals("info") ? e.getAttribute("image") : e.getTextContent()).getPath());
			}
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File dir = new File(args.length > 0 ? args[0] : "stubs/standin");
		StandInServer handler = new StandInServer(dir);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(new File(dir, "keystore.p12")), "standin".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50), https }) {
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("stand-in serving " + handler.places.size() + " places on 127.0.0.1:80 and :443");
	}

	/*
	 * Starts the stand-in in its own JVM unless 127.0.0.1:80 and :443 already accept, and stops it when
	 * this JVM exits. Safe to call often and from any class loader: the port check decides.
	 */
	public static synchronized void ensureRunning() {
		if (accepts(80) && accepts(443))
			return;
		File classes = new File(System.getProperty("standin.classes", "target/classes")).getAbsoluteFile();
		try {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes.getPath(),
					StandInServer.class.getName(), System.getProperty("standin.dir", "stubs/standin"))
					.redirectErrorStream(true).redirectOutput(new File(classes.getParentFile(), "standin.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			// Counted, not timed: Robolectric's clock stands still in its sandbox.
			for (int i = 0; i < 200 && !(accepts(80) && accepts(443)); i++)
				Thread.sleep(100);
		} catch (Exception e) {
			throw new IllegalStateException("server stand-in not started", e);
		}
		if (!(accepts(80) && accepts(443)))
			throw new IllegalStateException("server stand-in did not start: see " + new File(classes.getParentFile(), "standin.log"));
	}

	static boolean accepts(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> q = params(x.getRequestURI().getRawQuery());
		// Because && binds before ||, the body is merged for every route path except prediction,
		// and for the talk post. A key in the body overrides the same key in the query.
		if (path.startsWith("/tmap/routes") && !path.endsWith("/prediction") || path.equals("/app_set_talk_write_ok.asp"))
			q.putAll(params(body));	// the route's form, the talk post's form
		int code = 200;
		Object out;
		try {
			out = answer(path, q, body);
			if (out == null) {
				code = 404;
				out = "not found: " + path;
			}
		} catch (Exception e) {
			code = 400;
			out = e.toString();
		}
		byte[] bytes = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", code != 200 ? "text/plain; charset=UTF-8" : path.endsWith(".png") ? "image/png"
				: path.endsWith(".mp3") ? "audio/mpeg" : path.contains("detail_view") ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8");
		// A length of -1 tells HttpExchange that no body follows, because 0 would mean a chunked
		// body.
		x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(bytes);
		}
		System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " " + code);
	}

	/* The answer to one request: a String (XML or HTML), bytes (a file), or null (not found). */
	Object answer(String path, Map<String, String> q, String body) throws Exception {
		if (path.startsWith("/tmap/") && path.endsWith(".png"))
			return png(256, 256, 0xe8e4d8);	// traffic and bicycle tiles
		if (files.contains(path))
			return path.endsWith(".png") ? png(160, 120, COLOURS[Math.abs(path.hashCode()) % COLOURS.length]) : mp3();
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		String kw = opt(q, "kw");
		Element p = find(opt(q, "num"));
		double lat, lon;
		switch (path) {
		case "/app_get_search_list2.asp":
			b.append("<list>");
			for (Element e : places)
				if (val(e, "subject").contains(kw) || val(e, "place").contains(kw))
					record(b, "item", e, "subject", "place", "number", "image");
			return b.append("</list>");
		case "/app_get_search_list.asp":
			b.append("<list>");
			for (Element e : places) {
				String[] c = e.getAttribute("category").split(",");
				if (c[0].equals(opt(q, "area")) && c[1].equals(opt(q, "subArea")) && (opt(q, "category").equals("-1") || c[2].equals(opt(q, "category"))))
					record(b, "item", e, "subject", "place", "number", "image");
			}
			return b.append("</list>");
		case "/app_get_search_all_list.asp":
			b.append("<list>");
			if (q.containsKey("latitude")) {	// nearby places (CurrentPosMapView)
				for (Element e : near(num(q.get("latitude")), num(opt(q, "logitude")), RADIUS, null))
					record(b, "marker", e, "subject", "place", "tel", "image", "number", "busiType", "thema", "upso", "info_num", "mp3",
							"detailUrl", "latitude", "longitude", "content", "type", "point_item");
			} else {	// keyword search in a county
				for (Element e : places)
					if (val(e, "place").contains(opt(q, "gun")) && (val(e, "subject").contains(kw) || val(e, "place").contains(kw)))
						record(b, "item", e, "subject", "place", "number", "image", "point_item", "type", "busiType", "thema", "upso",
								"detailUrl", "latitude", "longitude", "tel");
			}
			return b.append("</list>");
		case "/app_get_all_shopping_list.asp":
			b.append("<list>");
			for (Element e : near(num(opt(q, "lat")), num(opt(q, "lng")), RADIUS, "L"))
				record(b, "marker", e, "subject", "number", "latitude", "longitude", "place", "mp3", "tel", "image", "content");
			return b.append("</list>");
		case "/app_get_popuplist1.asp":
			if (p == null)
				return null;
			b.append("<popup>");
			for (Element i : kids(p, "info"))
				if (opt(q, "cat").isEmpty() || opt(q, "cat").equals(i.getAttribute("cat"))) {
					b.append("<info>");
					el(b, "subject", i.getAttribute("subject"));
					el(b, "content", i.getTextContent());
					el(b, "info_num", i.getAttribute("num"));
					el(b, "image", i.getAttribute("image"));
					b.append("</info>");
				}
			for (Element s : kids(p, "sub")) {
				b.append("<sub_category>");
				el(b, "sub_category_name", s.getAttribute("name"));
				el(b, "sub_category_num", s.getAttribute("num"));
				el(b, "sub_category_param", s.getAttribute("param"));
				b.append("</sub_category>");
			}
			el(b, "address", val(p, "place"));
			el(b, "tel", val(p, "tel"));
			el(b, "detail_copyright", "자료제공 " + val(p, "place").split(" ")[1]);
			el(b, "media_count", kids(p, "media").size());
			el(b, "content_type", p.getAttribute("type"));
			return b.append("</popup>");
		case "/app_get_media_list.asp":
			if (p == null)
				return null;
			b.append("<list>");
			for (Element m : kids(p, "media")) {
				b.append("<media>");
				el(b, "subject", m.getAttribute("subject"));
				el(b, "url", m.getTextContent());
				b.append("</media>");
			}
			return b.append("</list>");
		case "/detail_view_mobileweb.asp":
		case "/detail_view_mobileweb_sc.asp":
		case "/detail_view_mobileweb_qrmarket.asp":
			return p == null ? null : page(p, opt(q, "cat"), opt(q, "info_num"));
		case "/app_get_talk_list.asp":
		case "/app_get_talk_content.asp":
		case "/app_set_talk_write_ok.asp":
			return talk(path, q, p, b);
		case "/tmap/geo/reversegeocoding":
			lat = num(opt(q, "lat"));
			lon = num(opt(q, "lon"));
			List<Element> n = near(lat, lon, Double.MAX_VALUE, null);
			if (n.isEmpty())
				throw new IllegalArgumentException("lat/lon");
			b.append("<addressInfo>");
			el(b, "fullAddress", val(n.get(0), "place"));
			return b.append("</addressInfo>");
		case "/tmap/pois":
		case "/tmap/pois/search/around":
			List<Element> found = new ArrayList<Element>();
			lat = num(opt(q, "centerLat"));
			lon = num(opt(q, "centerLon"));
			if (path.endsWith("around")) {
				double r = num(opt(q, "radius"));
				List<String> cats = Arrays.asList(opt(q, "categories").split(";"));
				// The radius is taken in kilometres and is 1 when it is missing or not positive,
				// so radius=3 keeps places within 3000 metres.
				for (Element e : near(lat, lon, 1000 * (r > 0 ? r : 1), null))
					if (cats.contains(biz(e)) || cats.contains(val(e, "busiType")) || cats.contains(val(e, "upso")))
						found.add(e);
			} else {
				for (Element e : places)
					if (val(e, "subject").contains(opt(q, "searchKeyword")) || val(e, "place").contains(opt(q, "searchKeyword")))
						found.add(e);
			}
			int count = (int) num(opt(q, "count"));
			found = found.subList(0, Math.min(found.size(), count > 0 ? count : 20));
			// totalCount repeats the count left after the cut to count (20 by default), and page
			// is always 1.
			b.append("<searchPoiInfo><totalCount>").append(found.size()).append("</totalCount><count>").append(found.size())
					.append("</count><page>1</page><pois>");
			for (Element e : found)
				poi(b, e, Double.isNaN(lat) ? 0 : metres(e, lat, lon) / 1000);
			return b.append("</pois></searchPoiInfo>");
		case "/tmap/poi/categories":
			Set<String> seen = new LinkedHashSet<String>();
			b.append("<poiCategories>");
			for (Element e : places) {
				// The codes are made from the data rather than from a fixed table. The upper code
				// is the type's place in CFSL plus one, and the middle code is the order in which
				// that busiType first appears among places of that type, so the second busiType of
				// type F gives 0202. A type outside CFSL gives -1, BIZ[-1] throws, and the request
				// gets a 400.
				int t = TYPES.indexOf(val(e, "type"));
				List<String> middles = new ArrayList<String>();
				for (Element o : places)
					if (o.getAttribute("type").equals(e.getAttribute("type")) && !middles.contains(val(o, "busiType")))
						middles.add(val(o, "busiType"));
				if (seen.add(t + val(e, "busiType"))) {
					b.append("<bizCategory>");
					el(b, "upperBizCode", String.format("%02d", t + 1));
					el(b, "upperBizName", BIZ[t]);
					el(b, "middleBizCode", String.format("%02d%02d", t + 1, middles.indexOf(val(e, "busiType")) + 1));
					el(b, "middleBizName", val(e, "busiType"));
					b.append("</bizCategory>");
				}
			}
			return b.append("</poiCategories>");
		case "/tmap/routes":
			return route(b, new double[] { num(opt(q, "startY")), num(opt(q, "startX")), num(opt(q, "endY")), num(opt(q, "endX")) }, 50 / 3.6);
		case "/tmap/routes/pedestrian":
			return route(b, new double[] { num(opt(q, "startY")), num(opt(q, "startX")), num(opt(q, "endY")), num(opt(q, "endX")) }, 4 / 3.6);
		case "/tmap/routes/bicycle":
			return route(b, new double[] { num(opt(q, "startY")), num(opt(q, "startX")), num(opt(q, "endY")), num(opt(q, "endX")) }, 15 / 3.6);
		case "/tmap/routes/prediction":	// {"routesInfo":{"departure":{..},"destination":{..},"wayPoints":{"wayPoint":[{..},..]},..}}
			List<Double> stops = new ArrayList<Double>();
			// The body is read with regular expressions, not a JSON parser: departure first, then
			// the way points, then destination, each object cut at its first closing brace. A stop
			// without a readable lat or lon becomes NaN, and route then answers 400.
			String[] parts = { json(body, "\"departure\"\\s*:\\s*\\{([^}]*)"), json(body, "\"wayPoint\"\\s*:\\s*\\[([^\\]]*)"),
					json(body, "\"destination\"\\s*:\\s*\\{([^}]*)") };
			for (String part : parts)
				for (String o : part.split("\\}"))
					if (o.contains("lat")) {
						stops.add(num(json(o, "\"lat\"\\s*:\\s*\"?([-0-9.Ee+]+)")));
						stops.add(num(json(o, "\"lon\"\\s*:\\s*\"?([-0-9.Ee+]+)")));
					}
			double[] s = new double[stops.size()];
			for (int i = 0; i < s.length; i++)
				s[i] = stops.get(i);
			return route(b, s, 50 / 3.6);
		}
		return null;
	}

	/* The travel talk board of one content number: list, read (counts the read) and write. */
	Object talk(String path, Map<String, String> q, Element p, StringBuilder b) {
		// There is one board per content number, created on first use even for a number with no
		// place. The lock covers both the lookup and the change, because requests run on a thread
		// pool.
		synchronized (talks) {
			List<Map<String, String>> board = talks.get(opt(q, "num"));
			if (board == null)
				talks.put(opt(q, "num"), board = new ArrayList<Map<String, String>>());
			if (path.equals("/app_get_talk_list.asp")) {
				b.append("<talk_list>");
				for (Map<String, String> t : board) {
					b.append("<talk>");
					for (String k : new String[] { "title", "name", "date", "ref", "step", "re_level", "content" })
						el(b, k, t.get(k));
					b.append("</talk>");
				}
				return b.append("</talk_list>");
			}
			if (path.equals("/app_get_talk_content.asp")) {
				for (Map<String, String> t : board)
					if (t.get("ref").equals(opt(q, "ref")) && t.get("step").equals(opt(q, "step")) && t.get("re_level").equals(opt(q, "re_level"))) {
						t.put("count", String.valueOf(Integer.parseInt(t.get("count")) + 1));
						b.append("<talk>");
						for (String k : new String[] { "title", "name", "date", "count", "content" })
							el(b, k, t.get(k));
						return b.append("</talk>");
					}
				return null;
			}
			b.append("<result>");
			if (p == null || opt(q, "name").isEmpty() || opt(q, "title").isEmpty() || opt(q, "content").isEmpty() || opt(q, "password").isEmpty())
				el(b, "error", p == null ? "no such content" : "name, title, content and password are needed");
			else {
				Map<String, String> t = new HashMap<String, String>();
				for (String k : new String[] { "name", "title", "content", "password" })
					t.put(k, q.get(k));
				// ref is the board size plus one, so the first post gets 1 and the third gets 3.
				// Every post is top level, with step and re_level set to 0.
				t.put("ref", String.valueOf(board.size() + 1));
				t.put("step", "0");
				t.put("re_level", "0");
				t.put("count", "0");
				t.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				board.add(0, t);	// newest first
				el(b, "talk_write", "ok");
				el(b, "ref", t.get("ref"));
			}
			return b.append("</result>");
		}
	}

	/* The detail page of a place: its text, the entries of one sub-category or one entry, and the places near it. */
	String page(Element p, String cat, String info) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(esc(val(p, "subject")))
				.append("</title></head><body><h1>").append(esc(val(p, "subject"))).append("</h1><img src=\"").append(val(p, "image"))
				.append("\"><p>").append(esc(val(p, "place"))).append("</p><p><a href=\"tel:").append(val(p, "tel")).append("\">")
				.append(val(p, "tel")).append("</a></p><p>").append(esc(val(p, "content"))).append("</p>");
		for (Element i : kids(p, "info"))
			if ((cat.isEmpty() || cat.equals(i.getAttribute("cat"))) && (info.isEmpty() || info.equals(i.getAttribute("num"))))
				b.append("<h2>").append(esc(i.getAttribute("subject"))).append("</h2><img src=\"").append(i.getAttribute("image"))
						.append("\"><p>").append(esc(i.getTextContent())).append("</p>");
		b.append("<h3>주변</h3><ul>");
		for (Element e : near(num(val(p, "latitude")), num(val(p, "longitude")), RADIUS, null))
			if (e != p)
				b.append("<li><a href=\"http://m.tourguide.example/detail_view_mobileweb.asp?num=").append(val(e, "number")).append("\">")
						.append(esc(val(e, "subject"))).append("</a></li>");
		return b.append("</ul></body></html>").toString();
	}

	/* A route through the stops (lat, lon pairs) with four points between each two, measured along them. */
	static StringBuilder route(StringBuilder b, double[] s, double speed) {
		for (double v : s)
			if (Double.isNaN(v))
				throw new IllegalArgumentException("coordinates");
		if (s.length < 4)
			throw new IllegalArgumentException("start and end are needed");
		StringBuilder c = new StringBuilder();
		double d = 0, plat = 0, plon = 0;
		for (int k = 0; k + 3 < s.length; k += 2)
			for (int i = k == 0 ? 0 : 1; i <= 5; i++) {
				double lat = Math.round((s[k] + (s[k + 2] - s[k]) * i / 5) * 1e6) / 1e6, lon = Math.round((s[k + 1] + (s[k + 3] - s[k + 1]) * i / 5) * 1e6) / 1e6;
				if (c.length() > 0) {
					c.append(' ');
					d += metres(plat, plon, lat, lon);
				}
				c.append(String.format(Locale.ROOT, "%.6f,%.6f", lon, lat));
				plat = lat;
				plon = lon;
			}
		return b.append("<kml><Document><totalDistance>").append(Math.round(d)).append("</totalDistance><totalTime>")
				.append(Math.round(d / speed)).append("</totalTime><Placemark><LineString><coordinates>").append(c)
				.append("</coordinates></LineString></Placemark></Document></kml>");
	}

	void poi(StringBuilder b, Element e, double km) {
		String[] a = val(e, "place").split(" "), no = a[a.length - 1].split("-");
		b.append("<poi>");
		String[][] f = { { "id", val(e, "number") }, { "name", val(e, "subject") }, { "telNo", val(e, "tel") },
				{ "frontLat", val(e, "latitude") }, { "frontLon", val(e, "longitude") }, { "noorLat", val(e, "latitude") },
				{ "noorLon", val(e, "longitude") }, { "upperAddrName", a[0] }, { "middleAddrName", a[1] }, { "lowerAddrName", a[2] },
				{ "detailAddrName", a.length > 4 ? a[3] : "" }, { "firstNo", no[0] }, { "secondNo", no.length > 1 ? no[1] : "" },
				{ "upperBizName", biz(e) }, { "middleBizName", val(e, "busiType") }, { "lowerBizName", val(e, "upso") }, { "rpFlag", "16" },
				{ "parkFlag", val(e, "point_item").contains("주차") ? "1" : "0" }, { "detailInfoFlag", kids(e, "info").isEmpty() ? "0" : "1" },
				{ "desc", val(e, "point_item") }, { "distance", String.format(Locale.ROOT, "%.3f", km) } };
		for (String[] kv : f)
			el(b, kv[0], kv[1]);
		b.append("</poi>");
	}

	/* A value of a place under the element name that the app's parsers read. */
	static String val(Element p, String name) {
		switch (name) {
		case "number":
		case "type":
		case "latitude":
		case "longitude":
			return p.getAttribute(name);
		case "place":
			return text(p, "address");
		case "content":
			return text(p, "text");
		case "detailUrl":
			return "http://m.tourguide.example/detail_view_mobileweb.asp?num=" + p.getAttribute("number");
		case "info_num":
			List<Element> i = kids(p, "info");
			return i.isEmpty() ? "0" : i.get(0).getAttribute("num");
		}
		return text(p, name);
	}

	static String biz(Element p) {
		return BIZ[TYPES.indexOf(p.getAttribute("type"))];
	}

	Element find(String number) {
		for (Element p : places)
			if (p.getAttribute("number").equals(number))
				return p;
		return null;
	}

	/* The places (of one type, or all) within radius metres of the point, nearest first; none for a position that doesn't parse. */
	List<Element> near(final double lat, final double lon, double radius, String type) {
		List<Element> r = new ArrayList<Element>();
		for (Element p : places)
			if ((type == null || type.equals(p.getAttribute("type"))) && metres(p, lat, lon) <= radius)
				r.add(p);
		r.sort(Comparator.comparingDouble(p -> metres(p, lat, lon)));
		return r;
	}

	static double metres(Element p, double lat, double lon) {
		return metres(lat, lon, num(p.getAttribute("latitude")), num(p.getAttribute("longitude")));
	}

	/* Great-circle distance (haversine, earth radius 6371 km). */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static String json(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : "";
	}

	static String text(Element p, String tag) {
		NodeList l = p.getElementsByTagName(tag);
		return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
	}

	static List<Element> kids(Element p, String tag) {
		List<Element> r = new ArrayList<Element>();
		NodeList l = p.getElementsByTagName(tag);
		for (int i = 0; i < l.getLength(); i++)
			r.add((Element) l.item(i));
		return r;
	}

	static void record(StringBuilder b, String tag, Element p, String... names) {
		b.append('<').append(tag).append('>');
		for (String n : names)
			el(b, n, val(p, n));
		b.append("</").append(tag).append('>');
	}

	static void el(StringBuilder b, String name, Object value) {
		b.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;").replace("\n", "&#10;");
	}

	static String opt(Map<String, String> q, String name) {
		return q.containsKey(name) ? q.get(name) : "";
	}

	static Map<String, String> params(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[w * h];
		Arrays.fill(px, rgb);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/* One second of silence: 39 MPEG-1 layer III frames (32 kbit/s, 44.1 kHz, mono), each a header and zeros. */
	static byte[] mp3() {
		byte[] b = new byte[39 * 104];
		for (int i = 0; i < b.length; i += 104) {
			b[i] = (byte) 0xff;
			b[i + 1] = (byte) 0xfb;
			b[i + 2] = (byte) 0x10;
			b[i + 3] = (byte) 0xc0;
		}
		return b;
	}
}
