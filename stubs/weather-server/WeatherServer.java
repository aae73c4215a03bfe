/*
 * Replacement of the public weather server (php.weather.sina.com.cn), for local runs and tests.
 * The app reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT),
 * so the request line carries the absolute URI. It answers GET /xml.php?city=<GB2312>&password=..&day=N
 * from the data file, read at each request (one line per city and day, fields separated by '|':
 * city|day|status1|status2|temperature1|temperature2|direction1|direction2|power1|power2|pollution_l|ssd_l|zwx_s|yd_s).
 * An unknown city or day, or a malformed request, gets 404.
 * Run alone: java stubs/weather-server/WeatherServer.java PORT FILE
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

public class WeatherServer {

	private static final String[] TAGS = {"status1", "status2", "temperature1", "temperature2", "direction1",
			"direction2", "power1", "power2", "pollution_l", "ssd_l", "zwx_s", "yd_s"};

	/** Starts the server on 127.0.0.1:port (0 = any free port); stop it with stop(0). */
	public static HttpServer start(int port, Path dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> handle(ex, dataFile));
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex, Path dataFile) throws IOException {
		int code = 404;
		String body = "not found", type = "text/plain; charset=UTF-8", city = null;
		int day = -1;
		try {
			String query = ex.getRequestURI().getRawQuery();
			if ("GET".equals(ex.getRequestMethod()) && "/xml.php".equals(ex.getRequestURI().getPath()) && query != null) {
				for (String p : query.split("&")) {
					if (p.startsWith("city=")) {
						city = URLDecoder.decode(p.substring(5), "GB2312");
					} else if (p.startsWith("day=")) {
						day = Integer.parseInt(p.substring(4));
					}
				}
				String xml = city == null || day < 0 ? null : answer(dataFile, city, day);
				if (xml != null) {
					code = 200;
					body = xml;
					type = "text/xml; charset=UTF-8";
				} else {
					body = "no weather for this city and day";
				}
			} else {
				body = "bad request";
			}
		} catch (IOException e) {
			code = 500;
			body = "data file error: " + e;
		} catch (RuntimeException e) {
			body = "bad request: " + e.getMessage();
		}
		System.out.println("weather-server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " city=" + city
				+ " day=" + day + " -> " + code);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String answer(Path dataFile, String city, int day) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("#") || f.length < 14 || !f[0].trim().equals(city)
					|| !f[1].trim().equals(String.valueOf(day))) {
				continue;
			}
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Profiles><Weather>");
			sb.append("<city>").append(esc(city)).append("</city>");
			for (int i = 0; i < TAGS.length; i++) {
				sb.append('<').append(TAGS[i]).append('>').append(esc(f[i + 2].trim())).append("</").append(TAGS[i]).append('>');
			}
			sb.append("<savedate_weather>").append(LocalDate.now().plusDays(day)).append("</savedate_weather>");
			return sb.append("</Weather></Profiles>").toString();
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.out.println("usage: java WeatherServer.java PORT FILE");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("weather-server: listening on 127.0.0.1:" + server.getAddress().getPort() + ", data " + args[1]);
	}
}
