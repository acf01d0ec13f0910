// Stand-in for the update server, serving a version description on this machine.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the maker's update server, which can't be had: serves one version description
 * (JSON: versionCode, versionName, url) at http://localhost:PORT/version.json, the address that
 * R.string.update_url names. Run: java stubs/standin/UpdateServer.java stubs/version.json
 */
public class UpdateServer {
	public static final int PORT = 8765;

	public static HttpServer start(final byte[] description) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/version.json", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, description.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(description);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "stubs/version.json")));
		System.out.println("Serving the version description on http://localhost:" + PORT + "/version.json");
	}
}
