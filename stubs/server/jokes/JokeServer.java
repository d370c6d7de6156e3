// Stand-in for the content server that the app asks for messageApi.php (the real one can't be
// had here). It answers getJokezip and getJokeList from the data files in its folder and serves
// the data package as a zip. The app keeps its host names: the JVM's proxy setting
// (http.proxyHost, http.proxyPort) points them at this server.
// Start: java stubs/server/jokes/JokeServer.java [port] [data folder]
package jokes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JokeServer {
	private final HttpServer server;
	private final File data;

	public JokeServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/messageApi.php", this::api);
		server.createContext("/update.zip", this::update);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		JokeServer s = new JokeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("joke server on 127.0.0.1:" + s.port());
	}

	// getJokezip: the package's path when the server has categories above max, else "";
	// getJokeList: the category's whole list when it is newer than timestamp, else an empty list
	private void api(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String answer;
		if ("getJokezip".equals(q.get("action"))) {
			int max = Integer.parseInt(q.get("max"));
			String path = totle() > max ? "http://" + ex.getRequestHeaders().getFirst("Host")
					+ "/update.zip?max=" + max : "";
			answer = "{\"path\":\"" + path + "\"}";
		} else {
			File file = new File(data, "list" + q.get("per") + ".txt");
			answer = file.exists() ? read(file) : "{\"list\":\"\",\"timestamp\":\"0\"}";
			String time = field(answer, "timestamp");
			if (Long.parseLong(time) <= Long.parseLong(q.get("timestamp")))
				answer = "{\"list\":\"\",\"timestamp\":\"" + time + "\"}";
		}
		send(ex, answer.getBytes(StandardCharsets.UTF_8));
	}

	// the category file and the images of the categories above max, to unpack into the data folder;
	// zipped as it is sent, so in chunks, with no length
	private void update(HttpExchange ex) throws IOException {
		int max = Integer.parseInt(query(ex).get("max"));
		ex.sendResponseHeaders(200, 0);
		ZipOutputStream zip = new ZipOutputStream(ex.getResponseBody());
		put(zip, new File(data, "cat_fool.txt"));
		for (int per = max + 1, totle = totle(); per <= totle; per++) {
			File img = new File(data, "img" + per + ".png");
			if (img.exists())
				put(zip, img);
		}
		zip.close();
	}

	private int totle() throws IOException {
		return Integer.parseInt(field(read(new File(data, "cat_fool.txt")), "totle"));
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\"(\\d+)\"").matcher(json);
		m.find();
		return m.group(1);
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
	}

	private static void put(ZipOutputStream zip, File file) throws IOException {
		zip.putNextEntry(new ZipEntry(file.getName()));
		zip.write(Files.readAllBytes(file.toPath()));
		zip.closeEntry();
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return q;
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
