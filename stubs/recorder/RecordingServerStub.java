/*
 * Stand-in for the three kinds of video recording server that DeviceIDMapper names, which the
 * app talks to and which cannot be had here. It answers the app's requests on loopback from a data
 * file of users, sites, cameras and clips; it serves no video.
 *
 * Start: java stubs/recorder/RecordingServerStub.java <port> <data file>
 */
package recorder;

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
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RecordingServerStub {

	/** user name to { password, site, site, ... } */
	private final Map<String, List<String>> users = new HashMap<>();
	/** site name to { playback flag, camera, camera, ... } */
	private final Map<String, List<String>> sites = new HashMap<>();
	/** each clip: { site, camera, start, end, duration, kind }, times UTC as dd-MM-yyyy HH:mm:ss */
	private final List<String[]> clips = new ArrayList<>();
	/** session id to user name; kept in memory only, so a restart forgets every session */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Recording server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the stand-in on a loopback port (0 for any free one) with the given data file. */
	public static HttpServer start(int port, Path dataFile) throws IOException {
		RecordingServerStub stub = new RecordingServerStub();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			List<String> rest = new ArrayList<>(Arrays.asList(f).subList(2, f.length));
			switch (f[0]) {
			case "user" -> stub.users.put(f[1], rest);
			case "site" -> stub.sites.put(f[1], rest);
			case "clip" -> stub.clips.add(Arrays.copyOfRange(f, 1, f.length));
			default -> throw new IOException("unknown data line: " + line);
			}
		}
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub.server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		int status = 200;
		if (!exchange.getRequestURI().getPath().toLowerCase().endsWith("/default.aspx")) {
			status = 404;
			body = "not found";
		} else {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			// form fields of the POST body, such as the login's user name and password
			query.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String mode = query.getOrDefault("Mode", "");
			String user = sessions.get(query.getOrDefault("SessionID", ""));
			if (mode.equalsIgnoreCase("Authentication")) {
				body = authenticate(query.getOrDefault("UserName", ""), query.getOrDefault("Password", ""));
			} else if (mode.equalsIgnoreCase("Discovery")) {
				body = discover(user, query.getOrDefault("SiteName", ""));
			} else if (mode.equalsIgnoreCase("RenewSession")) {
				body = xml("<RenewSession>" + (user != null ? "TRUE" : "FALSE") + "</RenewSession>");
			} else if (mode.equalsIgnoreCase("LOGOFF")) {
				sessions.remove(query.getOrDefault("SessionID", ""));
				body = xml("<Logoff>TRUE</Logoff>");
			} else if (mode.equalsIgnoreCase("Clips")) {
				body = clips(user, query);
			} else {
				status = 400;
				body = "unknown mode";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String xml(String elements) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response>" + elements + "</Response>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String authenticate(String userName, String password) {
		List<String> user = users.get(userName);
		if (user == null || !user.get(0).equals(password))
			return xml("<Authentication>FALSE</Authentication>");
		String sessionID = UUID.randomUUID().toString();
		sessions.put(sessionID, userName);
		StringBuilder elements = new StringBuilder("<Authentication>TRUE</Authentication><SessionID>" + sessionID + "</SessionID>");
		boolean playback = false;
		for (String site : user.subList(1, user.size())) {
			if (site.isEmpty())
				continue;
			elements.append("<Sites>").append(escape(site)).append("</Sites>");
			playback |= sites.containsKey(site) && sites.get(site).get(0).equals("TRUE");
		}
		return xml(elements + "<Playback>" + (playback ? "TRUE" : "FALSE") + "</Playback>");
	}

	private boolean userSeesSite(String user, String site) {
		return user != null && users.get(user).subList(1, users.get(user).size()).contains(site) && sites.containsKey(site);
	}

	private String discover(String user, String site) {
		if (!userSeesSite(user, site))
			return xml("<DiscoveryError>TRUE</DiscoveryError>");
		List<String> entry = sites.get(site);
		StringBuilder elements = new StringBuilder();
		for (String camera : entry.subList(1, entry.size()))
			elements.append("<Cameras>").append(escape(camera)).append("</Cameras>");
		return xml(elements + "<Playback>" + entry.get(0) + "</Playback>");
	}

	private String clips(String user, Map<String, String> query) {
		SimpleDateFormat requestFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm");
		SimpleDateFormat clipFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		requestFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		clipFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		requestFormat.setLenient(false);
		Date from, to;
		try {
			from = requestFormat.parse(query.getOrDefault("StartTime", ""));
			to = requestFormat.parse(query.getOrDefault("EndTime", ""));
		} catch (ParseException e) {
			return "ERROR";
		}
		if (user == null)
			return "ERROR";
		String site = query.getOrDefault("SiteName", "");
		String camera = query.getOrDefault("CameraName", "");
		if (!userSeesSite(user, site))
			return "NOCLIPS";
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < clips.size(); i++) {
			String[] clip = clips.get(i);
			try {
				if (!clip[0].equals(site) || !clip[1].equals(camera)
						|| clipFormat.parse(clip[3]).before(from) || clipFormat.parse(clip[2]).after(to))
					continue;
			} catch (ParseException e) {
				continue;
			}
			String id = String.valueOf(i + 1);
			json.append(json.length() == 0 ? "[" : ",")
					.append("{\"CLIPID\":\"").append(id)
					.append("\",\"CLIPURL\":\"http://127.0.0.1:").append(server.getAddress().getPort()).append("/clips/").append(id).append(".mp4")
					.append("\",\"STARTTIMEDATE\":\"").append(clip[2])
					.append("\",\"ENDTIMEDATE\":\"").append(clip[3])
					.append("\",\"DURATION\":\"").append(clip[4])
					.append("\",\"KINDOFEVENT\":\"").append(clip[5]).append("\"}");
		}
		return json.length() == 0 ? "NOCLIPS" : json.append("]").toString();
	}
}
