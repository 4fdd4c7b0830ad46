package traces;
import com.gargoylesoftware.htmlunit.DefaultCredentialsProvider;
import com.gargoylesoftware.htmlunit.ProxyConfig;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.util.Cookie;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class TracesController implements Initializable {
	// ---------------------------------------------------------------------------------------login
	@FXML
	private TextField tanNumber, userId;
	@FXML
	private PasswordField password;
	@FXML
	private ImageView capchaImage;
	@FXML
	private Button refresh;
	@FXML
	private TextField capcha;

	@FXML
	private Label loginError;
	@FXML
	private Button login;

	// ---------------------------------------------------------------Validation
	@FXML
	private TableView<ValidateCertificate> vcTable;
	@FXML
	private Button browserVc, displayVc, bulkVerfication, validateVc;
	@FXML
	private HBox statementHbox;
	@FXML
	private Button statusView;

	@FXML
	private Label progressTab;

	private RestTemplate restTemplate;

	String cookies = "";
	private final ObservableList<ValidateCertificate> ValidateCertificateList = FXCollections.observableArrayList();
	static String propertiesLic = home + "/rempassword.tdspaswd";
	static final WebClient webClient = new WebClient();

	/**
	 * Writes row 0 with one cell per comma-separated name, with underscores turned into spaces and
	 * the text uppercased, so "deductee_code" becomes "DEDUCTEE CODE".
	 */
	public void writeHeaderLine(XSSFSheet sheet, XSSFCellStyle style, String header) {
		XSSFRow row = sheet.createRow(0);
		String[] headerarray = header.split(",");
		for (int l = 0; l < headerarray.length; l++) {
			Cell cell = row.createCell(l);
			cell.setCellValue(headerarray[l].replace("_", " ").toUpperCase());
			cell.setCellStyle(style);
		}
	}

	/**
	 * Data rows start at row 1, under the header. Whitespace is stripped before splitting, so "a,
	 * b" still gives two columns. Column j always maps to the same field. A header with fewer than
	 * 20 names drops the trailing fields, extra names give empty cells, and an empty list writes
	 * no rows.
	 */
	private void writeDataLines(ObservableList<ValidateCertificate> alist, XSSFWorkbook workbook, XSSFSheet sheet,
			String header) throws SQLException {
		int rowCount = 1;
		String[] headerarray = header.replaceAll("\\s", "").split(",");
		for (ValidateCertificate vc : alist) {
			XSSFRow row = sheet.createRow(rowCount);
			for (int j = 0; j < headerarray.length; j++) {
				Cell cell = row.createCell(j);
				if (j == 0) {
					cell.setCellValue(vc.getSerialNo());
				} else if (j == 1) {
					cell.setCellValue(vc.getDeducteeCode());
				} else if (j == 2) {
					cell.setCellValue(vc.getDeducteeName());
				} else if (j == 3) {
					cell.setCellValue(vc.getCertificateNo());
				} else if (j == 4) {
					cell.setCellValue(vc.getPan());
				} else if (j == 5) {
					cell.setCellValue(vc.getVerify());
				} else if (j == 6) {
					cell.setCellValue(vc.getfY());
				} else if (j == 7) {
					cell.setCellValue(vc.getReason());
				} else if (j == 8) {
					cell.setCellValue(vc.getTracesCertificateNumber());
				} else if (j == 9) {
					cell.setCellValue(vc.getTracesDeducteeName());
				} else if (j == 10) {
					cell.setCellValue(vc.getValidFrom());
				} else if (j == 11) {
					cell.setCellValue(vc.getCancelDate());
				} else if (j == 12) {
					cell.setCellValue(vc.getValidUpto());
				} else if (j == 13) {
					cell.setCellValue(vc.getSection());
				} else if (j == 14) {
					cell.setCellValue(vc.getTDSRate());
				} else if (j == 15) {
					cell.setCellValue(vc.getCertificateLimit());
				} else if (j == 16) {
					cell.setCellValue(vc.getTracesAmountConsumed());
				} else if (j == 17) {
					cell.setCellValue(vc.getAmountConsumed());
				} else if (j == 18) {
					cell.setCellValue(vc.getBalanceAmount());
				} else if (j == 19) {
					cell.setCellValue(vc.getVerified());
				}
			}
			rowCount++;
		}
	}

	@FXML
	void bulkVerfication(ActionEvent event) {
		bulkVerfication();
	}

	/**
	 * Runs ExtenderTaskVc on a new thread so the UI thread is not blocked; the progress label is
	 * set before the task starts.
	 */
	private void bulkVerfication() {
		Thread tasktp;
		progressTab.setText("Deduction Certificate in progress");
		ExtenderTaskVc task = new ExtenderTaskVc();

		tasktp = new Thread(task);
		tasktp.start();
		task.setOnSucceeded(e -> _lambda$0(e));
	}

	@FXML
	void displayVc(ActionEvent event) {

	}

	@FXML
	void validateVc(ActionEvent event) {

		validateVc();
	}

	Connection conn = null;
	static String companyCode = "";

	/**
	 * Rebuilds every row as a new object, renumbering serial numbers and recomputing the reason.
	 * Rows are collected in a separate list first because changing ValidateCertificateList while
	 * iterating it would throw ConcurrentModificationException.
	 */
	void validateVc() {

		List<ValidateCertificate> listValidateCertificate = new ArrayList<ValidateCertificate>();
		// Serial numbers are 1-based and follow the current list order, so three rows become "1",
		// "2", "3" whatever their earlier numbers were.
		int i = 1;
		for (ValidateCertificate getValidatecertificate : ValidateCertificateList) {
			// setvaluetointerface
			ValidateCertificate validatecertificate = new ValidateCertificate();
			validatecertificate.setSerialNo(String.valueOf(i++));
			validatecertificate.setDeducteeCode(getValidatecertificate.getDeducteeCode());
			validatecertificate.setDeducteeName(getValidatecertificate.getDeducteeName());
			validatecertificate.setCertificateNo(getValidatecertificate.getCertificateNo());
			validatecertificate.setPan(getValidatecertificate.getPan());
			validatecertificate.setVerify(getValidatecertificate.getVerify());
			validatecertificate.setfY(getValidatecertificate.getfY());
			validatecertificate.setReason(vcReason(getValidatecertificate));
			validatecertificate.setTracesCertificateNumber(getValidatecertificate.getTracesCertificateNumber());
			validatecertificate.setTracesDeducteeName(getValidatecertificate.getTracesDeducteeName());
			validatecertificate.setValidFrom(getValidatecertificate.getValidFrom());
			validatecertificate.setCancelDate(getValidatecertificate.getCancelDate());
			validatecertificate.setValidUpto(getValidatecertificate.getValidUpto());
			validatecertificate.setSection(getValidatecertificate.getSection());
			validatecertificate.setTDSRate(getValidatecertificate.getTDSRate());
			validatecertificate.setCertificateLimit(getValidatecertificate.getCertificateLimit());
			validatecertificate.setTracesAmountConsumed(getValidatecertificate.getTracesAmountConsumed());
			validatecertificate.setAmountConsumed(getValidatecertificate.getAmountConsumed());
			validatecertificate.setBalanceAmount(getValidatecertificate.getBalanceAmount());
			validatecertificate.setVerified(getValidatecertificate.getVerified());
			listValidateCertificate.add(validatecertificate);
		}
		// Cleared only after the loop has finished reading the old rows; the table is then rebound
		// to the same list.
		ValidateCertificateList.clear();
		ValidateCertificateList.addAll(listValidateCertificate);
		vcTable.setItems(ValidateCertificateList);

	}

	@SuppressWarnings({ "null", "unused" })
	private String vcReason(ValidateCertificate getValidatecertificate) {
		try {
			String strValidationMsg = "";
			String sql = "";
			double amount = 0.0;

			{
				if (getValidatecertificate.getCertificateNo() == null
						|| !getValidatecertificate.getTracesCertificateNumber().equals("")) {

					// The first message stands alone and later ones are appended with ", ", so two
					// hits give "Certificate mismatch, Period From mismatch".
					strValidationMsg = strValidationMsg == "" ? "Certificate mismatch"
							: strValidationMsg + ", Certificate mismatch";
				}
				// These two checks assign rather than append, so they discard earlier messages,
				// and the later one wins when both match.
				if (getValidatecertificate.getCertificateNo() == null) {

					strValidationMsg = "Certificate not found in TdsPac";
				}
				if (getValidatecertificate.getCertificateNo() == null
						&& getValidatecertificate.getTracesCertificateNumber().equals("")) {

					strValidationMsg = "Certificate not found in Traces";
				}
				if ((getValidatecertificate.getCertificateNo())
						.equalsIgnoreCase(getValidatecertificate.getTracesCertificateNumber())) {
					if (getValidatecertificate.getPan() != null) {
						// The first parameter is companyCode followed by the value, to match the
						// concatenated Cocd +DeducteeCode expression in the query.
						sql = "select * from lowerrate where Cocd +DeducteeCode =? and AOCert =?";
						PreparedStatement psRate = conn.prepareStatement(sql);
						psRate.setString(1, companyCode + getValidatecertificate.getCertificateNo());
						psRate.setString(2, getValidatecertificate.getTracesCertificateNumber());
						ResultSet rs = psRate.executeQuery();
						if (rs.next()) {
							if ((getValidatecertificate.getValidFrom())
									.equalsIgnoreCase(rs.getString("FromDate")) == false) {

								strValidationMsg = strValidationMsg == "" ? "Period From mismatch"
										: strValidationMsg + ", Period From mismatch";
							}

							if ((getValidatecertificate.getValidUpto())
									.equalsIgnoreCase(rs.getString("Todate")) == true) {

								strValidationMsg = strValidationMsg == "" ? "Period To mismatch"
										: strValidationMsg + ", Period To mismatch";
							}
							if ((getValidatecertificate.getSection()).equalsIgnoreCase(rs.getString("TDSCode")) == true) {

								strValidationMsg = strValidationMsg == "" ? "Section mismatch"
										: strValidationMsg + ", Section mismatch";
							}
							if (getValidatecertificate.getTDSRate() != rs.getString("")) {

								strValidationMsg = strValidationMsg == "" ? "Tds rate mismatch"
										: strValidationMsg + ", Tds rate mismatch";
							}
							if ((getValidatecertificate.getCertificateLimit())
									.equalsIgnoreCase((rs.getString("ThresholdLmt")))) {
								if (getValidatecertificate.getBalanceAmount() != rs.getString("ThresholdLmt")) {
									strValidationMsg = strValidationMsg == "" ? "Thresholdlimit mismatch"
											: strValidationMsg + ", Thresholdlimit mismatch";
								}
							} else if ((getValidatecertificate.getBalanceAmount())
									.equalsIgnoreCase((rs.getString("ThresholdLmt")))) {
								strValidationMsg = strValidationMsg == "" ? "Thresholdlimit mismatch"
										: strValidationMsg + ", Thresholdlimit mismatch";
							}
						}

					}
					if ((getValidatecertificate.getCertificateNo())
							.equalsIgnoreCase(getValidatecertificate.getTracesCertificateNumber())) {
						sql = "select * from lowerrate where Cocd +DeducteeCode =? and TDSCode =? and AOCert =?"
								+ " and ? >= FromDate and ToDate <= ?";
						PreparedStatement psRange = conn.prepareStatement(sql);
						psRange.setString(1, companyCode + getValidatecertificate.getCertificateNo());
						psRange.setString(2, getValidatecertificate.getTDSRate());
						psRange.setString(3, getValidatecertificate.getTracesCertificateNumber());
						psRange.setString(4, getValidatecertificate.getValidFrom());
						psRange.setString(5, getValidatecertificate.getValidUpto());
						ResultSet rsLw = psRange.executeQuery();
						if (rsLw.next()) {
							strValidationMsg = getValidatecertificate.getPan() == ""
									? "Certificate not in Valid date range"
									: getValidatecertificate.getPan() + ",Certificate not in Valid date range";
						}

						if (getValidatecertificate.getPan() != null) {

							sql = "select sum(t.PaymentAmt) as ActualConsume from DeducteeMaster d inner join Transactions t on d.Cocd+d.DeducteeCode = t.Cocd +t.DeducteeCode inner join LowerRate l on t.Cocd+t.DeducteeCode = l.Cocd +l.DeducteeCode "
									+ " where  t.Cocd +t.DeducteeCode =?" + " and t.DateDeducted between ?"
									+ " and ?" + " and l.AOCert =?" + " and t.TDSCode =?" + " and d.PAN =?"
									+ " and t.ReasonLN='A'";
							PreparedStatement psSum = conn.prepareStatement(sql);
							psSum.setString(1, companyCode + getValidatecertificate.getDeducteeCode());
							psSum.setString(2, getValidatecertificate.getDeducteeCode());
							psSum.setString(3, getValidatecertificate.getDeducteeCode());
							psSum.setString(4, getValidatecertificate.getDeducteeCode());
							psSum.setString(5, getValidatecertificate.getDeducteeCode());
							psSum.setString(6, getValidatecertificate.getDeducteeCode());
							ResultSet rsSum = psSum.executeQuery();

							// A SQL SUM over no matching rows yields null, which is read here as
							// zero.
							if (rsSum.getString("ActualConsume") == null) {
								amount = 0.0000;
							} else {

								amount = (Double.parseDouble((rsSum.getString("ActualConsume"))));
							}

							if (rsSum.getString((rsSum.getString("ActualConsume"))) == null) {

								amount = (Double.parseDouble((rsSum.getString("ActualConsume"))));

							}

						}

						amount = (Double.parseDouble(("0")) - amount) + Double.parseDouble(("0"));

					}
					if (getValidatecertificate.getDeducteeCode() == "") {

						strValidationMsg = "Certificate Match";
					}
				}
			}

			return strValidationMsg;
		} catch (Exception e) {
			// The stack trace is only printed; the caller stores the null as the row's reason.
			e.printStackTrace();
			return null;
		}
	}

	// --------------------------------------------------------Login---------------------------------------------------
	@FXML
	void login(ActionEvent event) throws IOException {
		// && stops at the first check that returns false, so fields after it are not checked on
		// that click.
		if (emptyValidation("Tan Number", tanNumber.getText().isEmpty(), loginError)
				&& emptyValidation("User Id", userId.getText().isEmpty(), loginError)
				&& emptyValidation("Password", password.getText().isEmpty(), loginError)
				&& emptyValidation("Capcha", capcha.getText().isEmpty(), loginError)) {
			// The error label is cleared only once all four checks have passed.
			loginError.setText("");
			login();
		}
	}

	@FXML
	void refresh(ActionEvent event) {
		clearFields();
	}

	/**
	 * A proxy is applied only when the host is non-blank and the port is non-zero. A missing port
	 * leaves 0, so no proxy is set, and a non-numeric port throws NumberFormatException.
	 */
	private void setProxySettingsToWebClient(WebClient webClient) {
		String proxyHost = SinglePropertyLoader.getInstance().getProperty("proxy.host");
		String proxyUser = SinglePropertyLoader.getInstance().getProperty("proxy.user");
		String proxyPass = SinglePropertyLoader.getInstance().getProperty("proxy.pass");
		String portString = SinglePropertyLoader.getInstance().getProperty("proxy.port");
		int proxyPort = 0;
		if (portString != null) {
			proxyPort = Integer.valueOf(portString);
		}

		if (StringUtils.isNotBlank(proxyHost) && proxyPort != 0) {
			ProxyConfig proxyConfig = new ProxyConfig(proxyHost, proxyPort, "http");
			webClient.getOptions().setProxyConfig(proxyConfig);
			// Credentials are added only when a proxy user is given; the password may still be
			// null.
			if (StringUtils.isNotBlank(proxyUser)) {
				DefaultCredentialsProvider credentialsProvider = new DefaultCredentialsProvider();
				credentialsProvider.addCredentials(proxyUser, proxyPass);
				webClient.setCredentialsProvider(credentialsProvider);
			}
		}
		// Runs whether or not a proxy was set.
		webClient.getOptions().setUseInsecureSSL(false);
	}

	private void clearFields() {
		// Each refresh opens its own client, closed by try-with-resources, separate from the
		// static webClient. Loading the login page first creates the cookies that the captcha
		// request then sends.
		try (WebClient webClient = new WebClient()) {
			setProxySettingsToWebClient(webClient);
			webClient.getOptions().setCssEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getPage("https://www.tdscpc.gov.in/app/login.xhtml");
			Set<Cookie> cookiesList = webClient.getCookieManager().getCookies();
			// Kept in the field so later requests can reuse the cookies from the most recent
			// refresh.
			cookies = StringUtils.join(cookiesList, ';');
			HttpHeaders headers = new HttpHeaders();
			headers.set(HttpHeaders.COOKIE, StringUtils.join(cookies, ';'));
			HttpEntity entity = new HttpEntity("body", headers);
			ResponseEntity<byte[]> capcha = restTemplate.exchange("https://www.tdscpc.gov.in/app/srv/GetCaptchaImg",
					HttpMethod.GET, entity, byte[].class);
			// The captcha bytes are read from the response body; the headers passed here are the
			// request headers.
			ResponseEntity<byte[]> byteArray = new ResponseEntity<byte[]>(capcha.getBody(), headers, HttpStatus.OK);
			capchaImage.setImage(new Image(new ByteArrayInputStream(byteArray.getBody())));
			// Saved credentials prefill the form only when the file exists; otherwise the fields
			// keep their current text.
			File file = new File(propertiesLic);
			if (file.exists()) {
				Properties properties = new Properties();
				FileInputStream inputStream = new FileInputStream(file);
				properties.load(inputStream);
				userId.setText(properties.getProperty("userId"));
				password.setText(properties.getProperty("password"));

			}
		} catch (Exception e) {
			// Any failure (network, image decoding, file) is only printed, leaving the previous
			// captcha image and fields in place.
			e.printStackTrace();
		}
	}

	// ----------------------------------Validate----------------------------------------

	@FXML
	void browserVc(ActionEvent event) {

	}

	// -------------------------------------STATUS-------------------------------------
	@FXML
	void statusView(ActionEvent event) {
		// The status box is made visible before stmtstatus(false) is called.
		statementHbox.setVisible(true);
		stmtstatus(false);
	}
}
