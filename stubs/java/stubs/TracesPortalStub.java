package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the TRACES portal, which can't be reached from here: a small HTTP server on this
 * machine that serves the login, captcha, welcome, PAN verification, 197 certificate, statement
 * status and file download pages that the program reads, with data from a plain text file
 * (stubs/traces-portal.txt). Sessions live in the JSESSIONID cookie; each captcha image draws a new
 * random text for its session, also printed on the console.
 *
 * Start: {@code mvn -q compile exec:java -Dexec.mainClass=stubs.TracesPortalStub -Dexec.args="8086 stubs/traces-portal.txt"}
 */
public class TracesPortalStub {
	private static final String[] YEARS = { "2007-08", "2008-09", "2009-10", "2010-11", "2011-12", "2012-13",
			"2013-14", "2014-15", "2015-16", "2016-17", "2017-18", "2018-19", "2019-20", "2020-21", "2021-22" };
	private static final String[] QUARTERS = { "Q1", "Q2", "Q3", "Q4" };
	private static final String[] FORMS = { "24Q", "26Q", "27Q", "27EQ" };

	/** The menu that the portal shows on every page of a logged-in deductor. */
	private static final String MENU = "<div class='menuDiv'><ul>"
			+ "<li><a href='/app/ded/home.xhtml'>Home</a></li>"
			+ "<li><a href='#'>Statements / Payments</a><ul>"
			+ "<li><a href='/app/ded/stmtstatus.xhtml'>Statement Status</a></li>"
			+ "<li><a href='/app/ded/197certiverfication.xhtml'>197 Certificate Validation</a></li></ul></li>"
			+ "<li><a href='#'>Challan</a></li><li><a href='#'>Defaults</a></li><li><a href='#'>Statements</a></li>"
			+ "<li><a href='#'>Downloads</a><ul>"
			+ "<li><a href='/app/ded/filedownload.xhtml'>Requested Downloads</a></li></ul></li>"
			+ "</ul></div><a href='/app/ded/panverify.xhtml' title='PAN Verification'>PAN Verification</a>";

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final List<String[]> data = new ArrayList<>();
	private HttpServer server;
	private volatile String lastCaptcha;

	static class Session {
		String captcha;
		boolean loggedIn;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		String file = args.length > 1 ? args[1] : "stubs/traces-portal.txt";
		start(port, file);
		System.out.println("TRACES portal stand-in on http://localhost:" + port);
	}

