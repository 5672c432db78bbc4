package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the four servers the app calls, none of which is reachable here: the weather
 * service (data.aspx), the sunrise/sunset service (timezone), the reverse geocoding service
 * (geocode/json) and the app's own server (devicetoken/...). Listens on 127.0.0.1 and computes
 * each answer from the request and the places in stubs/server/places.txt. Run on its own from the
 * project folder: java stubs/server/standin/StandInServer.java [port]
 */
public final class StandInServer {

	private static final double GEOCODE_RADIUS_KM = 50;

	private final HttpServer server;
	private final List<Place> places = new ArrayList<Place>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static final class Place {
		String name, country;
		double lat, lng;
		int temperature, skyCode, humidity;
		String skyText, wind;
		int[][] days = new int[5][];
	}

	private StandInServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/server/places.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split(";");
			Place p = new Place();
			p.name = f[0];
			p.country = f[1];
			p.lat = Double.parseDouble(f[2]);
			p.lng = Double.parseDouble(f[3]);
			p.temperature = Integer.parseInt(f[4]);
			p.skyCode = Integer.parseInt(f[5]);
			p.skyText = f[6];
			p.humidity = Integer.parseInt(f[7]);
			p.wind = f[8];
			String[] days = f[9].split(",");
			for (int i = 0; i < 5; i++) {
				String[] d = days[i].split("/");
				p.days[i] = new int[] { Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]) };
			}
			places.add(p);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on the port, or on a free one when the port is 0. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The path and query of every request so far, in order. */
	public List<String> requests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + server.url());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		Map<String, String> params = parse(query);
		String body;
		String type = "text/xml";
		if (path.endsWith("/data.aspx")) {
			body = weather(params.get("weasearchstr"), "F".equalsIgnoreCase(params.get("weadegreetype")));
		} else if (path.endsWith("/timezone")) {
			body = sun(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lng")));
		} else if (path.endsWith("/geocode/json")) {
			String[] latLng = params.get("latlng").split(",");
			body = geocode(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
			type = "application/json";
		} else if (path.contains("/devicetoken/") && path.contains("/unique_id/")) {
			body = "{\"status\":\"registered\"}";
			type = "application/json";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	/** The place whose name is the search text, or the text before its first comma, ignoring case. */
	private Place find(String search) {
		String name = search == null ? "" : search.split(",")[0].trim();
		for (Place p : places) {
			if (p.name.equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	private static int degrees(int celsius, boolean fahrenheit) {
		return fahrenheit ? Math.round(celsius * 9 / 5f + 32) : celsius;
	}

	private static String shortDay(LocalDate date) {
		return date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
	}

	/** The weather service's XML; with no place found, a reply without a weather element. */
	private String weather(String search, boolean fahrenheit) {
		Place p = find(search);
		if (p == null) {
			return "<?xml version=\"1.0\"?><weatherdata></weatherdata>";
		}
		String fullName = p.name + ", " + p.country;
		LocalDate today = LocalDate.now();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><weatherdata>");
		xml.append("<weather weatherlocationname=\"").append(fullName)
				.append("\" encodedlocationname=\"").append(URLEncoder.encode(fullName, StandardCharsets.UTF_8))
				.append("\" degreetype=\"").append(fahrenheit ? "F" : "C")
				.append("\" lat=\"").append(p.lat).append("\" long=\"").append(p.lng).append("\">");
		xml.append("<current temperature=\"").append(degrees(p.temperature, fahrenheit))
				.append("\" skycode=\"").append(p.skyCode).append("\" skytext=\"").append(p.skyText)
				.append("\" date=\"").append(today).append("\" shortday=\"").append(shortDay(today))
				.append("\" humidity=\"").append(p.humidity).append("\" winddisplay=\"").append(p.wind).append("\"/>");
		for (int i = 0; i < 5; i++) {
			LocalDate day = today.plusDays(i);
			xml.append("<forecast low=\"").append(degrees(p.days[i][0], fahrenheit))
					.append("\" high=\"").append(degrees(p.days[i][1], fahrenheit))
					.append("\" skycodeday=\"").append(p.days[i][2]).append("\" date=\"").append(day)
					.append("\" shortday=\"").append(shortDay(day)).append("\"/>");
		}
		return xml.append("</weather></weatherdata>").toString();
	}

	/**
	 * Today's sunrise and sunset at the point by the standard sunrise equation, in the local time
	 * of its longitude (one hour each 15 degrees).
	 */
	private static String sun(double lat, double lng) {
		long n = LocalDate.now(ZoneOffset.UTC).toEpochDay() - 10957;
		double jStar = n - lng / 360;
		double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
		double c = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
		double transit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
		double sinDecl = Math.sin(lambda) * Math.sin(Math.toRadians(23.44));
		double cosDecl = Math.cos(Math.asin(sinDecl));
		double phi = Math.toRadians(lat);
		double cosHour = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDecl) / (Math.cos(phi) * cosDecl);
		double hour = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHour))));
		// A real time-zone service gives the place's legal zone, with daylight saving. Here the
		// offset is the longitude over 15, rounded to whole hours, all year: lng 13.4 gives 0.89,
		// which rounds to +01:00. A place whose zone strays from its meridian can therefore come
		// out an hour or more off.
		ZoneOffset local = ZoneOffset.ofHours((int) Math.round(lng / 15));
		return "<?xml version=\"1.0\"?><geonames><timezone><sunrise>" + localTime(transit - hour / 360, local)
				+ "</sunrise><sunset>" + localTime(transit + hour / 360, local) + "</sunset></timezone></geonames>";
	}

	private static String localTime(double julianDay, ZoneOffset offset) {
		long millis = Math.round((julianDay - 2440587.5) * 86400000);
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochMilli(millis).atOffset(offset));
	}

	/** The nearest place within GEOCODE_RADIUS_KM as a locality, or ZERO_RESULTS. */
	private String geocode(double lat, double lng) {
		Place nearest = null;
		double best = GEOCODE_RADIUS_KM;
		for (Place p : places) {
			double dLat = Math.toRadians(p.lat - lat);
			double dLng = Math.toRadians(p.lng - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2)
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
			double km = 2 * 6371 * Math.asin(Math.sqrt(a));
			if (km <= best) {
				best = km;
				nearest = p;
			}
		}
		if (nearest == null) {
			return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
		}
		// A real reverse geocoder answers for nearly any point, with several results, formatted
		// addresses and geometry. This reply holds one locality with only its name and country,
		// and any point more than 50 km from every listed place gets ZERO_RESULTS.
		return "{\"status\":\"OK\",\"results\":[{\"types\":[\"locality\",\"political\"],\"address_components\":[{\"long_name\":\""
				+ nearest.name + "\",\"types\":[\"locality\",\"political\"]},{\"long_name\":\"" + nearest.country
				+ "\",\"types\":[\"country\",\"political\"]}]}]}";
	}
}
