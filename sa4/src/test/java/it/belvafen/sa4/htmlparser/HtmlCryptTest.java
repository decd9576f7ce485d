/*
 * Tests HtmlCrypt on its two sources: a page fetched over HTTP from a local server started inside
 * the test, and a UTF-8 file on disk. Each checks that query strings in href or action values
 * become an encrypted _h parameter. The fetch test also checks that addTokenAntiCSRF adds the
 * sa4tk field after cryptHref has run.
 */
package it.belvafen.sa4.htmlparser;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HtmlCryptTest {

	@Test
	public void fetchedPageIsEncrypted() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] page = "<a href=\"page.jsp?a=1&b=2\">x</a><form action=\"?m=1\"></form>".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(200, page.length);
				OutputStream out = exchange.getResponseBody();
				out.write(page);
				out.close();
			}
		});
		server.start();
		try {
			HtmlCrypt parse = new HtmlCrypt("http://127.0.0.1:" + server.getAddress().getPort() + "/", "");
			parse.cryptHref();
			String out = parse.addTokenAntiCSRF("token");
			assertTrue(out, out.contains("href=\"page.jsp?_h=") && out.contains("action=\"?_h="));
			assertTrue(out, out.contains("name=\"sa4tk\""));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void fileIsReadAsUtf8() throws Exception {
		File file = File.createTempFile("page", ".html");
		file.deleteOnExit();
		// The accented characters check that the file is decoded as UTF-8 and not with the
		// platform default.
		Files.write(file.toPath(), "<p>Città</p><a href=\"?CITTA=Forlì\">x</a>".getBytes("UTF-8"));
		HtmlCrypt parse = new HtmlCrypt(file);
		assertTrue(parse.getContent().contains("Città"));
		assertTrue(parse.cryptHref().startsWith("<p>Città</p><a href=\"?_h="));
	}
}
