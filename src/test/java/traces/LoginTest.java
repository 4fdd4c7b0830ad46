/*
 * Drives the login screen against the portal returned by Window.portal(), which each test calls
 * first. The tests cover the captcha image at start and after a refresh, the order in which login
 * reports empty fields, credentials saved to a file in the home folder and read back at the next
 * start, and portal requests routed through a proxy set by system properties.
 */
package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.control.CheckBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class LoginTest {
	/**
	 * Tilde-separated start parameters whose database fields are left empty; only the year, the
	 * TAN and the DNF1 permission are given.
	 */
	private static final String DNF1 = "x~~~~~~2021-22~AAATA1234B~DNF1";

	@Test
	void captchaIsShownAtStartAndOnRefresh() throws Exception {
		Window.portal();
		Window.start(DNF1);
		Image first = Window.<ImageView>node("capchaImage").getImage();
		assertNotNull(first);
		// A JavaFX image that fails to load has a width of 0, so a width of 120 shows that a real
		// captcha image was decoded.
		assertEquals(120, first.getWidth());
		String captcha = Window.portal().lastCaptcha();
		Window.click("refresh");
		// Both the displayed image and the portal's recorded captcha text must change, so a
		// refresh has to fetch a new captcha rather than redisplay the old one.
		assertNotEquals(first, Window.<ImageView>node("capchaImage").getImage());
		assertNotEquals(captcha, Window.portal().lastCaptcha());
	}

	@Test
	void loginChecksEachFieldThenThePortalsAnswer() throws Exception {
		Window.portal();
		Window.start(DNF1);
		Window.type("userId", "");
		Window.type("password", "");
		Window.type("tanNumber", "");
		Window.click("login");
		// Fields are checked in the order TAN, user ID, password, captcha, and each click reports
		// only the first empty one, so filling them one at a time walks through every message.
		assertEquals("Please Enter Tan Number", Window.text("loginError"));
		Window.type("tanNumber", "AAATA1234B");
		Window.click("login");
		assertEquals("Please Enter User Id", Window.text("loginError"));
		Window.type("userId", "TRACESUSER");
		Window.click("login");
		assertEquals("Please Enter Password", Window.text("loginError"));
		Window.type("password", "Secret@123");
		Window.click("login");
		assertEquals("Please Enter Capcha", Window.text("loginError"));
		Window.type("capcha", "WRONG");
		Window.click("login");
		assertTrue(Window.text("loginError").startsWith("Invalid Captcha"), Window.text("loginError"));

		Window.login(DNF1);
		assertEquals("LOGIN SUCCESS !", Window.text("loginError"));
	}

	@Test
	void rememberedPasswordFillsTheNextStart() throws Exception {
		Path saved = Paths.get(System.getProperty("user.home"), "rempassword.tdspaswd");
		Files.deleteIfExists(saved);
		Window.portal();
		Window.start(DNF1);
		Window.type("userId", "TRACESUSER");
		Window.type("password", "Secret@123");
		// No login happens before the file is read, so ticking the box alone must write the
		// credentials.
		Window.fx(() -> Window.<CheckBox>node("remPassword").setSelected(true));
		assertTrue(Files.readString(saved).contains("userId=TRACESUSER"));

		Window.start(DNF1);
		assertEquals("TRACESUSER", Window.text("userId"));
		assertEquals("Secret@123", Window.text("password"));
		assertTrue(Window.<CheckBox>node("remPassword").isSelected());
		Files.delete(saved);
	}

	@Test
	void proxySettingsRouteThePortalRequests() throws Exception {
		Window.portal();
		AtomicInteger proxied = new AtomicInteger();
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			proxied.incrementAndGet();
			// Forwards each request to the absolute URI the client sent, copying its cookies and
			// not following redirects, so the client sees the portal's own redirects and session
			// headers.
			HttpURLConnection portal = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection();
			portal.setInstanceFollowRedirects(false);
			exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())
					.forEach(cookie -> portal.addRequestProperty("Cookie", cookie));
			byte[] body = portal.getInputStream().readAllBytes();
			portal.getHeaderFields().forEach((name, values) -> {
				if (name != null && !name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding")) {
					exchange.getResponseHeaders().put(name, values);
				}
			});
			exchange.sendResponseHeaders(portal.getResponseCode(), body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		proxy.start();
		try {
			System.setProperty("proxy.host", "127.0.0.1");
			System.setProperty("proxy.port", String.valueOf(proxy.getAddress().getPort()));
			Window.start(DNF1);
			assertEquals(2, proxied.get());
			assertEquals(120, Window.<ImageView>node("capchaImage").getImage().getWidth());
		} finally {
			System.clearProperty("proxy.host");
			System.clearProperty("proxy.port");
		}
		Window.start(DNF1);
		// With the properties cleared, the count must stay at two, so each start reads the proxy
		// settings afresh instead of keeping the earlier proxy.
		assertEquals(2, proxied.get());
		proxy.stop(0);
	}
}