	public static TracesPortalStub start(int port, String dataFile) throws IOException {
		TracesPortalStub stub = new TracesPortalStub();
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				stub.data.add(line.split("\\|", -1));
			}
		}
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/** The text of the newest captcha image, as a person reads it off the screen or the console. */
	public String lastCaptcha() {
		return lastCaptcha;
	}

	private List<String[]> rows(String kind) {
		List<String[]> rows = new ArrayList<>();
		for (String[] row : data) {
			if (row[0].equals(kind)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> form = form(exchange);
			String path = exchange.getRequestURI().getPath();
			String id = cookie(exchange, "JSESSIONID");
			Session session = id == null ? null : sessions.get(id);
			if (session == null && !path.startsWith("/app/srv/")) {
				session = newSession(exchange);
			}
			if (path.equals("/app/srv/GetCaptchaImg") && session != null) {
				captcha(exchange, session);
			} else if (path.equals("/app/login.xhtml")) {
				login(exchange, session, form);
			} else if (path.startsWith("/app/ded/") && session.loggedIn) {
				deductor(exchange, path, form);
			} else if (path.startsWith("/app/ded/")) {
				exchange.getResponseHeaders().add("Location", "/app/login.xhtml");
				exchange.sendResponseHeaders(302, -1);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private Session newSession(HttpExchange exchange) {
		String id = token();
		Session session = new Session();
		sessions.put(id, session);
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		exchange.getResponseHeaders().add("Set-Cookie", "oam.Flash.RENDERMAP.TOKEN=" + token() + "; Path=/");
		return session;
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String cookie(HttpExchange exchange, String name) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pairs : new String[] { query, body }) {
			if (pairs == null || pairs.isEmpty()) {
				continue;
			}
			for (String part : pairs.split("&")) {
				String[] pair = part.split("=", 2);
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		}
		return form;
	}

	private void captcha(HttpExchange exchange, Session session) throws IOException {
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			text.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		session.captcha = text.toString();
		lastCaptcha = session.captcha;
		System.out.println("captcha: " + session.captcha);
		BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		g.drawString(session.captcha, 10, 30);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private void login(HttpExchange exchange, Session session, Map<String, String> form) throws IOException {
		String error = "";
		if (exchange.getRequestMethod().equals("POST")) {
			String expected = session.captcha;
			session.captcha = null;
			if (expected == null || !expected.equalsIgnoreCase(form.getOrDefault("captcha", ""))) {
				error = "Invalid Captcha. Please enter the text shown in the image.";
			} else if (!rows("user").stream().anyMatch(u -> u[1].equalsIgnoreCase(form.get("tanpan"))
					&& u[2].equals(form.get("userId")) && u[3].equals(form.get("psw")))) {
				error = "Invalid User Id / Password / TAN. Please try again.";
			} else {
				session.loggedIn = true;
				html(exchange, "TRACES | Welcome Page", MENU);
				return;
			}
		}
		html(exchange, "TRACES | Login", "<form method='post' action='/app/login.xhtml'>"
				+ "<input type='text' id='userId' name='userId'/><input type='password' id='psw' name='psw'/>"
				+ "<input type='text' id='tanpan' name='tanpan'/><img id='captchaImg' alt='captcha'/>"
				+ "<input type='text' id='captcha' name='captcha'/>"
				+ "<input type='submit' id='clickLogin' name='clickLogin' value='Login'/></form>"
				+ "<span id='err_Summary'>" + error + "</span>");
	}

	private void deductor(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
		if (path.equals("/app/ded/panverify.xhtml")) {
			String result = "";
			if (form.containsKey("pannumber")) {
				String[] pan = { "", "", "Not Available", "Invalid" };
				for (String[] row : rows("pan")) {
					if (row[1].equalsIgnoreCase(form.get("pannumber"))) {
						pan = row;
					}
				}
				result = "<table><tr><td id='status'>" + pan[3] + "</td><td id='name'>" + pan[2] + "</td></tr></table>";
			}
			html(exchange, "TRACES | PAN Verification", MENU + "<form method='post'>"
					+ "<input type='text' id='pannumber' name='pannumber'/>" + select("frmType1", FORMS)
					+ "<input type='submit' id='clickGo1' name='clickGo1' value='Go'/></form>" + result);
		} else if (path.equals("/app/ded/197certiverfication.xhtml")) {
			StringBuilder table = new StringBuilder();
			if (form.containsKey("deducteePan")) {
				table.append(header("certiVerifyTab", 18));
				for (String[] row : rows("cert")) {
					if (row[1].equalsIgnoreCase(form.get("deducteePan")) && row[2].equals(option(YEARS, form.get("financialYear")))) {
						table.append(cells(row, 3));
					}
				}
				table.append("</table>");
			}
			html(exchange, "TRACES | 197 Certificate Validation", MENU + "<form id='f' method='post'>"
					+ "<input type='text' id='deducteePan' name='deducteePan'/>" + select("financialYear", YEARS)
					+ "<input type='button' id='clickGo' value='Go' onclick='this.form.submit()'/></form>" + table);
		} else if (path.equals("/app/ded/stmtstatus.xhtml")) {
			StringBuilder table = new StringBuilder();
			if (form.containsKey("search")) {
				boolean all = form.get("search").equals("all");
				table.append(header("stmtFiledStatusTab", 9));
				for (String[] row : rows("stmt")) {
					if (all || row[3].equals(option(YEARS, form.get("financialYear")))
							&& row[4].equals(option(QUARTERS, form.get("quarter")))
							&& row[5].equals(option(FORMS, form.get("formType")))) {
						table.append(cells(row, 1));
					}
				}
				table.append("</table>");
			}
			html(exchange, "TRACES | Statement Filed Status", MENU + "<form id='f' method='post'>"
					+ "<input type='radio' id='search4' name='search' value='all' onclick='this.form.submit()'/>"
					+ "<input type='radio' id='search1' name='search' value='one' checked='checked'/>"
					+ select("financialYear", YEARS) + select("quarter", QUARTERS) + select("formType", FORMS)
					+ "<input type='button' id='clickGo' value='Go' onclick='this.form.submit()'/></form>" + table);
		} else if (path.equals("/app/ded/filedownload.xhtml")) {
			StringBuilder table = new StringBuilder();
			if (form.containsKey("search")) {
				table.append(header("reqList", 8));
				for (String[] row : rows("download")) {
					table.append(cells(row, 1));
				}
				table.append("</table>");
			}
			html(exchange, "TRACES | File Download", MENU + "<div role='dialog' id='dlg'><div>"
					+ "<span>TDS Defaulter notice</span><button type='button' onclick=\"document.getElementById('dlg').style.display='none'\">Close</button>"
					+ "</div></div><form method='post'>"
					+ "<input type='radio' id='search3' name='search' value='requests' onclick='this.form.submit()'/></form>" + table);
		} else {
			html(exchange, "TRACES | Welcome Page", MENU);
		}
	}

	private static String option(String[] options, String index) {
		int i = index == null || index.isEmpty() ? 0 : Integer.parseInt(index);
		return i == 0 ? "" : options[i - 1];
	}

	private static String select(String id, String[] options) {
		StringBuilder select = new StringBuilder("<select id='" + id + "' name='" + id + "'><option value='0'>Select</option>");
		for (int i = 0; i < options.length; i++) {
			select.append("<option value='").append(i + 1).append("'>").append(options[i]).append("</option>");
		}
		return select.append("</select>").toString();
	}

	/** A result table's opening tag and its header row. */
	private static String header(String id, int columns) {
		return "<table id='" + id + "'><tr>" + "<th>Field</th>".repeat(columns) + "</tr>";
	}

	private static String cells(String[] row, int from) {
		StringBuilder tr = new StringBuilder("<tr>");
		for (int i = from; i < row.length; i++) {
			tr.append("<td>").append(row[i]).append("</td>");
		}
		return tr.append("</tr>").toString();
	}

	private static void html(HttpExchange exchange, String title, String body) throws IOException {
		send(exchange, 200, "text/html; charset=UTF-8", ("<html><head><title>" + title + "</title></head><body>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
