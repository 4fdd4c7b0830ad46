package traces;

import com.gargoylesoftware.htmlunit.CookieManager;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlImage;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlPasswordInput;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;
import com.gargoylesoftware.htmlunit.util.Cookie;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class TracesController implements Initializable {

	@FXML
	private TabPane tracesTabPane;
	@FXML
	private Tab lognTab;
	@FXML
	private Tab panVerifyTab;
	@FXML
	private Tab vc197Tab;
	@FXML
	private Tab nsdlTab;
	@FXML
	private Tab downloadTab;
	@FXML
	private Tab downloadFormTab;
	@FXML
	private Tab justificationReportTab;
	@FXML
	private Tab returnStatusTab;
	@FXML
	private TextField tanNumber;
	@FXML
	private TextField userId;
	@FXML
	private PasswordField password;
	@FXML
	private ImageView capchaImage;
	@FXML
	private TextField capcha;
	@FXML
	private Label loginError;
	@FXML
	private Button login;
	@FXML
	private TableView<PanVerfication> panVerficationTable;
	@FXML
	private Label countRow;
	@FXML
	private TableView<ValidateCertificate> vcTable;
	@FXML
	private VBox vboxLayer;
	@FXML
	private HBox selectLayer;
	@FXML
	private HBox detailLayer;
	@FXML
	private HBox gridLayer;
	private static String EXCEL_FILE_PATH = "";
	private static String FILE_PANLIST = "";
	private RestTemplate restTemplate;
	String cookies = "";
	private final ObservableList<PanVerfication> PanVerficationList = FXCollections.observableArrayList();
	private final ObservableList<ValidateCertificate> ValidateCertificateList = FXCollections.observableArrayList();
	private static final String directory = home + "/PanNumbers";
	static String propertiesLic = home + "/rempassword.tdspaswd";
	static HtmlPage homePage = null;
	final static WebClient webClient = new WebClient();
	Connection conn = null;
	static String companyCode = "";
	static String companyId = "";
	String permission = "";
	static String finYear = "";

	public void initVariable(String companyParam) {

		// All tabs and layers are removed first, and only the tabs the permission allows are added
		// back. An unrecognised permission leaves no tabs.
		tracesTabPane.getTabs().removeAll(lognTab, panVerifyTab, vc197Tab, nsdlTab, returnStatusTab, downloadTab,
				downloadFormTab, justificationReportTab);
		vboxLayer.getChildren().removeAll(selectLayer, detailLayer, gridLayer);
		if (companyParam != null && !companyParam.isEmpty()) {
			// Fields by index: 1 database or file, 2 server or path, 3 auth mode, 4 login, 5
			// password, 6 financial year, 7 TAN, 8 permission, 9 company code, 10 company id.
			// index 8 sits outside any try, so fewer than 9 fields throws. String.split drops
			// trailing empty fields, so blank trailing values shorten the array.
			String[] param = companyParam.split("\\~");
			permission = param[8];
			if (permission.equalsIgnoreCase("DNF")) {
				tracesTabPane.getTabs().addAll(lognTab, panVerifyTab);
				FILE_PANLIST = param[1];
				EXCEL_FILE_PATH = param[2];
			} else if (permission.equalsIgnoreCase("DNF1")) {
				tracesTabPane.getTabs().addAll(lognTab, panVerifyTab, vc197Tab, nsdlTab, returnStatusTab, downloadTab,
						downloadFormTab, justificationReportTab); // All Tabs
			} else if (permission.equalsIgnoreCase("TdsPacSql")) {

				tracesTabPane.getTabs().addAll(lognTab, panVerifyTab, vc197Tab, returnStatusTab);
				try {
					companyCode = param[9];
					finYear = param[6];
					String authName = param[3];
					// The "Windows" auth mode uses integrated security with no credentials. Any
					// other mode logs in with SQL credentials on port 1433.
					if (authName.equalsIgnoreCase("Windows")) {
						String dbName = param[1];
						String serverName = param[2];
						Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
						String connectionUrl = "jdbc:sqlserver://" + serverName + ";" + "database=" + dbName + ";"
								+ "integratedSecurity=true;";

						conn = DriverManager.getConnection(connectionUrl);
					} else {
						String dbName = param[1];
						String serverName = param[2];
						String serverlogin = param[4];
						String password = param[5];
						Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
						String connectionUrl = "jdbc:sqlserver://" + serverName + ":1433;" + "databaseName=" + dbName
								+ ";user=" + serverlogin + ";password=" + password;
						conn = DriverManager.getConnection(connectionUrl);
					}
					if (conn != null) {
						System.out.println("connected");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (permission.equalsIgnoreCase("TdsPac")) {
				tracesTabPane.getTabs().addAll(lognTab, nsdlTab, justificationReportTab, downloadFormTab,
						downloadTab);
				try {
					String urldb = param[1];
					finYear = param[6];
					String url = "jdbc:sqlite:" + urldb;
					conn = DriverManager.getConnection(url);
					System.out.println("connect");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (permission.equalsIgnoreCase("SALTDS")) {

				tracesTabPane.getTabs().addAll(lognTab, panVerifyTab);

				try {
					companyCode = param[9];
					finYear = param[6];
					companyId = param[10];
					String authName = param[3];
					if (authName.equalsIgnoreCase("Windows")) {
						String dbName = param[1];
						String serverName = param[2];
						Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
						String connectionUrl = "jdbc:sqlserver://" + serverName + ";" + "database=" + dbName + ";"
								+ "integratedSecurity=true;";

						conn = DriverManager.getConnection(connectionUrl);
					} else {
						String dbName = param[1];
						String serverName = param[2];
						String serverlogin = param[4];
						String password = param[5];
						Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
						String connectionUrl = "jdbc:sqlserver://" + serverName + ":1433;" + "databaseName=" + dbName
								+ ";user=" + serverlogin + ";password=" + password;
						conn = DriverManager.getConnection(connectionUrl);
					}
					if (conn != null) {
						System.out.println("connected");
						Statement stmt = conn.createStatement();

						// The table is created only when it does not exist, so repeated calls are
						// harmless.
						String sql = "if object_id('PANVerificationDetail') is null Create Table PANVerificationDetail(VerifyDate Datetime,PAN Varchar(10),Name Varchar(100),Status Varchar(10))";
						stmt.executeUpdate(sql);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (permission.equalsIgnoreCase("ETDSWIZARD")) {
				tracesTabPane.getTabs().addAll(lognTab, nsdlTab, returnStatusTab, downloadTab);
			}
			// This runs for every permission, including unrecognised ones.
			tanNumber.setText(param[7]);
			try {
				createDirectory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String proxyHost = SinglePropertyLoader.getInstance().getProperty("proxy.host");
		String proxyUser = SinglePropertyLoader.getInstance().getProperty("proxy.user");
		String proxyPass = SinglePropertyLoader.getInstance().getProperty("proxy.pass");
		String portString = SinglePropertyLoader.getInstance().getProperty("proxy.port");
		int proxyPort = 0;
		if (portString != null) {
			// A missing port leaves 0. A non-numeric port throws NumberFormatException, which is
			// not caught here.
			proxyPort = Integer.valueOf(portString).intValue();
		}

		// The template is built only once per controller, so later calls keep the first proxy
		// settings.
		if (restTemplate == null) {
			if (StringUtils.isNotBlank(proxyHost)) {
				restTemplate = new RestTemplate();
				HttpClientBuilder clientBuilder = HttpClientBuilder.create();
				// System properties are read first, and the explicit proxy set below overrides
				// them.
				clientBuilder.useSystemProperties();
				clientBuilder.setProxy(new HttpHost(proxyHost, proxyPort));
				if (StringUtils.isNotBlank(proxyUser)) {
					CredentialsProvider credsProvider = new BasicCredentialsProvider();
					credsProvider.setCredentials(
							new AuthScope(proxyHost, proxyPort),
							new UsernamePasswordCredentials(proxyUser, proxyPass));
					clientBuilder.setDefaultCredentialsProvider(credsProvider);
				}
				clientBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
				CloseableHttpClient client = clientBuilder.build();
				HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
				factory.setHttpClient(client);
				restTemplate.setRequestFactory(factory);
			} else {
				restTemplate = new RestTemplate();
			}
		}
		// This local WebClient shadows the static one, so its cookie jar is separate from the one
		// login() uses. The cookies it receives are copied into the cookies field, and login()
		// later forces them onto the static client.
		try (final WebClient webClient = new WebClient()) {
			// Set Proxy Details
			setProxySettingsToWebClient(webClient);

			webClient.getOptions().setCssEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);

			webClient.getPage("https://www.tdscpc.gov.in/app/login.xhtml");

			Set<Cookie> cookiesList = webClient.getCookieManager().getCookies();
			// replaceCookies parses this ';'-joined string. It must keep the session whose captcha
			// image is fetched below.
			cookies = StringUtils.join(cookiesList, ';');
			HttpHeaders headers = new HttpHeaders();
			headers.set("Cookie", StringUtils.join(cookies, ';'));

			HttpEntity<String> entity = new HttpEntity<String>("body", headers);
			// The page's cookies are sent with the captcha request so the image belongs to that
			// session and not to a new one.
			ResponseEntity<byte[]> captcha = restTemplate.exchange("https://www.tdscpc.gov.in/app/srv/GetCaptchaImg",
					HttpMethod.GET, entity, byte[].class);

			ResponseEntity<byte[]> byteArray = new ResponseEntity<>(captcha.getBody(), headers, HttpStatus.OK);

			capchaImage.setImage(new Image(new ByteArrayInputStream(byteArray.getBody())));

			// The saved userId and password are loaded after the captcha is shown. If the file is
			// missing, the exception is caught, the fields stay empty, and the captcha still
			// shows.
			File file = new File(propertiesLic);
			Properties properties = new Properties();
			FileInputStream inputStream = new FileInputStream(file);
			properties.load(inputStream);
			userId.setText(properties.getProperty("userId"));
			password.setText(properties.getProperty("password"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the shared static WebClient and stores the resulting page in homePage.
	 */
	private void login() throws IOException {
		try {
			setProxySettingsToWebClient(webClient);
			webClient.getOptions().setCssEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			// Failing status codes and script errors do not throw, so the title check below
			// decides the outcome.
			webClient.getOptions().setThrowExceptionOnFailingStatusCode(false);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			homePage = webClient.getPage("https://www.tdscpc.gov.in/app/login.xhtml");
			final HtmlTextInput userIdHtml = (HtmlTextInput) homePage.getElementById("userId");
			// The change event fires first, and background scripts get up to 500 ms before the
			// text is filled in.
			userIdHtml.fireEvent("change");
			webClient.waitForBackgroundJavaScript(500);
			userIdHtml.setText(userId.getText());
			final HtmlPasswordInput psw = (HtmlPasswordInput) homePage.getElementById("psw");
			psw.setText(password.getText());
			final HtmlTextInput tanpan = (HtmlTextInput) homePage.getElementById("tanpan");
			tanpan.setText(tanNumber.getText());
			final HtmlTextInput captcha = (HtmlTextInput) homePage.getElementById("captcha");
			captcha.setText(capcha.getText());
			final HtmlImage captchaImg = (HtmlImage) homePage.getElementById("captchaImg");
			if (captchaImg == null) {
				System.out.println("captchaImg is null");
			}
			// This runs after the form is filled and before the click. The submit then carries the
			// session of the captcha shown in initVariable, not the session of the page reloaded
			// above, so the typed captcha matches it.
			replaceCookies(cookies, webClient);
			final HtmlSubmitInput clickLogin = (HtmlSubmitInput) homePage.getElementById("clickLogin");
			homePage = clickLogin.click();
			System.out.println(homePage.getBaseURI());
			System.out.println(homePage.getTitleText());
			// A login page title means the login was rejected, and the server's error summary is
			// shown. A title other than these two leaves the label unchanged.
			if (homePage.getTitleText().equals("TRACES | Login")) {
				DomElement err = homePage.getElementById("err_Summary");
				loginError.setText(err.getTextContent());
			} else if (homePage.getTitleText().equals("TRACES | Welcome Page")) {
				loginError.setText("LOGIN SUCCESS !");
				loginError.setStyle("-fx-text-fill : green; -fx-font-size : 13px; -fx-font-weight : Bold;");
			} else if (homePage.getTitleText().equals("TRACES | Welcome Page")
					&& !homePage.getTitleText().equals("TRACES | Welcome Page")) {
				loginError.setText("LOGIN ERROR !");
				loginError.setStyle("-fx-text-fill : red; -fx-font-size : 13px; -fx-font-weight : Bold;");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the JSESSIONID and oam.Flash.RENDERMAP.TOKEN cookies using the values from the
	 * captured cookie string. Domain, path, expiry and flags are kept from the web client's
	 * current cookies of the same name. Both cookies must already be in the manager, or the
	 * constructors below throw NullPointerException. Every other cookie is dropped by
	 * clearCookies.
	 */
	private void replaceCookies(String coookies, WebClient webClient) {
		CookieManager cookieManager = webClient.getCookieManager();
		Cookie jsessionIdCookie = cookieManager.getCookie("JSESSIONID");
		Cookie renderMap = cookieManager.getCookie("oam.Flash.RENDERMAP.TOKEN");
		// The string is split as "name=value;name=value". A name that appears twice keeps its last
		// value, and a value containing '=' keeps only the text before it. A missing cookie leaves
		// its value null.
		String[] parts = coookies.split(";");
		String renderMapTokenValue = null;
		String jsessionCookieValue = null;
		for (String part : parts) {
			String[] subPart = part.split("=");
			if (subPart[0].equals("oam.Flash.RENDERMAP.TOKEN")) {
				renderMapTokenValue = subPart[1];
			}
			if (subPart[0].equals("JSESSIONID")) {
				jsessionCookieValue = subPart[1];
			}
		}
		Cookie cookie1 = new Cookie(jsessionIdCookie.getDomain(), "JSESSIONID", jsessionCookieValue,
				jsessionIdCookie.getPath(), jsessionIdCookie.getExpires(), jsessionIdCookie.isSecure(),
				jsessionIdCookie.isHttpOnly());
		Cookie cookie2 = new Cookie(renderMap.getDomain(), "oam.Flash.RENDERMAP.TOKEN", renderMapTokenValue,
				renderMap.getPath(), renderMap.getExpires(), renderMap.isSecure(), renderMap.isHttpOnly());
		cookieManager.clearCookies();
		cookieManager.addCookie(cookie1);
		cookieManager.addCookie(cookie2);
	}

	/**
	 * The list is cleared and refilled so the table shows only the latest fetch.
	 */
	private void loadPanDetails(String param) {
		PanVerficationList.clear();
		PanVerficationList.addAll(fetColumnList(param));
		panVerficationTable.setItems(PanVerficationList);
	}

	private void loadVcPanDetails(String param) {
		ValidateCertificateList.clear();
		ValidateCertificateList.addAll(vcFetColumnList());
		vcTable.setItems(ValidateCertificateList);
	}

	private List<ValidateCertificate> vcFetColumnList() {
		List<ValidateCertificate> listValidateCertificate = new ArrayList<>();
		try {
			// The blank columns are placeholders. A row gets these values unless a line of the
			// TAN's verification file has the same PAN.
			String sql = "Select DeducteeMaster.DeducteeCode,DeducteeName,isnull(AOCert,'') as CertificateNo,PAN,'<<Click Here>>' as Verify,'2021-2022' as FY,'' as Reason,'' as [TracesCertificateNumber], " +
			"'' as [Traces Deductee Name],'' as [Valid From],'' as CancelDate,'' as [ValidUp to],'' as Section,'' as TDSRate,'' as [Certificate Limit],'' as [TracesAmount Consumed], " +
			"'' as [Amount Consumed],'' as [Balance Amount] ,Case when isnull(DeducteeMaster.Verified,'N') ='N' then 'No' else 'Yes' end Verified from DeducteeMaster "+
			"left join LowerRate on DeducteeMaster.deducteecode=LowerRate.deducteecode where ReasonLN ='A' and DeducteeMaster.cocd='JMT'";
		
			ResultSet rs = conn.createStatement().executeQuery(sql);
			// Serial numbers start at 1.
			int i = 1;
			while (rs.next()) {
				ValidateCertificate validatecertificate = new ValidateCertificate();
				validatecertificate.setSerialNo(String.valueOf(i++));
				validatecertificate.setDeducteeCode(rs.getString("DeducteeCode"));
				validatecertificate.setDeducteeName(rs.getString("DeducteeName"));
				validatecertificate.setCertificateNo(rs.getString("CertificateNo"));
				validatecertificate.setPan(rs.getString("PAN"));
				validatecertificate.setVerify(rs.getString("Verify"));
				validatecertificate.setfY(rs.getString("FY"));
				validatecertificate.setReason(rs.getString("Reason"));

				// One file per TAN under the PanNumbers directory. If it is missing, the exception
				// is caught and the method returns null.
				BufferedReader bufferedReader = new BufferedReader(
						new FileReader(directory +"/" + tanNumber.getText() + "_VcPanVerification.txt"));
				String readLine = "";
				while ((readLine = bufferedReader.readLine()) != null) {
					// Fields are comma-separated. A matching line needs at least 19 fields, since
					// index 18 is read.
					String[] line = readLine.split("\\,");
					// The PAN is matched case-insensitively against the first field.
					if (rs.getString("PAN").equalsIgnoreCase(line[0])) {
						validatecertificate.setTracesCertificateNumber(line[2]);
						validatecertificate.setTracesDeducteeName(line[5]);
						validatecertificate.setValidFrom(line[6]);
						validatecertificate.setCancelDate(line[7]);
						validatecertificate.setValidUpto(line[8]);
						validatecertificate.setSection(sectionCode(line[9]));

						validatecertificate.setTDSRate(line[11]);
						validatecertificate.setCertificateLimit(line[12]);
						validatecertificate.setTracesAmountConsumed("");
						validatecertificate.setAmountConsumed(line[13]);
						validatecertificate.setBalanceAmount("");
						validatecertificate.setVerified(line[18].trim());
					} else {
						validatecertificate.setTracesCertificateNumber(rs.getString("TracesCertificateNumber"));
						validatecertificate.setTracesDeducteeName(rs.getString("Traces Deductee Name"));
						validatecertificate.setValidFrom(rs.getString("Valid From"));
						validatecertificate.setCancelDate(rs.getString("CancelDate"));
						validatecertificate.setValidUpto(rs.getString("ValidUp to"));
						validatecertificate.setSection(sectionCode(rs.getString("Section")));
						validatecertificate.setTDSRate(rs.getString("TDSRate"));
						validatecertificate.setCertificateLimit(rs.getString("Certificate Limit"));
						validatecertificate.setTracesAmountConsumed(rs.getString("TracesAmount Consumed"));
						validatecertificate.setAmountConsumed(rs.getString("Amount Consumed"));
						validatecertificate.setBalanceAmount(rs.getString("Balance Amount"));
						validatecertificate.setVerified(rs.getString("Verified"));

					}
				}
				bufferedReader.close();
				listValidateCertificate.add(validatecertificate);
			}
			countRow.setText(String.valueOf(i));
			return listValidateCertificate;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Values longer than 3 characters keep characters 1 to 3. For example, "A194C" becomes "194",
	 * and "194" is returned unchanged. A null value throws NullPointerException.
	 */
	String sectionCode(String temp) {
		if (temp.length() > 3) {
			temp = temp.substring(1, 4);
		}
		return temp;
	}

}
