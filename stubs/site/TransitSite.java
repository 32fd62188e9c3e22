// Stand-in for the transit site's mobile pages (scriptCheck.asp), which can't be reached here.
// It computes each page that the app reads from transit-data.txt beside it and the time of day.
// The app keeps its URLs: the JVM's proxy settings (http.proxyHost, http.proxyPort) send its
// requests here. Run it alone from the project's root: java stubs/site/TransitSite.java <port>
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransitSite {

	public static final Path DATA = Path.of("stubs", "site", "transit-data.txt");

	static final String GREEN = "#0E7100";
	static final String ORANGE = "#C88901";

	record Station(String id, String name, int minutes) {}
	record Day(String name, int first, int last, int headway) {}
	record Stop(String id, String name, int minutes) {}
	record Route(String number, String name, List<String> directions, List<Day> days, List<Stop> stops) {}

	/** "Now" for the real-time page is read from this clock. */
	public Clock clock = Clock.systemDefaultZone();

	int trainFirst, trainLast, trainHeadway;
	final List<Station> stations = new ArrayList<>();
	final Map<String, Route> routes = new LinkedHashMap<>();
	HttpServer server;

	public TransitSite(Path data) throws IOException {
		for (String line : Files.readAllLines(data)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "trains" -> {
				trainFirst = minutes(f[1]);
				trainLast = minutes(f[2]);
				trainHeadway = Integer.parseInt(f[3]);
			}
			case "station" -> stations.add(new Station(f[1], f[2], Integer.parseInt(f[3])));
			case "route" -> routes.put(f[1], new Route(f[1], f[2], List.of(f[3].split(",")), new ArrayList<>(), new ArrayList<>()));
			case "day" -> routes.get(f[1]).days().add(new Day(f[2], minutes(f[3]), minutes(f[4]), Integer.parseInt(f[5])));
			case "stop" -> routes.get(f[1]).stops().add(new Stop(f[2], f[3], Integer.parseInt(f[4])));
			default -> throw new IOException("unknown record: " + line);
			}
		}
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new TransitSite(DATA).start(Integer.parseInt(args[0]));
		System.out.println("Transit site stand-in on 127.0.0.1:" + args[0]);
	}

	// The app asks scriptCheck.asp?...&CurrentPage=<page, "/" as --slash-->&QueryStr=?<query, "&" as --and-->&...
	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> request = parameters(exchange.getRequestURI().getRawQuery(), "&");
		String page = request.getOrDefault("CurrentPage", "").replace("--slash--", "/");
		String query = request.getOrDefault("QueryStr", "").replaceFirst("^\\?", "");
		String body = page(page.substring(page.lastIndexOf('/') + 1), parameters(query, "--and--"));

		byte[] bytes = ("<html><body>" + (body == null ? "Not found" : body) + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> parameters(String text, String separator) {
		Map<String, String> parameters = new HashMap<>();
		for (String pair : (text == null ? "" : text).split(separator)) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	/** The page's body, or null where the page, station, route, day, direction or stop is unknown. */
	String page(String page, Map<String, String> query) {
		StringBuilder html = new StringBuilder();
		Station station = stations.stream().filter(s -> s.id().equals(query.get("StationID"))).findFirst().orElse(null);
		Route route = routes.get(query.get("route"));
		switch (page) {
		case "metrorail_select.asp" -> stations.forEach(s -> html.append("<div class=\"listBig\"><a href=\"metrorail_tracker.asp?StationID=")
				.append(s.id()).append("\">").append(s.name()).append("</a></div>"));
		case "metrorail_tracker.asp" -> {
			if (station == null) {
				return null;
			}
			html.append("<div class=\"SubTitleFont\">").append(station.name()).append("</div>")
					.append("<div class=\"SubTitleFont\">Southbound</div><div class=\"SubTitleFont\">Northbound</div>");
			int now = LocalTime.now(clock).toSecondOfDay() / 60;
			List<int[]> south = trains(station, false).stream().filter(t -> t[0] >= now).limit(3).toList();
			List<int[]> north = trains(station, true).stream().filter(t -> t[0] >= now).limit(3).toList();
			for (int slot = 0; slot < 3; slot++) {
				for (List<int[]> trains : List.of(south, north)) {
					html.append("<div class=\"SubTitleFont\">").append(slot < trains.size()
							? "<span style=\"color:" + (trains.get(slot)[1] == 0 ? GREEN : ORANGE) + "\">" + clockText(trains.get(slot)[0]) + "</span>"
							: "<span>--</span>").append("</div>");
				}
			}
		}
		case "metrorail_schedule.asp" -> {
			boolean northbound = "Northbound".equals(query.get("Direction"));
			if (station == null || !northbound && !"Southbound".equals(query.get("Direction"))) {
				return null;
			}
			for (int[] train : trains(station, northbound)) {
				html.append("<div class=\"listSmall\">").append(clockText(train[0])).append(" Dest: ")
						.append(!northbound ? "Dadeland South" : train[1] == 0 ? "Palmetto" : "Airport").append("</div>");
			}
		}
		case "metrobus_route_select.asp" -> routes.values().forEach(r -> html.append("<div class=\"listBig\"><a class=\"ListLink\" href=\"metrobus_route_service_select.asp?route=")
				.append(r.number()).append("\"><span></span>").append((r.number() + " " + r.name()).trim()).append("</a></div>"));
		case "metrobus_route_service_select.asp", "metrobus_route_direction_select.asp" -> {
			if (route == null) {
				return null;
			}
			List<String> links = page.contains("service") ? route.days().stream().map(Day::name).toList() : route.directions();
			links.forEach(link -> html.append("<a class=\"ListLink\" href=\"#\">").append(link).append("</a>"));
		}
		case "metrobus_route_stop_select.asp", "metrobus_schedule.asp" -> {
			Day day = route == null ? null : route.days().stream().filter(d -> d.name().equalsIgnoreCase(query.get("serviceID"))).findFirst().orElse(null);
			int direction = route == null ? -1 : route.directions().indexOf(query.get("direction"));
			if (day == null || direction < 0) {
				return null;
			}
			List<Stop> stops = new ArrayList<>();
			int length = route.stops().get(route.stops().size() - 1).minutes();
			for (Stop s : route.stops()) {
				if (direction == 0) {
					stops.add(s);
				} else {
					stops.add(0, new Stop(s.id(), s.name(), length - s.minutes()));
				}
			}
			if (page.equals("metrobus_route_stop_select.asp")) {
				stops.forEach(s -> html.append("<div class=\"listBig\"><a href=\"metrobus_schedule.asp?stopID=").append(s.id())
						.append("\">").append(s.name()).append("</a></div>"));
				break;
			}
			Stop stop = stops.stream().filter(s -> s.id().equals(query.get("stopID"))).findFirst().orElse(null);
			if (stop == null) {
				return null;
			}
			for (int trip = day.first(); trip <= day.last() && trip + stop.minutes() < 24 * 60; trip += day.headway()) {
				html.append("<div class=\"FontMediumBold\">").append(clockText(trip + stop.minutes())).append("</div>");
			}
		}
		default -> {
			return null;
		}
		}
		return html.toString();
	}

	/**
	 * Today's trains at the station one way: {minute of the day, 0 for the Palmetto line or 1 for
	 * the Airport line}, in time order.
	 */
	List<int[]> trains(Station station, boolean northbound) {
		int end = stations.get(stations.size() - 1).minutes();
		List<int[]> trains = new ArrayList<>();
		for (int k = 0; trainFirst + k * trainHeadway <= trainLast; k++) {
			int time = trainFirst + k * trainHeadway + (northbound ? station.minutes() : end - station.minutes());
			if (time < 24 * 60) {
				trains.add(new int[] {time, k % 2});
			}
		}
		return trains;
	}

	static int minutes(String clock) {
		String[] parts = clock.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/** "h:mm AM" or "h:mm PM", as the site writes times. */
	static String clockText(int minutes) {
		int hour = minutes / 60 % 12;
		return (hour == 0 ? 12 : hour) + String.format(":%02d ", minutes % 60) + (minutes < 12 * 60 ? "AM" : "PM");
	}
}
