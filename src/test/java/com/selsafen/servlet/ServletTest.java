package com.selsafen.servlet;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.Invoker;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServletTest {

	/**
	 * Shared by all tests: container starts it before the first test and para stops it after the
	 * last.
	 */
	private static Server server;

	/** A servlet of the caller's own: redirects to the page given in "p". */
	public static class Redireciona extends ServletBase {
		/**
		 * Passes "p" unchanged to ServletBase.redirect, so the Location header shows how redirect
		 * builds the target from the context.
		 */
		public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			redirect(request.getParameter("p"), request, response);
		}
	}

	@BeforeClass
	public static void container() throws Exception {
		// Port 0 lets the system pick a free port, and get reads the real one back from
		// server.getURI().
		server = new Server(0);
		ServletContextHandler raiz = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		raiz.setContextPath("/");
		// the Invoker loads only servlets of the context's own class loader
		raiz.setClassLoader(ServletTest.class.getClassLoader());
		raiz.addServlet(ServletRouter.class, "/app/*");
		raiz.addServlet(Invoker.class, "/servlet/*");
		// The same router and Invoker setup as the root, so routing is also checked under a
		// context path.
		ServletContextHandler portal = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		portal.setContextPath("/portal");
		portal.setClassLoader(ServletTest.class.getClassLoader());
		portal.addServlet(ServletRouter.class, "/app/*");
		portal.addServlet(Invoker.class, "/servlet/*");
		ServletContextHandler helpnet = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		helpnet.setContextPath("/helpnet");
		helpnet.addServlet(Redireciona.class, "/redir");
		server.setHandler(new ContextHandlerCollection(raiz, portal, helpnet));
		server.start();
	}

	@AfterClass
	public static void para() throws Exception {
		server.stop();
	}

	private static HttpURLConnection get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getURI().getPort() + path).openConnection();
		// With redirects followed, the client would request the target itself, and the 3xx status
		// and Location header would be lost.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	@Test
	public void routerForwardsToTheServletWithNoCacheHeaders() throws Exception {
		HttpURLConnection c = get("/app/ServletBase");
		assertEquals(200, c.getResponseCode());
		assertEquals("no-store, no-cache, max-age=0", c.getHeaderField("Cache-Control"));
		assertEquals("no-cache", c.getHeaderField("Pragma"));
		// Expires must lie more than 300 days in the past. The 300L keeps the product in long:
		// 300*24*3600*1000 = 25,920,000,000, which overflows int.
		assertTrue(c.getHeaderFieldDate("Expires", 0) < System.currentTimeMillis() - 300L * 24 * 3600 * 1000);
		assertNotNull(c.getHeaderField("Last-Modified"));
		// A servlet name that does not exist must come back as 404 through the router.
		assertEquals(404, get("/app/NaoExiste").getResponseCode());
		assertEquals(200, get("/portal/app/ServletBase").getResponseCode());
	}

	@Test
	public void redirectPrefixesTheContext() throws Exception {
		// Targets under /app get the /helpnet context in front. A .jsp target is left without the
		// context, as the next check shows.
		assertTrue(get("/helpnet/redir?p=/app/x").getHeaderField("Location").endsWith("/helpnet/app/x"));
		assertTrue(get("/helpnet/redir?p=/app/home").getHeaderField("Location").endsWith("/helpnet/app/home"));
		String jsp = get("/helpnet/redir?p=/pagina.jsp").getHeaderField("Location");
		assertTrue(jsp.endsWith("/pagina.jsp") && !jsp.contains("helpnet"));
	}

	@Test
	public void wrapperKeepsTheParametersItWasGiven() {
		final Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("a", new String[] {"1"});
		// The proxy answers getParameterMap with params and every other call with null.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {HttpServletRequest.class}, (proxy, m, args) -> m.getName().equals("getParameterMap") ? params : null);
		RouterServletRequestWrapper w = new RouterServletRequestWrapper(req);
		// The map is emptied after wrapping, so the wrapper must have kept its own copy of the
		// parameters for the value "1" to survive.
		params.clear();
		assertEquals("1", ((String[]) w.getParameterMap().get("a"))[0]);
	}
}
