// Replaces the weather proxy server: answers its URLs with the files of a data folder.
package proxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** /meteo?cmd=X&a=1&b=2 answers the folder's file X-1-2.json, another path that file, else 404. */
public class ProxyServer {

	private final HttpServer server;
	private final File folder;

	public ProxyServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String name = uri.getPath().substring(1);
		if (name.equals("meteo") && uri.getRawQuery() != null) {
			// cmd's value first, then the other values in their order
			String cmd = "";
			StringBuilder values = new StringBuilder();
			for (String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
				if (kv[0].equals("cmd")) {
					cmd = value;
				} else {
					values.append('-').append(value);
				}
			}
			name = cmd + values + ".json";
		}
		File file = new File(folder, name);
		boolean found = file.isFile();
		byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
