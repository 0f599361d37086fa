/*
 * Starts an embedded Jetty server that serves static test files and routes /render to
 * HeadlessBrowserServlet, then checks its output with and without an ajax parameter.
 */
package fr.priledex;

import static org.junit.Assert.*;

import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class HeadlessBrowserServletTest {

	private String get(String query) throws Exception {
		// The URL names no port, so the HTTP default of 80 is used, matching the server's port.
		return new String(new URL("http://localhost/render?" + query).openStream().readAllBytes());
	}

	@Test
	public void rendersScriptsAndClick() throws Exception {
		Server server = new Server(80);
		ServletContextHandler context = new ServletContextHandler(server, "/");
		context.setResourceBase("src/test/resources");
		context.addServlet(DefaultServlet.class, "/");
		context.addServlet(HeadlessBrowserServlet.class, "/render");
		server.start();
		String page = get("page=page.html");
		assertTrue(page.contains("RAN"));
		// The plain render must not contain the text that the request with ajax=more must contain.
		assertFalse(page.contains("TINY"));
		assertTrue(get("page=page.html&ajax=more").contains("TINY"));
	}
}
