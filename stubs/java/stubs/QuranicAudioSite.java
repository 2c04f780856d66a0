package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in of the audio web site that the app scrapes (http://quranicaudio.com), which can't be had
 * here. It renders every page from a data folder: a folder per section (recitations, tarawehs,
 * non_hafs, with_translations), in it a folder per reciter, in that the audio files ("001
 * Al-Fatihah.mp3"). It takes the app's requests through the JVM's http proxy setting, which start()
 * points at it, so the app's URLs stay as written.
 * Pages: / (the four sections), /quran/SECTION/RECITER/ (the surah table),
 * /download/SECTION/RECITER/FILE (the page with the file's link) and /audio/SECTION/RECITER/FILE.
 */
public class QuranicAudioSite {

	private final File data;
	private HttpServer server;

	public QuranicAudioSite(File data) {
		this.data = data;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** The proxy setting stays, so the site is unreachable until the next start. */
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		File file = path.length > 2 ? new File(data, String.join("/", Arrays.copyOfRange(path, 2, path.length))) : data;
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.length == 0) {
			send(exchange, home());
		} else if (path[1].equals("quran") && path.length == 4 && file.isDirectory()) {
			send(exchange, reciterPage(path[2], path[3], file));
		} else if (path[1].equals("download") && path.length == 5) {
			send(exchange, page("<div></div><div><div><div><table><tr><td><a href=\"" + host + "/audio/" + href(path[2], path[3], path[4])
					+ "\">" + esc(path[4]) + "</a></td></tr></table></div></div></div>"));
		} else if (path[1].equals("audio") && path.length == 5 && file.isFile()) {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
	}

	/** Recitations and tarawehs are tables (a header row, then rows of linked names); the others are plain links. */
	private String home() {
		String[] recitations = list(new File(data, "recitations"));
		String[] tarawehs = list(new File(data, "tarawehs"));
		StringBuilder body = new StringBuilder("<div>Recitations</div><div><table><tr><th colspan=\"2\">Reciter</th></tr>");
		for (int i = 0; i < recitations.length; i += 2) {
			body.append("<tr>").append(cell("recitations", recitations[i]));
			if (i + 1 < recitations.length)
				body.append(cell("recitations", recitations[i + 1]));
			body.append("</tr>");
		}
		// A taraweh row holds its second reciter in the third cell, after a separator cell.
		body.append("</table></div><div></div><div>Tarawehs</div><div><table><tr><th colspan=\"3\">Reciter</th></tr>");
		for (int i = 0; i < tarawehs.length; i += 2) {
			body.append("<tr>").append(cell("tarawehs", tarawehs[i]));
			if (i + 1 < tarawehs.length)
				body.append("<td><a href=\"/\">|</a></td>").append(cell("tarawehs", tarawehs[i + 1]));
			body.append("</tr>");
		}
		body.append("</table></div><div></div><div>Non Hafs</div><div>").append(links("non_hafs"));
		body.append("</div><div></div><div>With Translations</div><div>").append(links("with_translations")).append("</div>");
		return page("<div></div><div><div><div></div><div>" + body + "</div></div></div>");
	}

	/** A header row, then number, name, a listen cell and a download cell, each link the cell's second tag. */
	private String reciterPage(String section, String reciter, File folder) {
		StringBuilder rows = new StringBuilder("<tr><th>No</th><th>Surah</th><th>Listen</th><th>Download</th></tr>");
		for (String file : list(folder)) {
			String[] numberAndName = file.replaceFirst("\\.mp3$", "").split(" ", 2);
			rows.append("<tr><td>").append(Integer.parseInt(numberAndName[0])).append("</td><td>").append(esc(numberAndName[1]))
					.append("</td><td><img src=\"/play.png\"/><a href=\"/audio/").append(href(section, reciter, file))
					.append("\">Listen</a></td><td><img src=\"/save.png\"/><a href=\"/download/").append(href(section, reciter, file))
					.append("\">Download</a></td></tr>");
		}
		return page("<div></div><div>" + esc(reciter) + "</div><div><div><div><center><table>" + rows + "</table></center></div></div></div>");
	}

	private String cell(String section, String reciter) {
		return "<td><a href=\"/quran/" + href(section, reciter) + "/\">" + esc(reciter) + "</a></td>";
	}

	private String links(String section) {
		StringBuilder links = new StringBuilder();
		for (String reciter : list(new File(data, section)))
			links.append("<a href=\"/quran/").append(href(section, reciter)).append("/\">").append(esc(reciter)).append("</a>");
		return links.toString();
	}

	private static String page(String content) {
		return "<html><body><table><tr><td>Menu</td><td>" + content + "</td></tr></table></body></html>";
	}

	private static String[] list(File folder) {
		String[] names = folder.list();
		if (names == null)
			return new String[0];
		Arrays.sort(names);
		return names;
	}

	private static String href(String... parts) {
		StringBuilder path = new StringBuilder();
		for (String part : parts)
			path.append(path.length() > 0 ? "/" : "").append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
		return path.toString();
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}
}
