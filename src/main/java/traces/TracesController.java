/*
 * Logs a user in to the TRACES portal through a shared HtmlUnit WebClient and walks its pages for
 * PAN checks, 197 certificate lookups, filed-statement status and file-download lists.
 * initVariable splits a '~' parameter string into permission, TAN and connection details, picks
 * the tabs, opens a SQL Server or SQLite connection and shows a captcha fetched under a throwaway
 * session whose cookies login later copies onto the shared client. Results are appended to per-TAN
 * comma-separated files under PanNumbers or inserted into database tables, then reloaded into
 * observable lists behind TableViews. Background Tasks walk those lists, and export handlers write
 * spreadsheets into Downloads.
 */
package traces;
import com.gargoylesoftware.htmlunit.CookieManager;
import com.gargoylesoftware.htmlunit.DefaultCredentialsProvider;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.ProxyConfig;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlImage;
import com.gargoylesoftware.htmlunit.html.HtmlListItem;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlPasswordInput;
import com.gargoylesoftware.htmlunit.html.HtmlRadioButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;
import com.gargoylesoftware.htmlunit.util.Cookie;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * JavaFX controller that drives a logged-in TRACES session through HtmlUnit and reads or writes
 * deductor data over the JDBC connection in conn.
 *
 * Screen controller that lists deductee PANs from a file or the database, depending on
 * `permission`, checks them on the TRACES site and caches the results in per-TAN text files.
 *
 * Controller for three tabs that share one pattern. Each tab's VBox shows either its grid layer or
 * its detail layer, never both. Fields ending in "d" belong to the download-form tab, fields
 * ending in "j" to the justification-report tab, and unsuffixed fields to the main tab.
 *
 * Runs background tasks that look up PAN numbers and 197 certificates on TRACES through HtmlUnit,
 * and records the results in the database or in per-TAN text files under directory.
 */
public class TracesController implements Initializable {
	@FXML
	private ImageView tdslogo;
	@FXML
	private ImageView fastlogo;

	/**
	 * initVariable removes every tab listed below from this pane and adds back only those its
	 * permission value allows, so which tabs appear depends on the parameter string; an
	 * unrecognised permission leaves none of these eight tabs in the pane.
	 */
	@FXML
	private TabPane tracesTabPane;
	/**
	 * Added back for every recognised permission, and always first in the list passed to addAll.
	 */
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
	
	/**
	 * Holds the "Please login to continue" prompt that both export handlers show while homePage is
	 * null; only the main export handler clears it again.
	 */
	@FXML
	private Label error;
	// ---------------------------------------------------------------------------------------login
	@FXML
	private TextField tanNumber;
	/**
	 * Filled from the userId property of the remembered-credentials file when that file exists,
	 * copied into the portal's userId input by login, and written back by saveCredentials.
	 */
	@FXML
	private TextField userId;
	/**
	 * Same source and destination as userId, using the password property; login types it into the
	 * portal's psw input.
	 */
	@FXML
	private PasswordField password;
	/**
	 * Shows the captcha image that initVariable or clearFields fetched with the cookies of a fresh
	 * session; login copies that session's cookies onto the shared client, so the typed answer is
	 * checked against this image.
	 */
	@FXML
	private ImageView capchaImage;
	/**
	 * Its graphic is replaced in initialize by a 30-pixel-wide image; pressing it calls
	 * clearFields, which starts another session and shows a new captcha.
	 */
	@FXML
	private Button refresh;
	/**
	 * Text typed by the user from capchaImage; login refuses to run while it is empty and posts it
	 * unchanged into the portal's captcha input.
	 */
	@FXML
	private TextField capcha;
	/**
	 * Starts ticked when the credentials file exists; ticking it writes the current TAN, user id
	 * and password to that file, while unticking changes nothing on disk.
	 */
	@FXML
	private CheckBox remPassword;
	/**
	 * Shows the first empty-field prompt from emptyValidation in red, or the outcome of login: the
	 * portal's own error text, a green success line or a red error line.
	 */
	@FXML
	private Label loginError;
	@FXML
	private Button login;

	/**
	 * Bound to PanVerficationList; exportToPan reads its columns and items directly, so the
	 * spreadsheet follows the columns as they stand in the view.
	 */
	@FXML
	private TableView<PanVerfication> panVerficationTable;
	@FXML
	private TableColumn<PanVerfication, String> colLineNo;
	@FXML
	private TableColumn<PanVerfication, String> colSNo;
	@FXML
	private TableColumn<PanVerfication, String> colName;
	@FXML
	private TableColumn<PanVerfication, String> colFormNo;
	@FXML
	private TableColumn<PanVerfication, String> colPanNo;
	/**
	 * Its cells hold a Verify button from cellFactory instead of text; clicking one runs
	 * updatePanVerfication for that row.
	 */
	@FXML
	private TableColumn<PanVerfication, String> colVerify;
	@FXML
	private TableColumn<PanVerfication, String> colTracesName;
	@FXML
	private TableColumn<PanVerfication, String> colPanStatus;
	@FXML
	private TableColumn<PanVerfication, String> colFinYear;
	/**
	 * Set to the row count by fetColumnList and by vcFetColumnList, so it reflects whichever list
	 * loaded last.
	 */
	@FXML
	private Label countRow;
	@FXML
	private Button update;
	@FXML
	private Button export;
	@FXML
	private Button Verify;
	
	// ---------------------------------------------------------------Validation
	@FXML
	private TableView<ValidateCertificate> vcTable;
	@FXML
	private TableColumn<ValidateCertificate, String> colVcSNo;
	@FXML
	private TableColumn<ValidateCertificate, String> colDeducteeCode;
	@FXML
	private TableColumn<ValidateCertificate, String> colDeducteeName;
	@FXML
	private TableColumn<ValidateCertificate, String> colCertificateNo;
	@FXML
	private TableColumn<ValidateCertificate, String> colPAN;
	/**
	 * Cells carry a Verify button from cellFactoryVc that runs updateValidateCertificate for the
	 * clicked row.
	 */
	@FXML
	private TableColumn<ValidateCertificate, String> colVcVerify;
	@FXML
	private TableColumn<ValidateCertificate, String> colFY;
	/**
	 * Empty after loading; validateVc fills it with the text built by vcReason for each row.
	 */
	@FXML
	private TableColumn<ValidateCertificate, String> colReason;
	/**
	 * Comes from the PAN's line in the VC cache file when one exists, else from the blank
	 * placeholder column of the query; an empty value is what ExtenderTaskVc treats as not yet
	 * looked up.
	 */
	@FXML
	private TableColumn<ValidateCertificate, String> colTracesCertificateNumber;
	@FXML
	private TableColumn<ValidateCertificate, String> colTracesDeducteeName;
	@FXML
	private TableColumn<ValidateCertificate, String> colValidFrom;
	@FXML
	private TableColumn<ValidateCertificate, String> colCancelDate;
	@FXML
	private TableColumn<ValidateCertificate, String> colValidUpto;
	@FXML
	private TableColumn<ValidateCertificate, String> colSection;
	@FXML
	private TableColumn<ValidateCertificate, String> colTDSRate;
	@FXML
	private TableColumn<ValidateCertificate, String> colCertificateLimit;
	@FXML
	private TableColumn<ValidateCertificate, String> colTracesAmountConsumed;
	@FXML
	private TableColumn<ValidateCertificate, String> colAmountConsumed;
	@FXML
	private TableColumn<ValidateCertificate, String> colBalanceAmount;
	@FXML
	private TableColumn<ValidateCertificate, String> colVerified;
	@FXML
	private RadioButton deducteeCertificate;
	@FXML
	private ToggleGroup vcGroup;
	/**
	 * A listener set in initialize shows vcFilePath, browserVc and displayVc while this is
	 * selected and hides them when it is not.
	 */
	@FXML
	private RadioButton basedOnExcel;
	@FXML
	private Button browserVc;
	@FXML
	private Button updateVC;
	@FXML
	private Button displayVc;
	@FXML
	private Button bulkVerfication;
	@FXML
	private Button validateVc;
	@FXML
	private Button exportVc;
	@FXML
	private TextField vcFilePath;
	
	@FXML
	private RadioButton statement;
	@FXML
	private ToggleGroup statusOfStatement;
	/**
	 * Choosing it clears the statement list and runs the all-statements search at once, hiding
	 * statementHbox; leaving it shows the year, quarter and form selectors again.
	 */
	@FXML
	private RadioButton lastMonths;
	@FXML
	private HBox statementHbox;
	/**
	 * Holds Select plus the years of listFinYear; stmtstatus turns the chosen text into a portal
	 * option index through financialYear.
	 */
	@FXML
	private ComboBox<String> financialYear;
	/**
	 * The quarter chosen here is mapped by quarter to the portal's option index, Q1 to 1 through
	 * Q4 to 4.
	 */
	@FXML
	private ComboBox<String> quater;
	/**
	 * The form type is mapped by formType: 24Q to 1, 26Q to 2, 27Q to 3 and 27EQ to 4.
	 */
	@FXML
	private ComboBox<String> type;
	@FXML
	private Button statusView;
	@FXML
	private Label versionNumber;
	/**
	 * Progress and result text for background tasks, single-row lookups and exports.
	 */
	@FXML
	private Label progressTab;
	/**
	 * Bound to ReturnStatusList, which stmtstatus refills from the portal's status table.
	 */
	@FXML
	private TableView<ReturnStatus> stmtstatusTable;
	@FXML
	private TableColumn<ReturnStatus, String> colTokenNumber;
	@FXML
	private TableColumn<ReturnStatus, String> colStatementType;
	@FXML
	private TableColumn<ReturnStatus, String> colFinancialYear;
	@FXML
	private TableColumn<ReturnStatus, String> colQuarter;
	@FXML
	private TableColumn<ReturnStatus, String> colFormType;
	@FXML
	private TableColumn<ReturnStatus, String> colDateofFiling;
	@FXML
	private TableColumn<ReturnStatus, String> colStatusAsOnDate;
	@FXML
	private TableColumn<ReturnStatus, String> colRemarks;
	@FXML
	private TableColumn<ReturnStatus, String> colStatus;
	
	/**
	 * Holds one of selectLayer, gridLayer or detailLayer at a time: each handler that switches
	 * clears it before adding the next layer, and initVariable removes all three first, so nothing
	 * shows until the tab is chosen after login.
	 */
	@FXML
	private VBox vboxLayer;
	/**
	 * Shown instead of the grid for permissions other than TdsPac, so a record file can be chosen
	 * before any row exists.
	 */
	@FXML
	private HBox selectLayer;
	/**
	 * Shows the absolute path of the file picked by nsdlfile, the same path stored in
	 * FILE_PANLIST.
	 */
	@FXML
	private TextField nsdlFileName;
	@FXML
	private Button nsdlfile;
	@FXML
	private TextField nsdlQuater;
	@FXML
	private TextField nsdlFormNo;
	@FXML
	private TextField nsdlPRN;
	/**
	 * Filled by nsdlfile from field 17 of the last BH record; nsdlFetColumnList copies it into the
	 * single row built for file-based permissions.
	 */
	@FXML
	private TextField nsdlQuaterSelect;
	/**
	 * Filled from field 4 of the BH record and copied into that row's form number.
	 */
	@FXML
	private TextField nsdlFormNoSelect;
	/**
	 * Typed by the user; it becomes that row's token number and, through updateNsdl, the text of
	 * nsdlPRN.
	 */
	@FXML
	private TextField nsdlPRNSelect;
	@FXML
	private Button nsdlSelectSubmit;
	/**
	 * Form shown by updateNsdl and jrSubmit; its challan fields are filled by loadChallanDetails
	 * when a challan is picked.
	 */
	@FXML
	private HBox detailLayer;
	@FXML
	private TextField nsdlFinancialYear;
	/**
	 * Items come from nsdlChallanNoMC when clicked; a value change runs loadChallanDetails, which
	 * fills the BSR, amount, date and up to three deductee fields.
	 */
	@FXML
	private ComboBox<String> nsdlChallanSno;
	@FXML
	private TextField nsdlBSR;
	@FXML
	private TextField nsdlChallanDepositAmt;
	@FXML
	private TextField nsdlDateOfDeposit;
	/**
	 * jrSubmit sends only this first PAN to the portal; the second and third fields are filled but
	 * not read by the shown handlers.
	 */
	@FXML
	private TextField deducteePan1;
	@FXML
	private TextField deducteePan2;
	@FXML
	private TextField deducteePan3;
	@FXML
	private TextField deducteeAmount1;
	@FXML
	private TextField deducteeAmount2;
	@FXML
	private TextField deducteeAmount3;
	@FXML
	private Button nsdlBack;
	@FXML
	private Button nsdlSubmit;
	/**
	 * Shown by nsdlTabSelect for TdsPac, by nsdlSelectSubmit and by jrBack.
	 */
	@FXML
	private HBox gridLayer;
	/**
	 * Bound to NsdlList, which the other two NSDL tables share, so loading any of the three tabs
	 * refills the rows this table shows.
	 */
	@FXML
	private TableView<Nsdl> nsdlTable;
	@FXML
	private TableColumn<Nsdl, String> colNsdlQuarter;
	@FXML
	private TableColumn<Nsdl, String> colFormNumber;
	@FXML
	private TableColumn<Nsdl, String> colPrnTokenNumber;
	@FXML
	private TableColumn<Nsdl, String> colPrnTokenDate;
	/**
	 * Shows a Verify button from cellFactoryNsdl on every non-empty row, whatever SendRequest text
	 * the row holds, and the button opens updateNsdl.
	 */
	@FXML
	private TableColumn<Nsdl, String> colSendRequest;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedDate;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedNumber;
	
	/**
	 * Follows the same single-layer rule as vboxLayer, switched by justificationReportTab,
	 * updateNsdlj, jrBackj and jrSubmitj.
	 */
	@FXML
	private VBox vboxLayerj;
	@FXML
	private HBox detailLayerj;
	@FXML
	private TextField nsdlFinancialYearj;
	@FXML
	private TextField nsdlQuaterj;
	@FXML
	private TextField nsdlFormNoj;
	@FXML
	private TextField nsdlPRNj;
	/**
	 * Items come from nsdlChallanNoMCj on click; a value change runs loadChallanDetailsJ.
	 */
	@FXML
	private ComboBox<String> nsdlChallanSnoj;
	@FXML
	private TextField nsdlBSRj;
	@FXML
	private TextField nsdlChallanDepositAmtj;
	@FXML
	private TextField nsdlDateOfDepositj;
	/**
	 * jrSubmitj sends only this PAN to the portal.
	 */
	@FXML
	private TextField deducteePan1j;
	@FXML
	private TextField deducteePan2j;
	@FXML
	private TextField deducteePan3j;
	@FXML
	private TextField deducteeAmount1j;
	@FXML
	private TextField deducteeAmount2j;
	@FXML
	private TextField deducteeAmount3j;
	@FXML
	private Button nsdlBackj;
	@FXML
	private Button nsdlSubmitj;
	@FXML
	private HBox gridLayerj;
	/**
	 * Shares NsdlList with nsdlTable and nsdlTabled.
	 */
	@FXML
	private TableView<Nsdl> nsdlTablej;
	@FXML
	private TableColumn<Nsdl, String> colNsdlQuarterj;
	@FXML
	private TableColumn<Nsdl, String> colFormNumberj;
	@FXML
	private TableColumn<Nsdl, String> colPrnTokenNumberj;
	@FXML
	private TableColumn<Nsdl, String> colPrnTokenDatej;
	/**
	 * The button from cellFactoryNsdlj opens updateNsdlj for the clicked row.
	 */
	@FXML
	private TableColumn<Nsdl, String> colSendRequestj;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedDatej;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedNumberj;
	
	/**
	 * Follows the single-layer rule, switched by downloadFormTab, updateNsdld, jrBackd and
	 * jrSubmitd.
	 */
	@FXML
	private VBox vboxLayerd;
	@FXML
	private HBox detailLayerd;
	@FXML
	private TextField nsdlFinancialYeard;
	@FXML
	private TextField nsdlQuaterd;
	@FXML
	private TextField nsdlFormNod;
	@FXML
	private TextField nsdlPRNd;
	/**
	 * Items come from nsdlChallanNoMCd; a value change runs loadChallanDetailsD.
	 */
	@FXML
	private ComboBox<String> nsdlChallanSnod;
	@FXML
	private TextField nsdlBSRd;
	@FXML
	private TextField nsdlChallanDepositAmtd;
	@FXML
	private TextField nsdlDateOfDepositd;
	/**
	 * jrSubmitd sends only this PAN to the portal.
	 */
	@FXML
	private TextField deducteePan1d;
	@FXML
	private TextField deducteePan2d;
	@FXML
	private TextField deducteePan3d;
	@FXML
	private TextField deducteeAmount1d;
	@FXML
	private TextField deducteeAmount2d;
	@FXML
	private TextField deducteeAmount3d;
	@FXML
	private Button nsdlBackd;
	@FXML
	private Button nsdlSubmitd;
	@FXML
	private HBox gridLayerd;
	@FXML
	private TableView<Nsdl> nsdlTabled;
	@FXML
	private TableColumn<Nsdl, String> colNsdlQuarterd;
	@FXML
	private TableColumn<Nsdl, String> colFormNumberd;
	@FXML
	private TableColumn<Nsdl, String> colPrnTokenNumberd;
	@FXML
	private TableColumn<Nsdl, String> colPrnTokenDated;
	/**
	 * The button from cellFactoryNsdld opens updateNsdld for the clicked row.
	 */
	@FXML
	private TableColumn<Nsdl, String> colSendRequestd;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedDated;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedNumberd;

	/**
	 * Rows come from view, which reads the portal's request list; download writes them with the
	 * column titles shown here.
	 */
	@FXML
	private TableView<Download> downloadFileTable;
	@FXML
	private TableColumn<Download, String> colRequisitionDate;
	@FXML
	private TableColumn<Download, String> colRequisitionNo;
	@FXML
	private TableColumn<Download, String> coldFinancialYear;
	@FXML
	private TableColumn<Download, String> coldQuarter;
	@FXML
	private TableColumn<Download, String> coldFormType;
	@FXML
	private TableColumn<Download, String> colDownloadType;
	@FXML
	private TableColumn<Download, String> colDownloadStatus;
	@FXML
	private TableColumn<Download, String> coldRemarks;
	
	/**
	 * Result of jrSubmit: green success text only when the portal reports the PAN Active, red
	 * otherwise.
	 */
	@FXML
	private Label labels;
	/**
	 * Result of jrSubmitd, by the same rule.
	 */
	@FXML
	private Label labeld;
	/**
	 * Result of jrSubmitj, by the same rule.
	 */
	@FXML
	private Label labelj;

	/**
	 * Name of the second session cookie that replaceCookies carries over from the captcha session.
	 */
	private static final String RENDERMAP_TOKEN = "oam.Flash.RENDERMAP.TOKEN";
	/**
	 * Name of the session-id cookie carried over the same way; login needs both cookies present in
	 * the shared client after it loads the login page.
	 */
	private static final String JSESSIONID_TOKEN = "JSESSIONID";

	/**
	 * login compares the page title after submitting with this and the welcome title to choose
	 * between the portal's error text, success and a generic error.
	 */
	private static final String TRACES_TITLE_LOGIN_PAGE = "TRACES | Login";
	private static final String TRACES_TITLE_WELCOME_PAGE = "TRACES | Welcome Page";
	/**
	 * Read once, when the class is initialised, from the traces.url property; every session here
	 * starts by loading this page.
	 */
	private static final String TRACES_URL = SinglePropertyLoader.getInstance().getProperty("traces.url") + "/app/login.xhtml";
	/**
	 * Fetched through restTemplate with the cookies of the session that loaded TRACES_URL, so the
	 * image belongs to that session.
	 */
	private static final String CAPTCHA_URL = SinglePropertyLoader.getInstance().getProperty("traces.url") + "/app/srv/GetCaptchaImg";
	/**
	 * Each navigation compares its page title with one of these, ignoring case, and throws
	 * TracesException on a mismatch.
	 */
	private static final String TRACES_TITLE_PAN_PAGE = "TRACES | PAN Verification";
	private static final String TRACES_TITLE_197VC_PAGE = "TRACES | 197 Certificate Validation";
	private static final String TRACES_TITLE_STATUS_PAGE = "TRACES | Statement Filed Status";
	private static final String TRACES_TITLE_FILEDOWNLOAD_PAGE = "TRACES | File Download";

	/**
	 * Static and empty until initVariable sets it for DNF from field 2; export writes into the
	 * sixth sheet of this workbook in place.
	 */
	private static String EXCEL_FILE_PATH = "";
	/**
	 * Set for DNF from field 1 or by nsdlfile; readers split each line on '^' and treat field 1 as
	 * the record type, such as BH, CD or DD. Being static, a file chosen in one controller is seen
	 * by every other.
	 */
	private static String FILE_PANLIST = "";

	/**
	 * Built on the first initVariable call, with the proxy settings when a proxy host is
	 * configured; clearFields uses it too, so it must exist before refresh is pressed.
	 */
	private RestTemplate restTemplate;
	/**
	 * String form of the captcha session's cookies joined by ';'; replaceCookies splits it on ';'
	 * and '=' to recover the two values login needs.
	 */
	String cookies = "";

	/**
	 * Each list stays bound to its table; loaders clear and refill it instead of replacing it, so
	 * setItems always sees the same instance.
	 */
	private final ObservableList<PanVerfication> PanVerficationList = FXCollections.observableArrayList();
	private final ObservableList<ValidateCertificate> ValidateCertificateList = FXCollections.observableArrayList();
	private final ObservableList<ReturnStatus> ReturnStatusList = FXCollections.observableArrayList();
	/**
	 * One list shared by all three NSDL tables, so whichever tab loads last decides the rows all
	 * three show.
	 */
	private final ObservableList<Nsdl> NsdlList = FXCollections.observableArrayList();
	private final ObservableList<Download> DownloadFilelList = FXCollections.observableArrayList();

	/**
	 * Items for the financial-year combo; financialYear maps each to the portal's option index, so
	 * a year added here also needs a branch there, and an unmapped year selects index 0.
	 */
	List<String> listFinYear = Arrays.asList("2008-09", "2009-10", "2010-11", "2011-12", "2012-13", "2013-14",
			"2014-15", "2015-16", "2016-17", "2017-18", "2018-19", "2019-20", "2020-21", "2021-22");
	/**
	 * Quarter combo items, each mapped to an option index by quarter.
	 */
	List<String> listQuarter = Arrays.asList("Q1", "Q2", "Q3", "Q4");
	/**
	 * Form-type combo items, each mapped to an option index by formType.
	 */
	List<String> listFormType = Arrays.asList("24Q", "26Q", "27Q", "27EQ");

	/**
	 * Base for PanNumbers and for the credentials file, read once from the user.home system
	 * property.
	 */
	private static final String home = System.getProperty("user.home");
	/**
	 * Holds the per-TAN cache files TAN_PanVerification.txt and TAN_VcPanVerification.txt;
	 * createDirectory makes the directory and files before any reader opens them.
	 */
	private static final String directory = home + "/PanNumbers";
	/**
	 * Java properties file with tanNo, userId and password keys; its mere presence ticks
	 * remPassword at start.
	 */
	static String propertiesLic = home + "/rempassword.tdspaswd";

	/**
	 * The export handlers treat a non-null page as being logged in; being static, it outlives any
	 * single controller instance.
	 * Static, so every instance shares one session; the tab handlers do nothing while it is still
	 * null.
	 * Shared by all instances and null until a page is assigned; the verification methods navigate
	 * from it, so it must be set before they run.
	 * Every task navigates from this page and dereferences it, so it must be set before any task
	 * runs.
	 */
	static HtmlPage homePage = null;
	/**
	 * Shared HtmlUnit client that login configures and that owns homePage; the background tasks
	 * and single-row lookups all click through pages of this one client.
	 */
	static final WebClient webClient = new WebClient();
	/**
	 * Opened by initVariable against SQL Server for TdsPacSql and SALTDS and against SQLite for
	 * TdsPac; other permissions leave it null.
	 */
	Connection conn = null;
	/**
	 * Field 9 of the parameter string; lowerrate lookups prefix it to the deductee code to match
	 * the Cocd+DeducteeCode expression in their queries.
	 */
	static String companyCode = "";
	/**
	 * Field 10, set only for SALTDS, and the CompanyID filter of its employee query.
	 */
	static String companyId = "";
	/**
	 * Field 8 of the parameter string, compared ignoring case; it chooses the tabs, the data
	 * source and which cache file each path uses.
	 */
	String permission = "";
	String accessName = "";
	
	/**
	 * Field 6, a year such as 2021-22; used in queries and the NSDL detail fields and, widened to
	 * four digits, as the 197 form year.
	 */
	static String finYear = "";
	
	/**
	 * Written by each Task at the end of call and read on the FX thread by the success handlers to
	 * choose the completion message.
	 */
	static boolean lastTaskSucceeded = false;
	
	/**
	 * Field 11 of each CD record in the chosen file, collected by updateNsdl and offered by
	 * nsdlChallanNoMC for file-based permissions.
	 */
	List<String> listOfFinYear = new ArrayList<>();
	List<String> listOfFinYearj = new ArrayList<>();
	List<String> listOfFinYeard = new ArrayList<>();

	/**
	 * Builds the cells of colVcVerify. A cell object is reused for different rows as the table
	 * scrolls, so updateItem sets the handler each time and the handler reads its row through
	 * getIndex when clicked instead of capturing one item.
	 */
	Callback<TableColumn<ValidateCertificate, String>, TableCell<ValidateCertificate, String>> cellFactoryVc = new Callback<TableColumn<ValidateCertificate, String>, TableCell<ValidateCertificate, String>>() {
		@Override
		public TableCell<ValidateCertificate, String> call(
				final TableColumn<ValidateCertificate, String> param) {
			final TableCell<ValidateCertificate, String> cell = new TableCell<ValidateCertificate, String>() {
				final Button btnEdit = new Button("Verify");

				@Override
				public void updateItem(String check, boolean empty) {
					super.updateItem(check, empty);
					// An empty cell must drop its button, or a reused cell would keep showing
					// Verify below the last row.
					if (empty) {
						setGraphic(null);
						setText(null);
					} else {
						btnEdit.setOnAction(event -> {
							ValidateCertificate validatecertificate = getTableView().getItems().get(getIndex());
							updateValidateCertificate(validatecertificate);
						});
						setGraphic(btnEdit);
					}
				}
			};
			return cell;
		}
	};

	/**
	 * Same button cell for colSendRequest, opening updateNsdl.
	 */
	Callback<TableColumn<Nsdl, String>, TableCell<Nsdl, String>> cellFactoryNsdl = new Callback<TableColumn<Nsdl, String>, TableCell<Nsdl, String>>() {
		@Override
		public TableCell<Nsdl, String> call(final TableColumn<Nsdl, String> param) {
			final TableCell<Nsdl, String> cell = new TableCell<Nsdl, String>() {
				final Button btnEdit = new Button("Verify");

				@Override
				public void updateItem(String check, boolean empty) {
					super.updateItem(check, empty);
					if (empty) {
						setGraphic(null);
						setText(null);
					} else {
						btnEdit.setOnAction(event -> {
							Nsdl nsdl = getTableView().getItems().get(getIndex());
							updateNsdl(nsdl);
						});
						setGraphic(btnEdit);
					}
				}
			};
			return cell;
		}
	};

/**
 * Same button cell for colSendRequestd, opening updateNsdld.
 */
Callback<TableColumn<Nsdl, String>, TableCell<Nsdl, String>> cellFactoryNsdld = new Callback<TableColumn<Nsdl, String>, TableCell<Nsdl, String>>() {
		@Override
		public TableCell<Nsdl, String> call(final TableColumn<Nsdl, String> param) {
			final TableCell<Nsdl, String> cell = new TableCell<Nsdl, String>() {
				final Button btnEdit = new Button("Verify");

				@Override
				public void updateItem(String check, boolean empty) {
					super.updateItem(check, empty);
					if (empty) {
						setGraphic(null);
						setText(null);
					} else {
						btnEdit.setOnAction(event -> {
							Nsdl nsdl = getTableView().getItems().get(getIndex());
							updateNsdld(nsdl);
						});
						setGraphic(btnEdit);
					}
				}
			};
			return cell;
		}
	};

	/**
	 * Same button cell for colSendRequestj, opening updateNsdlj.
	 */
	Callback<TableColumn<Nsdl, String>, TableCell<Nsdl, String>> cellFactoryNsdlj = new Callback<TableColumn<Nsdl, String>, TableCell<Nsdl, String>>() {
		@Override
		public TableCell<Nsdl, String> call(final TableColumn<Nsdl, String> param) {
			final TableCell<Nsdl, String> cell = new TableCell<Nsdl, String>() {
				final Button btnEdit = new Button("Verify");

				@Override
				public void updateItem(String check, boolean empty) {
					super.updateItem(check, empty);
					if (empty) {
						setGraphic(null);
						setText(null);
					} else {
						btnEdit.setOnAction(event -> {
							Nsdl nsdl = getTableView().getItems().get(getIndex());
							updateNsdlj(nsdl);
						});
						setGraphic(btnEdit);
					}
				}
			};
			return cell;
		}
	};

	/**
	 * Same button cell for colVerify, running updatePanVerfication for the clicked row.
	 */
	Callback<TableColumn<PanVerfication, String>, TableCell<PanVerfication, String>> cellFactory = new Callback<TableColumn<PanVerfication, String>, TableCell<PanVerfication, String>>() {
		@Override
		public TableCell<PanVerfication, String> call(final TableColumn<PanVerfication, String> param) {
			final TableCell<PanVerfication, String> cell = new TableCell<PanVerfication, String>() {
				final Button btnEdit = new Button("Verify");

				@Override
				public void updateItem(String check, boolean empty) {
					super.updateItem(check, empty);
					if (empty) {
						setGraphic(null);
						setText(null);
					} else {
						btnEdit.setOnAction(event -> {
							PanVerfication panVerfication = getTableView().getItems().get(getIndex());
							updatePanVerfication(panVerfication);
						});
						setGraphic(btnEdit);
					}
				}
			};
			return cell;
		}
	};

	/**
	 * Runs the export only when homePage is set; checked exceptions from the DNF workbook step
	 * propagate to the caller, and the progress message is set only after export returns normally.
	 */
	@FXML
	void export(ActionEvent event) throws EncryptedDocumentException, InvalidFormatException, IOException {
		if (homePage != null) {
			error.setText("");
			export();
			// exportToPan catches its own failures, so this message can appear without a new file
			// in Downloads.
			progressTab.setText("Pls check download folder");
		}else {
			error.setText("Please login to continue");
		}
	}

	/**
	 * Same login gate as export, for the 197 certificate list; exportvc prints its own failures,
	 * so the message always follows.
	 */
	@FXML
	void exportVc(ActionEvent event) {
		if (homePage != null) {
			exportvc();
			progressTab.setText("Pls check download folder");
		}else {
			error.setText("Please login to continue");
		}
	}

	/**
	 * Writes ValidateCertificateList as one sheet named 197 VC in a new xlsx under Downloads: a
	 * header row, then one row per certificate in list order.
	 */
	private void exportvc() {
		try {
			// HH is the 0-23 hour; the name is only digits, ending in hour, minute and second, so
			// 3:07:09 in the afternoon ends it in 150709.
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// The timestamp is only unique to the second, so two exports within one second target
			// the same path and the later one replaces the earlier file.
			String excelFilePath = System.getProperty("user.home") + "/Downloads/" + fileName + ".xlsx";
			// Twenty comma-separated names; writeHeaderLine shows them uppercased, and
			// writeDataLines uses only their count, filling column j from a fixed getter, so the
			// order here must follow those branches.
			String header = "SNo,deducteeCode,deducteeName,certificateNo,pan,verify,fy,reason,tracesCertificateNumber,tracesDeducteeName,validFrom,cancelDate,validUpto,section,TDSRate,certificateLimit,tracesAmountConsumed,amountConsumed,balanceAmount,verified";
			XSSFWorkbook workbook = new XSSFWorkbook();
			XSSFSheet sheet = workbook.createSheet("197 VC");
			XSSFCellStyle cellStyle = workbook.createCellStyle();
			writeHeaderLine(sheet, cellStyle, header);
			writeDataLines(ValidateCertificateList, workbook, sheet, header);
			FileOutputStream outputStream = new FileOutputStream(excelFilePath);
			workbook.write(outputStream);
			workbook.close();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes row 0 with one cell per comma-separated name, turning underscores into spaces and
	 * uppercasing, so deducteeCode becomes DEDUCTEECODE; every cell gets the same style object.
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
	 * Writes one row per certificate from row 1 down. The header serves only for its count after
	 * whitespace is removed; column j takes the getter of branch j, so a name beyond index 19 gets
	 * a blank cell.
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

	/**
	 * Starts the bulk 197 lookup for every row of the certificate list.
	 */
	@FXML
	void bulkVerfication(ActionEvent event) {
		bulkVerfication();
	}

	/**
	 * Starts ExtenderTaskVc on a new plain thread. Registering onSucceeded after start still takes
	 * effect, because the success event is delivered on the FX thread, which is busy running this
	 * method until it returns.
	 */
	private void bulkVerfication() {
		progressTab.setText("Deduction Certificate in progress");
		ExtenderTaskVc task = new ExtenderTaskVc();

		new Thread(task).start();
		// finishVcPanLoad reloads the list from the cache file and picks its message from
		// lastTaskSucceeded; the task's work catches its own exceptions and returns false, so call
		// normally completes and this handler runs.
		task.setOnSucceeded(e -> finishVcPanLoad(e));
	}

	@FXML
	void displayVc(ActionEvent event) {

	}

	@FXML
	void validateVc(ActionEvent event) {

		validateVc();
	}

	/**
	 * Replaces every row with a copy numbered from 1 whose Reason comes from vcReason; all other
	 * fields carry over, so only numbering and reasons change, and a row whose check throws gets a
	 * null reason.
	 */
	void validateVc() {

		List<ValidateCertificate> listValidateCertificate = new ArrayList<ValidateCertificate>();
		int i = 1;
		for (ValidateCertificate certificate : ValidateCertificateList) {
			// setvaluetointerface
			ValidateCertificate validatecertificate = new ValidateCertificate();
			validatecertificate.setSerialNo(String.valueOf(i++));
			validatecertificate.setDeducteeCode(certificate.getDeducteeCode());
			validatecertificate.setDeducteeName(certificate.getDeducteeName());
			validatecertificate.setCertificateNo(certificate.getCertificateNo());
			validatecertificate.setPan(certificate.getPan());
			validatecertificate.setVerify(certificate.getVerify());
			validatecertificate.setfY(certificate.getfY());
			validatecertificate.setReason(vcReason(certificate));
			validatecertificate.setTracesCertificateNumber(certificate.getTracesCertificateNumber());
			validatecertificate.setTracesDeducteeName(certificate.getTracesDeducteeName());
			validatecertificate.setValidFrom(certificate.getValidFrom());
			validatecertificate.setCancelDate(certificate.getCancelDate());
			validatecertificate.setValidUpto(certificate.getValidUpto());
			validatecertificate.setSection(certificate.getSection());
			validatecertificate.setTDSRate(certificate.getTDSRate());
			validatecertificate.setCertificateLimit(certificate.getCertificateLimit());
			validatecertificate.setTracesAmountConsumed(certificate.getTracesAmountConsumed());
			validatecertificate.setAmountConsumed(certificate.getAmountConsumed());
			validatecertificate.setBalanceAmount(certificate.getBalanceAmount());
			validatecertificate.setVerified(certificate.getVerified());
			listValidateCertificate.add(validatecertificate);
		}
		// Clearing and refilling the bound list, then setting it again, makes the table show the
		// new copies.
		ValidateCertificateList.clear();
		ValidateCertificateList.addAll(listValidateCertificate);
		vcTable.setItems(ValidateCertificateList);

	}

	/**
	 * Builds a list of differences between the portal's certificate data on the row and the local
	 * lowerrate record. Appended messages join with ", ", as in "Period From mismatch, Tds rate
	 * mismatch", while the not-found and date-range checks assign, replacing any earlier text.
	 * Exceptions are printed and give null.
	 */
	@SuppressWarnings({ "null", "unused" })
	private String vcReason(ValidateCertificate certificate) {
		try {
			String strValidationMsg = "";
			String sql = "";
			double amount = 0.0;

			{
				if (certificate.getCertificateNo() == null
						|| !certificate.getTracesCertificateNumber().equals(certificate.getCertificateNo())) {

					strValidationMsg = strValidationMsg == "" ? "Certificate mismatch"
							: strValidationMsg + ", Certificate mismatch";
				}
				// When the local number is missing, this replaces the mismatch text, and the next
				// check may replace it again.
				if (certificate.getCertificateNo() == null) {

					strValidationMsg = "Certificate not found in TdsPac";
				}
				// A missing local number together with an empty portal number replaces the text
				// with the Traces not-found message.
				if (certificate.getCertificateNo() == null
						&& certificate.getTracesCertificateNumber().equals("")) {

					strValidationMsg = "Certificate not found in Traces";
				}
				// Only certificates whose numbers agree, ignoring case, reach the lowerrate
				// comparisons below.
				if ((certificate.getCertificateNo())
						.equalsIgnoreCase(certificate.getTracesCertificateNumber())) {
					if (certificate.getPan() != null) {
						// The first parameter is companyCode followed by the deductee code, to match the
						// concatenated Cocd +DeducteeCode expression in the query.
						sql = "select * from lowerrate where Cocd +DeducteeCode =? and AOCert =?";
						PreparedStatement psRate = conn.prepareStatement(sql);
						psRate.setString(1, companyCode + certificate.getDeducteeCode());
						psRate.setString(2, certificate.getTracesCertificateNumber());
						ResultSet rs = psRate.executeQuery();
						// Only the first lowerrate row for this company, deductee and certificate
						// is compared.
						if (rs.next()) {
							// Dates compare as text ignoring case, so the same day written in two
							// formats counts as a mismatch.
							if ((certificate.getValidFrom())
									.equalsIgnoreCase(rs.getString("FromDate")) == false) {

								strValidationMsg = strValidationMsg == "" ? "Period From mismatch"
										: strValidationMsg + ", Period From mismatch";
							}

							if ((certificate.getValidUpto())
									.equalsIgnoreCase(rs.getString("Todate")) == false) {

								strValidationMsg = strValidationMsg == "" ? "Period To mismatch"
										: strValidationMsg + ", Period To mismatch";
							}
							if ((certificate.getSection()).equalsIgnoreCase(rs.getString("TDSCode")) == false) {

								strValidationMsg = strValidationMsg == "" ? "Section mismatch"
										: strValidationMsg + ", Section mismatch";
							}
							// The rate compares as exact text, so 2 against 2.00 counts as a
							// mismatch.
							if (!certificate.getTDSRate().equals(rs.getString("TDS"))) {

								strValidationMsg = strValidationMsg == "" ? "Tds rate mismatch"
										: strValidationMsg + ", Tds rate mismatch";
							}
							if ((certificate.getCertificateLimit())
									.equalsIgnoreCase((rs.getString("ThresholdLmt")))) {
								if (certificate.getBalanceAmount() != rs.getString("ThresholdLmt")) {
									strValidationMsg = strValidationMsg == "" ? "Thresholdlimit mismatch"
											: strValidationMsg + ", Thresholdlimit mismatch";
								}
							} else if ((certificate.getBalanceAmount())
									.equalsIgnoreCase((rs.getString("ThresholdLmt")))) {
								strValidationMsg = strValidationMsg == "" ? "Thresholdlimit mismatch"
										: strValidationMsg + ", Thresholdlimit mismatch";
							}
						}

					}
					if ((certificate.getCertificateNo())
							.equalsIgnoreCase(certificate.getTracesCertificateNumber())) {
						// Looks for a row whose section and certificate also match and that meets
						// the query's two date conditions; when none comes back, the message is
						// replaced with the date-range text.
						sql = "select * from lowerrate where Cocd +DeducteeCode =? and TDSCode =? and AOCert =?"
								+ " and ? >= FromDate and ToDate <= ?";
						PreparedStatement psRange = conn.prepareStatement(sql);
						psRange.setString(1, companyCode + certificate.getDeducteeCode());
						psRange.setString(2, certificate.getSection());
						psRange.setString(3, certificate.getTracesCertificateNumber());
						psRange.setString(4, certificate.getValidFrom());
						psRange.setString(5, certificate.getValidUpto());
						ResultSet rsLw = psRange.executeQuery();
						if (!rsLw.next()) {
							strValidationMsg = certificate.getPan() == ""
									? "Certificate not in Valid date range"
									: certificate.getPan() + ",Certificate not in Valid date range";
						}

						if (certificate.getPan() != null) {

							// Sums PaymentAmt of transactions with ReasonLN 'A' for the deductee,
							// period, certificate, section and PAN.
							sql = "select sum(t.PaymentAmt) as ActualConsume from DeducteeMaster d inner join Transactions t on d.Cocd+d.DeducteeCode = t.Cocd +t.DeducteeCode inner join LowerRate l on t.Cocd+t.DeducteeCode = l.Cocd +l.DeducteeCode "
									+ " where  t.Cocd +t.DeducteeCode =?" + " and t.DateDeducted between ?"
									+ " and ?" + " and l.AOCert =?" + " and t.TDSCode =?" + " and d.PAN =?"
									+ " and t.ReasonLN='A'";
							PreparedStatement psSum = conn.prepareStatement(sql);
							psSum.setString(1, companyCode + certificate.getDeducteeCode());
							psSum.setString(2, certificate.getValidFrom());
							psSum.setString(3, certificate.getValidUpto());
							psSum.setString(4, certificate.getTracesCertificateNumber());
							psSum.setString(5, certificate.getSection());
							psSum.setString(6, certificate.getPan());
							ResultSet rsSum = psSum.executeQuery();
							rsSum.next();

							// SUM over no rows yields SQL NULL, taken here as zero.
							if (rsSum.getString("ActualConsume") == null) {
								amount = 0.0000;
							} else {

								amount = Double.parseDouble(rsSum.getString("ActualConsume"));
							}

						}

						amount = 0 - amount;

					}
					if (certificate.getDeducteeCode() == "") {

						strValidationMsg = "Certificate Match";
					}
				}
			}

			return strValidationMsg;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// --------------------------------------------------------Login---------------------------------------------------
	@FXML
	void login(ActionEvent event) throws IOException {
		// The && chain stops at the first empty field, so only that one is reported; with user id
		// and password both empty the prompt is Please Enter User Id.
		if (emptyValidation("Tan Number", tanNumber.getText().isEmpty(), loginError)
				&& emptyValidation("User Id", userId.getText().isEmpty(), loginError)
				&& emptyValidation("Password", password.getText().isEmpty(), loginError)
				&& emptyValidation("Capcha", capcha.getText().isEmpty(), loginError)) {
			// Clears any earlier prompt before login sets its own result.
			loginError.setText("");
			login();
		}
	}

	@FXML
	void refresh(ActionEvent event) {
		// Starts a new portal session and captcha; the user then types the new captcha before
		// logging in.
		clearFields();
	}

	/**
	 * Reads the proxy properties on every call and sets a proxy only when the host is non-blank
	 * and the port is present and not zero; credentials are added only with a non-blank user. A
	 * non-numeric port throws NumberFormatException to the caller.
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
			if (StringUtils.isNotBlank(proxyUser)) {
				DefaultCredentialsProvider credentialsProvider = new DefaultCredentialsProvider();
				credentialsProvider.addCredentials(proxyUser, proxyPass);
				webClient.setCredentialsProvider(credentialsProvider);
			}
		}
		// Certificate checks stay on for this client.
		webClient.getOptions().setUseInsecureSSL(false);
	}

	/**
	 * Loads the login page on a short-lived client to get fresh cookies, fetches the captcha with
	 * them through restTemplate, shows it, and refills user id and password when the credentials
	 * file exists. The cookies string keeps that session for login after the client closes at the
	 * end of the try.
	 */
	private void clearFields() {
		try (WebClient webClient = new WebClient()) {
			setProxySettingsToWebClient(webClient);
			webClient.getOptions().setCssEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);
			webClient.getPage(TRACES_URL);
			Set<Cookie> cookiesList = webClient.getCookieManager().getCookies();
			// Overwrites cookies, so login always uses the session of the captcha shown last.
			cookies = StringUtils.join(cookiesList, ';');
			HttpHeaders headers = new HttpHeaders();
			headers.set(HttpHeaders.COOKIE, StringUtils.join(cookies, ';'));
			HttpEntity entity = new HttpEntity("body", headers);
			ResponseEntity<byte[]> capcha = restTemplate.exchange(CAPTCHA_URL,
					HttpMethod.GET, entity, byte[].class);
			// The response body holds the image bytes; decoding happens in the Image constructor.
			capchaImage.setImage(new Image(new ByteArrayInputStream(capcha.getBody())));
			File file = new File(propertiesLic);
			// Unlike initVariable, a missing credentials file here simply skips the refill.
			if (file.exists()) {
				Properties properties = new Properties();
				FileInputStream inputStream = new FileInputStream(file);
				properties.load(inputStream);
				userId.setText(properties.getProperty("userId"));
				password.setText(properties.getProperty("password"));

			}
		} catch (Exception e) {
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
		statementHbox.setVisible(true);
		stmtstatus(false);
	}

    // status true: search all filed statements; false: search by the selected year, quarter and form type
    private void stmtstatus(boolean status) {
        try {
            if (status) {
                System.out.println(homePage.getTitleText());
                // The status link is reachable only after hovering the second item of the portal
                // menu, so it is searched for on the page mouseOver returns.
                HtmlListItem menuAnchor = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");
                HtmlPage menuPage = (HtmlPage) menuAnchor.mouseOver();
                HtmlAnchor pagestmtstatus = menuPage.getFirstByXPath("//a[@href='/app/ded/stmtstatus.xhtml']");
                HtmlPage cstmtstatusPage = pagestmtstatus.click();
                System.out.println(cstmtstatusPage.getTitleText());
                if (!cstmtstatusPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_STATUS_PAGE)) {
                    throw new TracesException("197 verification page did not loaded properly");
                }

                // search4 is the radio for all filed statements; clicking it returns the page that
                // holds the results table.
                HtmlRadioButtonInput search = (HtmlRadioButtonInput) cstmtstatusPage.getElementById("search4");
                System.out.println(cstmtstatusPage.asXml());
                cstmtstatusPage = search.click();
                // A fixed ten-second pause on the calling thread before the results table is read;
                // from the lastMonths listener that thread is the FX thread.
                Thread.sleep(10000);
                HtmlTable table = cstmtstatusPage.getHtmlElementById("stmtFiledStatusTab");
                List<ReturnStatus> returnStatusList = new ArrayList<>();
                int i;
                int in = 0;
                // Row 0 is the header and is skipped by the in counter; each later row maps cells
                // 0 to 8 by position, with 6 as status and 7 as status-as-on date, and ignores any
                // further cells.
                for (HtmlTableRow row : table.getRows()) {
                    System.out.println(in);
                    if (in >= 1) {
                        ReturnStatus returnstatus = new ReturnStatus();
                        i = 0;
                        for (HtmlTableCell cell : row.getCells()) {
                            if (i == 0) {
                                returnstatus.setTokenNumber(cell.getTextContent());
                            } else if (i == 1) {
                                returnstatus.setStatementType(cell.getTextContent());
                            } else if (i == 2) {
                                returnstatus.setFinancialYear(cell.getTextContent());
                            } else if (i == 3) {
                                returnstatus.setQuarter(cell.getTextContent());
                            } else if (i == 4) {
                                returnstatus.setFormType(cell.getTextContent());
                            } else if (i == 5) {
                                returnstatus.setDateofFiling(cell.getTextContent());
                            } else if (i == 6) {
                                returnstatus.setStatus(cell.getTextContent());
                            } else if (i == 7) {
                                returnstatus.setStatusAsOnDate(cell.getTextContent());
                            } else if (i == 8) {
                                returnstatus.setRemarks(cell.getTextContent());
                            }
                            i++;
                        }

                        returnStatusList.add(returnstatus);
                    }
                    in++;
                }
                // Clear and refill keeps the bound instance.
                ReturnStatusList.clear();
                ReturnStatusList.addAll(returnStatusList);
                stmtstatusTable.setItems(ReturnStatusList);

            } else {
                HtmlListItem menuAnchor = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");
                HtmlPage menuPage = (HtmlPage) menuAnchor.mouseOver();
                HtmlAnchor pagestmtstatus = menuPage.getFirstByXPath("//a[@href='/app/ded/stmtstatus.xhtml']");
                HtmlPage cstmtstatusPage = pagestmtstatus.click();
                System.out.println(cstmtstatusPage.getTitleText());
                if (!cstmtstatusPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_STATUS_PAGE)) {
                    throw new TracesException("197 verification page did not loaded properly");
                }
                HtmlSelect finYear = (HtmlSelect) cstmtstatusPage.getElementById("financialYear");
                // The combo text becomes an option index through financialYear: 2019-20 gives 13,
                // while Select or any unmapped year gives 0, the first option.
                finYear.setSelectedIndex(financialYear(financialYear.getSelectionModel().getSelectedItem()));
                HtmlSelect quarter = (HtmlSelect) cstmtstatusPage.getElementById("quarter");
                // Q3 gives 3; Select gives 0.
                quarter.setSelectedIndex(quarter(quater.getSelectionModel().getSelectedItem()));
                HtmlSelect formType = (HtmlSelect) cstmtstatusPage.getElementById("formType");
                // 27Q gives 3; Select gives 0.
                formType.setSelectedIndex(formType(type.getSelectionModel().getSelectedItem()));
                HtmlButtonInput goButton = (HtmlButtonInput) cstmtstatusPage.getElementById("clickGo");
                HtmlPage stmtstatusResult = goButton.click();
                // Reads the results table from the page the Go button returned; the same
                // nine-column mapping follows.
                HtmlTable table = stmtstatusResult.getHtmlElementById("stmtFiledStatusTab");
                List<ReturnStatus> returnStatusList = new ArrayList<>();
                int i;
                int in = 0;
                for (HtmlTableRow row : table.getRows()) {
                    System.out.println(in);
                    if (in >= 1) {
                        ReturnStatus returnstatus = new ReturnStatus();
                        i = 0;
                        for (HtmlTableCell cell : row.getCells()) {
                            if (i == 0) {
                                returnstatus.setTokenNumber(cell.getTextContent());
                            } else if (i == 1) {
                                returnstatus.setStatementType(cell.getTextContent());
                            } else if (i == 2) {
                                returnstatus.setFinancialYear(cell.getTextContent());
                            } else if (i == 3) {
                                returnstatus.setQuarter(cell.getTextContent());
                            } else if (i == 4) {
                                returnstatus.setFormType(cell.getTextContent());
                            } else if (i == 5) {
                                returnstatus.setDateofFiling(cell.getTextContent());
                            } else if (i == 6) {
                                returnstatus.setStatus(cell.getTextContent());
                            } else if (i == 7) {
                                returnstatus.setStatusAsOnDate(cell.getTextContent());
                            } else if (i == 8) {
                                returnstatus.setRemarks(cell.getTextContent());
                            }
                            i++;
                        }
                        returnStatusList.add(returnstatus);
                    }
                    in++;
                }
                ReturnStatusList.clear();
                ReturnStatusList.addAll(returnStatusList);
                stmtstatusTable.setItems(ReturnStatusList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @FXML
    void update(ActionEvent event) {
    }

    @FXML
    void updateVC(ActionEvent event) {
        updateVC();
    }

    /**
     * Writes each certificate row back to LowerRate: a known deductee code updates its records, an
     * unknown one gets a new record, and both mark Verified 'Y'.
     */
    private void updateVC() {
        try {
            String sql = "";
            for (ValidateCertificate validateCertificate : ValidateCertificateList) {
                PreparedStatement stmt;
                // saveOrUpdate matches on the deductee code alone.
                if (saveOrUpdate(validateCertificate.getDeducteeCode())) {
                    // Matches on DeducteeCode alone, so every row carrying that code is updated.
                    sql = "update LowerRate with(Updlock) Set AOCert = ?, FromDate = ?,ToDate= ?, TDS = ?, ThresholdLmt =?, Verified ='Y' Where DeducteeCode = ?";
                    stmt = conn.prepareStatement(sql);
                    stmt.setString(1, validateCertificate.getTracesCertificateNumber());
                    stmt.setString(2, validateCertificate.getValidFrom());
                    stmt.setString(3, validateCertificate.getValidUpto());
                    stmt.setString(4, validateCertificate.getTDSRate());
                    stmt.setString(5, validateCertificate.getCertificateLimit());
                    stmt.setString(6, validateCertificate.getDeducteeCode());

                } else {
                    // New records take fixed defaults: zero surcharge, cess and net rate, RoundOff
                    // 2.00, form 'Form 15AA', ReasonLN 'A', RecdOn equal to the valid-from date,
                    // SysDate from GetDate() and Verified 'Y'. ReasonLN 'A' is the value
                    // vcFetColumnList filters on, so inserted rows appear on reload.
                    sql = "insert into LowerRate (Cocd,DeducteeCode,TDSCode,FromDate,ToDate,TDS,Surcharge,EduCess,NetRate,RoundOff,FormNo,ReasonLN,RecdOn,SubmittedOn,SysDate,UserId,Notes,AOCert,LowDeduction,ThresholdLmt,Verified) Values(?,?,?,?,?,?,0,0,0,2.00,'Form 15AA','A',?,null,GetDate(),'','',?,0,?,'Y')";
                    stmt = conn.prepareStatement(sql);
                    stmt.setString(1, companyCode);
                    stmt.setString(2, validateCertificate.getDeducteeCode());
                    stmt.setString(3, validateCertificate.getSection());
                    stmt.setString(4, validateCertificate.getValidFrom());
                    stmt.setString(5, validateCertificate.getValidUpto());
                    stmt.setString(6, validateCertificate.getTDSRate());
                    stmt.setString(7, validateCertificate.getValidFrom());
                    stmt.setString(8, validateCertificate.getTracesCertificateNumber());
                    stmt.setString(9, validateCertificate.getCertificateLimit());
                }
                // Each statement runs on its own; an exception stops the remaining rows while
                // earlier ones stay written under JDBC's default auto-commit.
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when lowerrate holds any row with this deductee code, whatever its company; a code D01
     * stored under one company counts as existing for every other.
     */
    private boolean saveOrUpdate(String deducteeCode) throws SQLException {
        String sql = "select * from lowerrate where DeducteeCode =? ";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setString(1, deducteeCode);
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
            return true;
        } else {
            return false;
        }
    }

    @FXML
    void verify(ActionEvent event) {
        verify();
    }

    /**
     * Reloads the PAN list each time the tab is selected, but only after login has set homePage.
     */
    @FXML
    void panVerifyTabSelect(Event event) {
        if (homePage != null) {
            loadPanDetails(permission);
        }
    }

    /**
     * Reloads the 197 list on tab selection, with the same homePage gate.
     */
    @FXML
    void vc197TabSelect(Event event) {
        if (homePage != null) {
            loadVcPanDetails(permission);
        }
    }

    @FXML
    void returnStatusTabSelect(Event event) {
    }

    /**
     * TdsPac rows come from its database, so the grid shows at once; other permissions first show
     * selectLayer to pick a record file, and the grid's single row depends on that choice.
     */
    @FXML
    void nsdlTabSelect(Event event) {
        if (homePage != null) {
            if (permission.equalsIgnoreCase("TdsPac")) {
                vboxLayer.getChildren().clear();
                vboxLayer.getChildren().add(gridLayer);
            } else {
                vboxLayer.getChildren().clear();
                vboxLayer.getChildren().add(selectLayer);
            }
            loadNsdlDetails(permission);
        }
    }

    /**
     * Fills NsdlList, which nsdlTablej and nsdlTabled also show.
     */
    private void loadNsdlDetails(String permission) {
        NsdlList.clear();
        NsdlList.addAll(nsdlFetColumnList(permission));
        nsdlTable.setItems(NsdlList);
    }
    /**
     * Same load for the justification-report table, refilling the shared list.
     */
    private void loadNsdlDetailsj(String permission) {
        NsdlList.clear();
        NsdlList.addAll(nsdlFetColumnList(permission));
        nsdlTablej.setItems(NsdlList);
    }
        /**
         * Same load for the download-form table, refilling the shared list.
         */
        private void loadNsdlDetailsd(String permission) {
        NsdlList.clear();
        NsdlList.addAll(nsdlFetColumnList(permission));
        nsdlTabled.setItems(NsdlList);
    }

    /**
     * For TdsPac, one row per eTdsTotals record, with SendRequest marked only when RRRNo has
     * exactly 15 characters; otherwise a single row from the selector fields once a file is
     * chosen, and none before.
     */
    private List<Nsdl> nsdlFetColumnList(String permission) {
        try {
            List<Nsdl> nsdlList = new ArrayList<>();
            if (permission.equalsIgnoreCase("TdsPac")) {
                // length() is the SQLite string-length function, matching the connection TdsPac
                // opens.
                String sql = "Select Quarter,FormNo as 'FormNumber',RRRNo as 'PRNTokenNumber',RRRDate as 'PRNTokenDate', case when length(RRRNo)=15 then '<<Click Here>>' else '-' end  as SendRequest,'' as 'LastRequestedDate','' as 'LastRequestedNumber' from eTdsTotals";
                ResultSet rs = conn.createStatement().executeQuery(sql);
                while (rs.next()) {
                    Nsdl nsdl = new Nsdl();
                    nsdl.setQuarter(rs.getString("Quarter"));
                    nsdl.setFormNumber(rs.getString("FormNumber"));
                    nsdl.setPrnTokenNumber(rs.getString("PRNTokenNumber"));
                    nsdl.setPrnTokenDate(rs.getString("PRNTokenDate"));
                    nsdl.setSendRequest(rs.getString("SendRequest"));
                    nsdl.setLastRequestedDate(rs.getString("LastRequestedDate"));
                    nsdl.setLastRequestedNumber(rs.getString("LastRequestedNumber"));
                    nsdlList.add(nsdl);
                }
            } else {
                if (!FILE_PANLIST.isEmpty()) {
                    Nsdl nsdl = new Nsdl();
                    nsdl.setQuarter(nsdlQuaterSelect.getText());
                    nsdl.setFormNumber(nsdlFormNoSelect.getText());
                    nsdl.setPrnTokenNumber(nsdlPRNSelect.getText());
                    nsdl.setPrnTokenDate("");
                    nsdl.setSendRequest("");
                    nsdl.setLastRequestedDate("");
                    nsdl.setLastRequestedNumber("");
                    nsdlList.add(nsdl);
                }
            }
            return nsdlList;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers receive an empty list when the query fails.
            return new ArrayList<>();
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Images are loaded from the classpath under /traces.
        tdslogo.setImage(new Image(getClass().getResourceAsStream("/traces/tdslogo.png")));
        fastlogo.setImage(new Image(getClass().getResourceAsStream("/traces/fastfactslogo.png")));

        colSNo.setCellValueFactory(new PropertyValueFactory<>("serialNo"));
        colLineNo.setCellValueFactory(new PropertyValueFactory<>("lineNo"));
        colName.setCellValueFactory(new PropertyValueFactory<>("name"));
        colFormNo.setCellValueFactory(new PropertyValueFactory<>("formNo"));
        colPanNo.setCellValueFactory(new PropertyValueFactory<>("panNo"));
        colVerify.setCellValueFactory(new PropertyValueFactory<>("verify"));
        colTracesName.setCellValueFactory(new PropertyValueFactory<>("tracesName"));
        colPanStatus.setCellValueFactory(new PropertyValueFactory<>("panStatus"));
        colFinYear.setCellValueFactory(new PropertyValueFactory<>("finYear"));
        // Replaces text cells with Verify buttons; the value factory above still supplies each
        // cell's item.
        colVerify.setCellFactory(cellFactory);

        colVcSNo.setCellValueFactory(new PropertyValueFactory<>("serialNo"));
        colDeducteeCode.setCellValueFactory(new PropertyValueFactory<>("deducteeCode"));
        colDeducteeName.setCellValueFactory(new PropertyValueFactory<>("deducteeName"));
        colCertificateNo.setCellValueFactory(new PropertyValueFactory<>("certificateNo"));
        colPAN.setCellValueFactory(new PropertyValueFactory<>("pan"));
        colVcVerify.setCellValueFactory(new PropertyValueFactory<>("verify"));
        colFY.setCellValueFactory(new PropertyValueFactory<>("fy"));
        colReason.setCellValueFactory(new PropertyValueFactory<>("reason"));
        colTracesCertificateNumber.setCellValueFactory(new PropertyValueFactory<>("tracesCertificateNumber"));
        colTracesDeducteeName.setCellValueFactory(new PropertyValueFactory<>("tracesDeducteeName"));
        colValidFrom.setCellValueFactory(new PropertyValueFactory<>("validFrom"));
        colCancelDate.setCellValueFactory(new PropertyValueFactory<>("cancelDate"));
        colValidUpto.setCellValueFactory(new PropertyValueFactory<>("validUpto"));
        colSection.setCellValueFactory(new PropertyValueFactory<>("section"));
        colTDSRate.setCellValueFactory(new PropertyValueFactory<>("TDSRate"));
        colCertificateLimit.setCellValueFactory(new PropertyValueFactory<>("certificateLimit"));
        colTracesAmountConsumed.setCellValueFactory(new PropertyValueFactory<>("tracesAmountConsumed"));
        colAmountConsumed.setCellValueFactory(new PropertyValueFactory<>("amountConsumed"));
        colBalanceAmount.setCellValueFactory(new PropertyValueFactory<>("balanceAmount"));
        colVerified.setCellValueFactory(new PropertyValueFactory<>("verified"));
        colVcVerify.setCellFactory(cellFactoryVc);

        colTokenNumber.setCellValueFactory(new PropertyValueFactory<>("tokenNumber"));
        colStatementType.setCellValueFactory(new PropertyValueFactory<>("statementType"));
        colFinancialYear.setCellValueFactory(new PropertyValueFactory<>("financialYear"));
        colQuarter.setCellValueFactory(new PropertyValueFactory<>("quarter"));
        colFormType.setCellValueFactory(new PropertyValueFactory<>("formType"));
        colDateofFiling.setCellValueFactory(new PropertyValueFactory<>("dateofFiling"));
        colStatus.setCellValueFactory(new PropertyValueFactory<>("status"));
        colStatusAsOnDate.setCellValueFactory(new PropertyValueFactory<>("statusAsOnDate"));
        colRemarks.setCellValueFactory(new PropertyValueFactory<>("remarks"));

        colNsdlQuarter.setCellValueFactory(new PropertyValueFactory<>("quarter"));
        colFormNumber.setCellValueFactory(new PropertyValueFactory<>("formNumber"));
        colPrnTokenNumber.setCellValueFactory(new PropertyValueFactory<>("prnTokenNumber"));
        colPrnTokenDate.setCellValueFactory(new PropertyValueFactory<>("prnTokenDate"));
        colSendRequest.setCellValueFactory(new PropertyValueFactory<>("sendRequest"));
        colLastRequestedDate.setCellValueFactory(new PropertyValueFactory<>("lastRequestedDate"));
        colLastRequestedNumber.setCellValueFactory(new PropertyValueFactory<>("lastRequestedNumber"));
        colSendRequest.setCellFactory(cellFactoryNsdl);

        colNsdlQuarterj.setCellValueFactory(new PropertyValueFactory<>("quarter"));
        colFormNumberj.setCellValueFactory(new PropertyValueFactory<>("formNumber"));
        colPrnTokenNumberj.setCellValueFactory(new PropertyValueFactory<>("prnTokenNumber"));
        colPrnTokenDatej.setCellValueFactory(new PropertyValueFactory<>("prnTokenDate"));
        colSendRequestj.setCellValueFactory(new PropertyValueFactory<>("sendRequest"));
        colLastRequestedDatej.setCellValueFactory(new PropertyValueFactory<>("lastRequestedDate"));
        colLastRequestedNumberj.setCellValueFactory(new PropertyValueFactory<>("lastRequestedNumber"));
        colSendRequestj.setCellFactory(cellFactoryNsdlj);

        colNsdlQuarterd.setCellValueFactory(new PropertyValueFactory<>("quarter"));
        colFormNumberd.setCellValueFactory(new PropertyValueFactory<>("formNumber"));
        colPrnTokenNumberd.setCellValueFactory(new PropertyValueFactory<>("prnTokenNumber"));
        colPrnTokenDated.setCellValueFactory(new PropertyValueFactory<>("prnTokenDate"));
        colSendRequestd.setCellValueFactory(new PropertyValueFactory<>("sendRequest"));
        colLastRequestedDated.setCellValueFactory(new PropertyValueFactory<>("lastRequestedDate"));
        colLastRequestedNumberd.setCellValueFactory(new PropertyValueFactory<>("lastRequestedNumber"));
        colSendRequestd.setCellFactory(cellFactoryNsdld);

        colRequisitionDate.setCellValueFactory(new PropertyValueFactory<>("requisitionDate"));
        colRequisitionNo.setCellValueFactory(new PropertyValueFactory<>("requisitionNo"));
        coldFinancialYear.setCellValueFactory(new PropertyValueFactory<>("financialYear"));
        coldQuarter.setCellValueFactory(new PropertyValueFactory<>("quarter"));
        coldFormType.setCellValueFactory(new PropertyValueFactory<>("formType"));
        colDownloadType.setCellValueFactory(new PropertyValueFactory<>("downloadType"));
        colDownloadStatus.setCellValueFactory(new PropertyValueFactory<>("downloadStatus"));
        coldRemarks.setCellValueFactory(new PropertyValueFactory<>("remarks"));

        // The refresh button is set up by setButtonImage with the image at this classpath path.
        setButtonImage(refresh, "/traces/refresh.jpeg");

        // Only the file's existence is checked here; its contents are loaded by initVariable and
        // clearFields.
        remPassword.setSelected(isExists());
        financialYear.getSelectionModel().select("Select");
        quater.getSelectionModel().select("Select");
        type.getSelectionModel().select("Select");

        financialYear.getItems().addAll(listFinYear);
        quater.getItems().addAll(listQuarter);
        type.getItems().addAll(listFormType);

        // Only a tick saves; unticking leaves the file in place.
        remPassword.selectedProperty().addListener((options, oldValue, newValue) -> saveCredentials(options, oldValue, newValue));


        basedOnExcel.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                if (isNowSelected) {
                    vcFilePath.setVisible(true);
                    browserVc.setVisible(true);
                    displayVc.setVisible(true);
                } else {
                    vcFilePath.setVisible(false);
                    browserVc.setVisible(false);
                    displayVc.setVisible(false);
                }
            }
        });
        statementHbox.setVisible(true);
        // The all-statements search runs on the FX thread as soon as the radio is chosen,
        // including its ten-second pause.
        lastMonths.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                ReturnStatusList.clear();
                if (isNowSelected) {
                    stmtstatus(true);
                    statementHbox.setVisible(false);
                } else {
                    statementHbox.setVisible(true);
                }
            }
        });
        // Each challan combo drives its own tab's detail fields.
        nsdlChallanSno.valueProperty().addListener((options, oldValue, newValue) -> loadChallanDetails(options, oldValue, newValue));

        nsdlChallanSnod.valueProperty().addListener((options, oldValue, newValue) -> loadChallanDetailsD(options, oldValue, newValue));
        nsdlChallanSnoj.valueProperty().addListener((options, oldValue, newValue) -> loadChallanDetailsJ(options, oldValue, newValue));

    }

    /**
     * True only when the credentials file exists; the catch covers a SecurityException from the
     * check.
     */
    public static boolean isExists() {
        try {
            File file = new File(propertiesLic);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

	/**
	 * Splits the parameter on '~' and reads fields by position: 1 database name, SQLite path or
	 * record-file path; 2 server or workbook path; 3 auth mode; 4 and 5 SQL login; 6 year; 7 TAN;
	 * 8 permission; 9 company code; 10 company id. Field 8 is read for any non-empty parameter, so
	 * fewer than nine fields throws ArrayIndexOutOfBoundsException. It then builds restTemplate
	 * and shows the first captcha.
	 */
	public void initVariable(String companyParam) {

		// Removing every tab first lets each permission add back exactly its own set.
		tracesTabPane.getTabs().removeAll(lognTab, panVerifyTab, vc197Tab, nsdlTab, returnStatusTab, downloadTab,
				downloadFormTab, justificationReportTab);
		// Leaves vboxLayer empty until the NSDL tab is chosen after login.
		vboxLayer.getChildren().removeAll(selectLayer, detailLayer, gridLayer);
		if (companyParam != null && !companyParam.isEmpty()) {
			String[] param = companyParam.split("\\~");
			permission = param[8];
			// DNF reads deductees from the record file and exports into the workbook, and opens no
			// database.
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
					// Windows uses integrated security on the driver's default port; any other
					// value logs in with fields 4 and 5 on port 1433.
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
					// Field 1 is the SQLite database file path.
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

						// Creates the table of dated PAN results when it does not exist yet, so
						// the later inserts and reads can rely on it.
						String sql = "if object_id('PANVerificationDetail') is null Create Table PANVerificationDetail(VerifyDate Datetime,PAN Varchar(10),Name Varchar(100),Status Varchar(10))";
						stmt.executeUpdate(sql);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (permission.equalsIgnoreCase("ETDSWIZARD")) {
				// ETDSWIZARD opens no connection.
				tracesTabPane.getTabs().addAll(lognTab, nsdlTab, returnStatusTab, downloadTab);
			}
			// The TAN must be set before createDirectory, which names the cache files after it.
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
			proxyPort = Integer.valueOf(portString);
		}

		// Built once per controller, so later calls keep the first proxy choice; with a proxy host
		// set, the HttpClient routes through it, with basic credentials scoped to that host and
		// port when a user is configured.
		if (restTemplate == null) {
			if (StringUtils.isNotBlank(proxyHost)) {
				restTemplate = new RestTemplate();
				HttpClientBuilder clientBuilder = HttpClientBuilder.create();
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
		// Same cookie and captcha fetch as clearFields, but the credentials file is opened without
		// an existence check; when it is absent the exception comes after the captcha is shown, so
		// only the refill is skipped.
		try (final WebClient webClient = new WebClient()) {
			// Set Proxy Details
			setProxySettingsToWebClient(webClient);

			webClient.getOptions().setCssEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);

			webClient.getPage(TRACES_URL);

			Set<Cookie> cookiesList = webClient.getCookieManager().getCookies();
			cookies = StringUtils.join(cookiesList, ';');
			HttpHeaders headers = new HttpHeaders();
			headers.set("Cookie", StringUtils.join(cookies, ';'));

			HttpEntity<String> entity = new HttpEntity<String>("body", headers);
			ResponseEntity<byte[]> captcha = restTemplate.exchange(CAPTCHA_URL,
					HttpMethod.GET, entity, byte[].class);

			capchaImage.setImage(new Image(new ByteArrayInputStream(captcha.getBody())));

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
	 * Configures the shared webClient, loads a fresh login page into homePage, fills user id,
	 * password, TAN and captcha, swaps in the captcha session's cookies and submits; homePage then
	 * holds whatever page the submit returned, and its title decides the message.
	 */
	private void login() throws IOException {
		try {
			setProxySettingsToWebClient(webClient);
			webClient.getOptions().setCssEnabled(true);
			webClient.getOptions().setJavaScriptEnabled(true);
			// This AJAX controller makes calls started from the page's main thread run
			// synchronously, so the page is settled before the next field is read.
			webClient.setAjaxController(new NicelyResynchronizingAjaxController());
			// Bad status codes and script errors do not throw, so a page is still returned and the
			// title check below decides the outcome.
			webClient.getOptions().setThrowExceptionOnFailingStatusCode(false);
			webClient.getOptions().setThrowExceptionOnScriptError(false);
			homePage = webClient.getPage(TRACES_URL);
			final HtmlTextInput userIdHtml = (HtmlTextInput) homePage.getElementById("userId");
			// Firing change and waiting up to 500 ms lets the page's script for that field run
			// before the value is set.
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
			// Must follow the page load, which set new cookies, and precede the submit, so the
			// portal checks the captcha against the session that produced the image.
			replaceCookies(cookies, webClient);
			final HtmlSubmitInput clickLogin = (HtmlSubmitInput) homePage.getElementById("clickLogin");
			homePage = clickLogin.click();
			System.out.println(homePage.getBaseURI());
			System.out.println(homePage.getTitleText());
			// A login page title means the login was rejected, and the server's error summary is
			// shown. A title other than these two shows LOGIN ERROR !.
			if (homePage.getTitleText().equals(TRACES_TITLE_LOGIN_PAGE)) {
				DomElement err = homePage.getElementById("err_Summary");
				loginError.setText(err.getTextContent());
			} else if (homePage.getTitleText().equals(TRACES_TITLE_WELCOME_PAGE)) {
				loginError.setText("LOGIN SUCCESS !");
				loginError.setStyle("-fx-text-fill : green; -fx-font-size : 13px; -fx-font-weight : Bold;");
			} else {
				loginError.setText("LOGIN ERROR !");
				loginError.setStyle("-fx-text-fill : red; -fx-font-size : 13px; -fx-font-weight : Bold;");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the session-id and render-map cookies with the values from savedCookies and the
	 * domain, path, expiry and flags of the cookies the client now holds, then clears all cookies
	 * and adds only these two. Both cookies must already exist in the manager.
	 */
	private void replaceCookies(String savedCookies, WebClient webClient) {
		CookieManager cookieManager = webClient.getCookieManager();
		Cookie jsessionIdCookie = cookieManager.getCookie(JSESSIONID_TOKEN);
		Cookie renderMap = cookieManager.getCookie(RENDERMAP_TOKEN);
		String[] parts = savedCookies.split(";");
		String renderMapTokenValue = null;
		String jsessionCookieValue = null;
		// Each part is split on '=' and the text after the first '=' is kept, so JSESSIONID=abc
		// gives abc; a value holding another '=' keeps only its part before it, and a name absent
		// from savedCookies leaves a null value.
		for (String part : parts) {
			String[] subPart = part.split("=");
			if (subPart[0].equals(RENDERMAP_TOKEN)) {
				renderMapTokenValue = subPart[1];
			}
			if (subPart[0].equals(JSESSIONID_TOKEN)) {
				jsessionCookieValue = subPart[1];
			}
		}
		Cookie sessionCookie = new Cookie(jsessionIdCookie.getDomain(), JSESSIONID_TOKEN, jsessionCookieValue,
				jsessionIdCookie.getPath(), jsessionIdCookie.getExpires(), jsessionIdCookie.isSecure(),
				jsessionIdCookie.isHttpOnly());
		Cookie renderMapCookie = new Cookie(renderMap.getDomain(), RENDERMAP_TOKEN, renderMapTokenValue,
				renderMap.getPath(), renderMap.getExpires(), renderMap.isSecure(), renderMap.isHttpOnly());
		// Clearing drops every other cookie the login page set.
		cookieManager.clearCookies();
		cookieManager.addCookie(sessionCookie);
		cookieManager.addCookie(renderMapCookie);
	}

	/**
	 * The argument is passed on, but fetColumnList reads the permission field itself.
	 */
	private void loadPanDetails(String param) {
		PanVerficationList.clear();
		PanVerficationList.addAll(fetColumnList(param));
		panVerficationTable.setItems(PanVerficationList);
	}

	/**
	 * Ignores its argument; the list comes from the database and the VC cache file.
	 */
	private void loadVcPanDetails(String param) {
		ValidateCertificateList.clear();
		ValidateCertificateList.addAll(vcFetColumnList());
		vcTable.setItems(ValidateCertificateList);
	}

	/**
	 * Builds one row per record with ReasonLN 'A' for the current company, numbered from 1, and
	 * fills the portal columns from the first line of the VC cache file that starts with the row's
	 * PAN. The cache file is reopened for every database row, and any failure, including a short
	 * cache line, returns an empty list.
	 */
	private List<ValidateCertificate> vcFetColumnList() {
		List<ValidateCertificate> listValidateCertificate = new ArrayList<>();
		try {
			String sql = "Select DeducteeMaster.DeducteeCode,DeducteeName,isnull(AOCert,'') as CertificateNo,PAN,'<<Click Here>>' as Verify,? as FY,'' as Reason,'' as [TracesCertificateNumber], " +
			"'' as [Traces Deductee Name],'' as [Valid From],'' as CancelDate,'' as [ValidUp to],'' as Section,'' as TDSRate,'' as [Certificate Limit],'' as [TracesAmount Consumed], " +
			"'' as [Amount Consumed],'' as [Balance Amount] ,Case when isnull(DeducteeMaster.Verified,'N') ='N' then 'No' else 'Yes' end Verified from DeducteeMaster "+
			"left join LowerRate on DeducteeMaster.deducteecode=LowerRate.deducteecode where ReasonLN ='A' and DeducteeMaster.cocd=?";
			PreparedStatement ps = conn.prepareStatement(sql);
			// The portal's 197 form takes the year with four digits at both ends, so 2021-22 is
			// given as 2021-2022.
			ps.setString(1, finYear.substring(0, 5) + finYear.substring(0, 2) + finYear.substring(5));
			ps.setString(2, companyCode);
			ResultSet rs = ps.executeQuery();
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
				// is caught and the method returns an empty list.
				BufferedReader bufferedReader = new BufferedReader(
						new FileReader(directory +"/" + tanNumber.getText() + "_VcPanVerification.txt"));
				String readLine = "";
				// The placeholders stand until a line of the file has the row's PAN, so an empty
				// file leaves them too.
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
				while ((readLine = bufferedReader.readLine()) != null) {
					String[] line = readLine.split("\\,");
					// Matching ignores case. Each appended line is the PAN followed by the
					// portal's 18 cells, so field k holds cell k-1; a cell whose text contains a
					// comma shifts every later field.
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
						// Trimming strips surrounding whitespace from the last field.
						validatecertificate.setVerified(line[18].trim());
						// The first matching line wins, so lines appended later for the same PAN
						// are not read here.
						break;
					}
				}
				bufferedReader.close();
				listValidateCertificate.add(validatecertificate);
			}
			// i started at 1, so i - 1 is the number of rows.
			countRow.setText(String.valueOf(i - 1));
			return listValidateCertificate;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Values longer than three characters keep characters 1 to 3, so 194A becomes 94A and ABCDE
	 * becomes BCD; three or fewer pass through, and null throws.
	 */
	String sectionCode(String temp) {
		if (temp.length() > 3) {
			temp = temp.substring(1, 4);
		}
		return temp;
	}
    
    /**
     * Builds the table rows for the current `permission` and shows their count in `countRow`. Any
     * exception is printed and the method returns an empty list, so callers get either a full list
     * or an empty one, never a partial one.
     */
    private List<PanVerfication> fetColumnList(String param) {

        List<PanVerfication> listPanVerfication = new ArrayList<>();
        try {
            if (permission.equalsIgnoreCase("DNF")) {
                // The record file is split on '^', and field 1 names the record type.
                BufferedReader br = new BufferedReader(new FileReader(FILE_PANLIST));

                String readLine = "";
                String formNo = "", finYear = "";

                int i = 0;
                while ((readLine = br.readLine()) != null) {
                    PanVerfication panverfication = new PanVerfication();
                    String[] line = readLine.split("\\^");
                    // A BH header sets the form number (field 4) and year (field 16) for the DD
                    // records after it, until the next BH.
                    if (line[1].equals("BH")) {
                        formNo = line[4];
                        finYear = line[16];
                        continue;
                    } else if (line[1].equals("DD")) {
                        panverfication.setSerialNo(String.valueOf(i++));
                        panverfication.setLineNo(line[0]);
                        panverfication.setName(line[12]);
                        panverfication.setFormNo(formNo);
                        panverfication.setPanNo(line[9]);
                        panverfication.setFinYear(finYear);
                        // Name and status come from the PAN cache file, which is reopened for
                        // every row.
                        panReader(directory + "/" + tanNumber.getText() + "_" + "PanVerification.txt", line[9], panverfication);
                        listPanVerfication.add(panverfication);
                    }
                }
                br.close();
            } else if (permission.equalsIgnoreCase("SALTDS")) {
                // Employees of companyId with a real PAN; finYear is placed into the SQL text, and
                // every row is form 24Q.
                String sql = "select distinct empprof.EmployeeCode as DeducteeCode,((empprof.FirstName)+' '+(empprof.MiddleName)+' '+(empprof.LastName)) as DeducteeName,'24Q' as 'Form Number', empstat.PANNumber as PAN,'<<Click Here>>' as Verify,'' as Name,'' as Status,'" + finYear + "' as FinancialYear from MDM.EmployeeProfessionalDetail empprof inner join FIN.EmployeeStatutoryDetail empstat on empprof.EmployeeProfessionalDetailID=empstat.EmployeeProfessionalDetailID where (empstat.PANNumber is not null and empstat.PANNumber <>'' and empstat.PANNumber not in ('PANNOTAVBL','PANAPPLIED','PANINVALID')) and empprof.CompanyID=?";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, companyId);
                ResultSet rs = ps.executeQuery();
                int i = 0;
                while (rs.next()) {
                    PanVerfication panverfication = new PanVerfication();
                    panverfication.setSerialNo(String.valueOf(i++));
                    panverfication.setLineNo(rs.getString("DeducteeCode"));
                    panverfication.setName(rs.getString("DeducteeName"));
                    panverfication.setFormNo(rs.getString("Form Number"));
                    panverfication.setPanNo(rs.getString("PAN"));
                    panverfication.setFinYear(rs.getString("FinancialYear"));

                    // Reads the whole result table for every employee and keeps the last row whose
                    // PAN matches ignoring case; each lookup inserts a new dated row, so several
                    // rows can match and the order the query returns decides.
                    sql = "Select PAN,Name,Status from PANVerificationDetail";

                    ResultSet rsStatus = conn.createStatement().executeQuery(sql);

                    while (rsStatus.next()) {
                        if (rsStatus.getString("PAN").equalsIgnoreCase(rs.getString("PAN"))) {
                            panverfication.setTracesName(rsStatus.getString("Name"));
                            panverfication.setPanStatus(rsStatus.getString("Status"));
                        }
                    }
                    listPanVerfication.add(panverfication);
                }

            } else if (permission.equalsIgnoreCase("TdsPac")) {

                String sql = "Select Quarter,FormNo as 'Form Number',RRRNo as 'PRN / Token Number',RRRDate as 'PRN / Token Date',iif(len(RRRNo)=15,'<<Click Here>>','-') as SendRequest,'' as 'Last Requested Date','' as 'Last Requested Number' from eTdsTotals";

                ResultSet rs = conn.createStatement().executeQuery(sql);
                int i = 0;
                while (rs.next()) {
                    PanVerfication panverfication = new PanVerfication();
                    panverfication.setSerialNo(String.valueOf(i++));
                    panverfication.setLineNo(rs.getString("DeducteeCode"));
                    panverfication.setName(rs.getString("DeducteeName"));
                    panverfication.setFormNo(rs.getString("Form Number"));
                    panverfication.setPanNo(rs.getString("PAN"));
                    panverfication.setFinYear(rs.getString("FinancialYear"));

                    listPanVerfication.add(panverfication);

                }

            } else if (permission.equalsIgnoreCase("TdsPacSql")) {
                // Deductees with a real PAN, a matching TdsCode and at least one transaction, with
                // finYear placed into the SQL text; name and status come from the PAN cache file.
                String sql = "Select distinct p.DeducteeCode,p.DeducteeName,eFormNo as 'Form Number',p.PAN,'<<Click Here>>' as Verify,'' as Name,'' as Status,'" + finYear + "' as FinancialYear, Case when isnull(Verified,'N') ='N' then 'No' else 'Yes' end Verified from DeducteeMaster p inner join TdsCode f on p.tdscode=f.TDSCODE inner join Transactions t on p.deducteecode=t.deducteecode  where (p.Pan is not null and p.PAN <>'' and p.Pan not in ('PANNOTAVBL','PANAPPLIED','PANINVALID'))";
                ResultSet rs = conn.createStatement().executeQuery(sql);
                int i = 0;
                while (rs.next()) {
                    PanVerfication panverfication = new PanVerfication();
                    panverfication.setSerialNo(String.valueOf(i++));
                    panverfication.setLineNo(rs.getString("DeducteeCode"));
                    panverfication.setName(rs.getString("DeducteeName"));
                    panverfication.setFormNo(rs.getString("Form Number"));
                    panverfication.setPanNo(rs.getString("PAN"));
                    panverfication.setFinYear(rs.getString("FinancialYear"));

                    panReader(directory + "/" + tanNumber.getText() + "_" + "PanVerification.txt", rs.getString("PAN"), panverfication);

                    listPanVerfication.add(panverfication);
                }
            }
            // Set only on success, so a failure leaves the previous count shown.
            countRow.setText(String.valueOf(listPanVerfication.size()));
            return listPanVerfication;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Reads the whole cache file and lets the last line whose first field equals panNo exactly set
     * name and status, so a later lookup overrides an earlier one. Blank lines split into one
     * empty field and never match; a matching line with fewer than three fields throws to the
     * caller.
     */
    private void panReader(String pathFile, String panNo, PanVerfication panverfication) throws IOException {

        /**
         * Line format: PAN,PAN Status,PAN Holder Name
         **/
        BufferedReader br = new BufferedReader(new FileReader(pathFile));

        String line = "";
        while ((line = br.readLine()) != null) {
            String[] lineVerfiy = line.split("\\,");
            if (lineVerfiy.length > 0) {
                if (panNo.equals(lineVerfiy[0])) {
                    panverfication.setTracesName(lineVerfiy[2]);
                    panverfication.setPanStatus(lineVerfiy[1]);
                }
            }
        }
        br.close();
    }

    /**
     * Single-row 197 lookup. When the VC cache already holds the PAN it only reloads; otherwise it
     * fills the portal's 197 form with the row's PAN and year, reads the result table, appends a
     * line and reloads. Failures, including an absent cache file, are printed and leave the list
     * as it was.
     */
    private void updateValidateCertificate(ValidateCertificate validatecertificate) {
        try {
            progressTab.setText("");
            BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(directory + "/" + tanNumber.getText() + "_VcPanVerification.txt"));

            String readLineVerfiy = "";
            boolean panIsThere = false;
            // Reads to the end, so panIsThere is true when any line starts with the PAN.
            while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                String[] lineVerfiy = readLineVerfiy.split("\\,");
                if (lineVerfiy.length > 0 && validatecertificate.getPan().equals(lineVerfiy[0])) {
                    panIsThere = true;
                }
            }
            bufferedReaderVerfiy.close();
            if (panIsThere) {
                loadVcPanDetails(permission);
                return;
            }

            // The 197 link appears only after hovering the second menu item.
            HtmlListItem menuAnchor = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");

            HtmlPage menuPage = (HtmlPage) menuAnchor.mouseOver();

            HtmlAnchor page197 = menuPage.getFirstByXPath("//a[@href='/app/ded/197certiverfication.xhtml']");

            HtmlPage certiverficationPage = page197.click();
            if (!certiverficationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_197VC_PAGE)) {
                throw new TracesException("197 verification page did not loaded properly");
            }

            HtmlTextInput deducteePan = (HtmlTextInput) certiverficationPage.getElementById("deducteePan");
            deducteePan.setValueAttribute(validatecertificate.getPan());

            HtmlSelect formSelect = (HtmlSelect) certiverficationPage.getElementById("financialYear");

            // fY arrives in four-digit form such as 2021-2022, which financialYearUserInput maps
            // to 15; an unmapped year picks option 0.
            formSelect.setSelectedIndex(financialYearUserInput(validatecertificate.getfY()));

            HtmlButtonInput goButton = (HtmlButtonInput) certiverficationPage.getElementById("clickGo");

            HtmlPage certiverficationresult = goButton.click();

            HtmlTable table = certiverficationresult.getHtmlElementById("certiVerifyTab");

            List<String> rowArrayList = new ArrayList<>();

            // skip the header row, collect the text of every following cell
            int i = 0;
            // Flattens the cells of every data row into one list after skipping the header row.
            for (final HtmlTableRow row : table.getRows()) {
                if (i >= 1) {
                    for (final HtmlTableCell cell : row.getCells()) {
                        rowArrayList.add(cell.getTextContent());
                    }
                }
                i++;
            }
            System.out.println("rowArrayList " + rowArrayList);
            // The write reads cells 0 to 17; a result with fewer than 18 cells appends nothing and
            // asks for another try.
            if (rowArrayList.size() >= 18) {
                // APPEND without CREATE needs the file to exist, which createDirectory sees to.
                BufferedWriter writer = Files.newBufferedWriter(Paths.get(directory + "/" + tanNumber.getText() + "_VcPanVerification.txt"), StandardOpenOption.APPEND);
                // Each record starts with a line separator, so the file begins with a blank line
                // and records never run together.
                writer.write(System.lineSeparator());
                writer.write(validatecertificate.getPan() + ","
                        + rowArrayList.get(0) + ","
                        + rowArrayList.get(1) + ","
                        + rowArrayList.get(2) + ","
                        + rowArrayList.get(3) + ","
                        + rowArrayList.get(4) + ","
                        + rowArrayList.get(5) + ","
                        + rowArrayList.get(6) + ","
                        + rowArrayList.get(7) + ","
                        + rowArrayList.get(8) + ","
                        + rowArrayList.get(9) + ","
                        + rowArrayList.get(10) + ","
                        + rowArrayList.get(11) + ","
                        + rowArrayList.get(12) + ","
                        + rowArrayList.get(13) + ","
                        + rowArrayList.get(14) + ","
                        + rowArrayList.get(15) + ","
                        + rowArrayList.get(16) + ","
                        + rowArrayList.get(17));
                writer.close();
            } else {
                progressTab.setText("Trace App Not Load Properly click again verify");
            }
            loadVcPanDetails(permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SALTDS records results in PANVerificationDetail through ExtenderSalTask; every other
     * permission appends to the PAN cache file through ExtenderTask. Both run on a new thread and
     * reload the list on success.
     */
    private void verify() {
        try {
            progressTab.setText("PAN verification in progress");

            if (permission.equalsIgnoreCase("SALTDS")) {
                ExtenderSalTask task = new ExtenderSalTask();
                new Thread(task).start();
                // As in bulkVerfication, adding the handler after start still takes effect,
                // because success is delivered on the FX thread after this method returns.
                task.setOnSucceeded(event -> loadPanDetailsOnSuccess(event));
            } else {
                ExtenderTask task = new ExtenderTask();
                new Thread(task).start();
                task.setOnSucceeded(event -> loadPanDetailsOnSuccess(event));

            }

        } catch (Exception e1) {
        }
    }

    /**
     * Appends one line PAN,status,name after a line separator; APPEND alone needs the file to
     * exist, so createDirectory must have run for this TAN.
     */
    void panFileWrite(String panNo, String status, String fullName) throws IOException {
        Path fileWriter = Paths.get(directory + "/" + tanNumber.getText() + "_" + "PanVerification.txt");

        BufferedWriter writer = Files.newBufferedWriter(fileWriter, StandardOpenOption.APPEND);
        writer.write(System.lineSeparator());
        writer.write(panNo + "," + status + "," + fullName);
        writer.close();
    }

    /**
     * Verify for one PAN row. Outside SALTDS it returns early when the PAN cache already holds the
     * PAN; otherwise, and always for SALTDS, it submits the PAN with the row's form type and
     * records the portal's status and name. Active becomes Verified in the file but stays Active
     * in PANVerificationDetail; anything else becomes empty.
     */
    private void updatePanVerfication(PanVerfication panVerfication) {
        try {
            if (!permission.equalsIgnoreCase("SALTDS")) {
                BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(directory + "/" + tanNumber.getText() + "_PanVerification.txt"));

                String readLineVerfiy = "";
                boolean panIsThere = false;
                while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                    String[] lineVerfiy = readLineVerfiy.split("\\,");
                    if (lineVerfiy.length > 0 && panVerfication.getPanNo().equals(lineVerfiy[0])) {
                        panIsThere = true;
                    }
                }
                bufferedReaderVerfiy.close();
                if (panIsThere) {
                    loadPanDetails(permission);
                    return;
                }

                // The link is found by its title on homePage, so homePage must be a logged-in
                // page.
                HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
                HtmlPage panVerificationPage = panVerificationLink.click();

                if (!panVerificationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_PAN_PAGE)) {
                    throw new TracesException("Pan verification page did not loaded properly");
                }
                HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
                pannumber.setValueAttribute(panVerfication.getPanNo());

                HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
                // 24Q selects option 1 and 27EQ option 4; an unmapped form selects option 0.
                formSelect.setSelectedIndex(formType(panVerfication.getFormNo()));

                HtmlSubmitInput goButton = (HtmlSubmitInput) panVerificationPage.getElementById("clickGo1");
                HtmlPage panVerificationresult = goButton.click();

                // The portal's result page gives the outcome in cells with ids status and name.
                HtmlTableCell statusCell = (HtmlTableCell) panVerificationresult.getElementById("status");
                HtmlTableCell nameCell = (HtmlTableCell) panVerificationresult.getElementById("name");
                String fullName = nameCell.asNormalizedText();
                String status = statusCell.asNormalizedText();

                if (status.equalsIgnoreCase("Active")) {
                    status = "Verified";
                } else if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                    status = "";
                } else {
                    status = "";
                }
                // Appending and then reloading shows the new name and status, since panReader lets
                // later lines win.
                panFileWrite(panVerfication.getPanNo(), status, fullName);
                loadPanDetails(permission);
            } else {

                HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
                HtmlPage panVerificationPage = panVerificationLink.click();
                if (!panVerificationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_PAN_PAGE)) {
                    throw new TracesException("Pan verification page did not loaded properly");
                }
                HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
                pannumber.setValueAttribute(panVerfication.getPanNo());
                HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
                formSelect.setSelectedIndex(formType(panVerfication.getFormNo()));
                HtmlSubmitInput goButton = (HtmlSubmitInput) panVerificationPage.getElementById("clickGo1");
                HtmlPage panVerificationresult = goButton.click();
                HtmlTableCell statusCell = (HtmlTableCell) panVerificationresult.getElementById("status");
                HtmlTableCell nameCell = (HtmlTableCell) panVerificationresult.getElementById("name");
                String fullName = nameCell.asNormalizedText();
                String status = statusCell.asNormalizedText();
                if (status.equalsIgnoreCase("Active")) {
                    status = "Active";
                } else if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                    status = "";
                } else {
                    status = "";
                }

                // Inserts a new dated row on every click without looking for an earlier one.
                String sql = "INSERT INTO PANVerificationDetail (VerifyDate, PAN, Name, Status) VALUES (getDate(), ?, ?, ?)";
                PreparedStatement stmt = conn.prepareStatement(sql);
                stmt.setString(1, panVerfication.getPanNo());
                stmt.setString(2, fullName);
                stmt.setString(3, status);
                stmt.executeUpdate();
                loadPanDetails(permission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes PanNumbers under the home directory when needed and creates the empty cache file or
     * files for the current TAN; createNewFile leaves existing files untouched, so repeated calls
     * keep earlier results.
     */
    private void createDirectory() throws IOException {
        // create a File object for the directory
        File newDirectory = new File(directory);
        System.out.println("newDirectory " + newDirectory);
        if (!newDirectory.exists()) {
            // create the directory 
            boolean result = newDirectory.mkdir();
            System.out.println("newDirectory.mkdir() " + result);
            if (result) {
                // TdsPacSql uses the VC cache file (its PAN cache file is made below), and so does
                // a null permission; every other permission uses the PAN cache file.
                String fileName = (permission != null && !permission.equalsIgnoreCase("TdsPacSql") ? "PanVerification.txt" : "VcPanVerification.txt");
                String path = directory + "/" + tanNumber.getText() + "_" + fileName;
                System.out.println("path.mkdir() " + path);
                File panNoFile = new File(path);
                boolean created = panNoFile.createNewFile();
                System.out.println("panNoFile.createNewFile() created " + created);
            }
        } else {
            String fileName = (permission != null && !permission.equalsIgnoreCase("TdsPacSql") ? "PanVerification.txt" : "VcPanVerification.txt");
            String path = directory + "/" + tanNumber.getText() + "_" + fileName;
            System.out.println("path.mkdir() " + path);
            File panNoFile = new File(path);
            boolean created = panNoFile.createNewFile();
            System.out.println("panNoFile.createNewFile() created " + created);
        }
        // TdsPacSql also lists PANs, so it needs the PAN cache file beside its VC cache file.
        if (permission.equalsIgnoreCase("TdsPacSql")) {
            new File(directory + "/" + tanNumber.getText() + "_PanVerification.txt").createNewFile();
        }
    }

    /**
     * Makes the button background transparent and shows the image scaled to 30 pixels wide with
     * its ratio kept.
     */
    public void setButtonImage(Button btnEdit, String imagePath) {
        Image imgEdit = new Image(this.getClass().getResourceAsStream(imagePath));
        btnEdit.setStyle("-fx-background-color: transparent;");
        ImageView ivf = new ImageView();
        ivf.setImage(imgEdit);
        ivf.setFitWidth(30);
        ivf.setPreserveRatio(true);
        ivf.setSmooth(true);
        ivf.setCache(true);
        btnEdit.setGraphic(ivf);
    }

    /**
     * For DNF, appends one row per PAN (PAN, name, portal name, status) below the last row of the
     * workbook's sixth sheet and writes the workbook back over the same file; for every permission
     * it then writes the table to a new xls in Downloads.
     */
    private void export() throws EncryptedDocumentException, InvalidFormatException, IOException {
        if (permission.equalsIgnoreCase("DNF")) {
            InputStream inp = new FileInputStream(EXCEL_FILE_PATH);

            Workbook wb = WorkbookFactory.create(inp);
            // Index 5 is the sixth sheet; a workbook with fewer sheets throws out of this method.
            Sheet sheet = wb.getSheetAt(5);
            // Rows go after the last used row, so a last row of 10 gives new rows 11, 12 and so
            // on.
            int num = sheet.getLastRowNum();
            for (PanVerfication panv : PanVerficationList) {
                num++;
                Row row = sheet.createRow(num);
                row.createCell(0).setCellValue(panv.getPanNo());
                row.createCell(1).setCellValue(panv.getName());
                row.createCell(2).setCellValue(panv.getTracesName());
                row.createCell(3).setCellValue(panv.getPanStatus());
            }
            FileOutputStream fileOut = new FileOutputStream(EXCEL_FILE_PATH);
            wb.write(fileOut);
            fileOut.close();
        }
        exportToPan();
    }

	/**
	 * Copies panVerficationTable as shown: one header row from the column titles, then one row per
	 * item, each cell taken from the column's cell value as text, with nulls as empty strings.
	 */
	private void exportToPan() {
		try {
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// Pan plus a timestamp to the second, in the .xls format that HSSFWorkbook writes.
			String excelFilePath = System.getProperty("user.home") + "/Downloads/Pan" + fileName + ".xls";
			Workbook workbook = new HSSFWorkbook();
			Sheet spreadsheet = workbook.createSheet("Pan Data");
			Row row = spreadsheet.createRow(0);
			for (int j = 0; j < panVerficationTable.getColumns().size(); j++) {
				row.createCell(j).setCellValue(panVerficationTable.getColumns().get(j).getText());
			}
			for (int i = 0; i < panVerficationTable.getItems().size(); i++) {
				row = spreadsheet.createRow(i + 1);
				for (int j = 0; j < panVerficationTable.getColumns().size(); j++) {
					if (panVerficationTable.getColumns().get(j).getCellData(i) != null) {
						row.createCell(j).setCellValue(panVerficationTable.getColumns().get(j).getCellData(i).toString());
					} else {
						row.createCell(j).setCellValue("");
					}
				}
			}
			FileOutputStream fileOut = new FileOutputStream(excelFilePath);
			workbook.write(fileOut);
			fileOut.close();
			workbook.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Accepts a value only when the pattern's first match is the whole value, so [0-9]+ accepts
	 * 123 but not 12a, whose first match is 12; an empty value gets the Enter prompt and a
	 * rejected one the Enter Valid prompt.
	 */
	public static boolean validate(String field, String value, String pattern, Label errormgs) {
		if (!value.isEmpty()) {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(value);
			if (m.find() && m.group().equals(value)) {
				return true;
			} else {
				validationAlert(field, false, errormgs);
				return false;
			}
		} else {
			validationAlert(field, true, errormgs);
			return false;
		}
	}

	/**
	 * Returns true for a non-empty field; otherwise shows Please Enter followed by the field name.
	 */
	public static boolean emptyValidation(String field, boolean empty, Label errormgs) {
		if (!empty) {
			return true;
		} else {
			validationAlert(field, true, errormgs);
			return false;
		}
	}

	/**
	 * A field named Status gets Please Select whatever empty says; others get Please Enter, or
	 * Please Enter Valid when a value was present but rejected.
	 */
	public static void validationAlert(String field, boolean empty, Label errormgs) {
		errormgs.setStyle("-fx-text-fill: red;");
		if (field.equals("Status")) {
			errormgs.setText("Please Select " + field);
		} else {
			if (empty) {
				errormgs.setText("Please Enter " + field);
			} else {
				errormgs.setText("Please Enter Valid " + field);
			}
		}
	}

	/**
	 * Maps a short-form year to its option index on the portal's status form: 2007-08 is 1 and
	 * each later year adds one, up to 2021-22 as 15; anything else, including Select, gives 0.
	 */
	int financialYear(String year) {
		if (year.equalsIgnoreCase("2007-08")) {
			return 1;
		} else if (year.equalsIgnoreCase("2008-09")) {
			return 2;
		} else if (year.equalsIgnoreCase("2009-10")) {
			return 3;
		} else if (year.equalsIgnoreCase("2010-11")) {
			return 4;
		} else if (year.equalsIgnoreCase("2011-12")) {
			return 5;
		} else if (year.equalsIgnoreCase("2012-13")) {
			return 6;
		} else if (year.equalsIgnoreCase("2013-14")) {
			return 7;
		} else if (year.equalsIgnoreCase("2014-15")) {
			return 8;
		} else if (year.equalsIgnoreCase("2015-16")) {
			return 9;
		} else if (year.equalsIgnoreCase("2016-17")) {
			return 10;
		} else if (year.equalsIgnoreCase("2017-18")) {
			return 11;
		} else if (year.equalsIgnoreCase("2018-19")) {
			return 12;
		} else if (year.equalsIgnoreCase("2019-20")) {
			return 13;
		} else if (year.equalsIgnoreCase("2020-21")) {
			return 14;
		} else if (year.equalsIgnoreCase("2021-22")) {
			return 15;
		} else {
			return 0;
		}
	}

	/**
	 * Same indexes for the four-digit form used on the 197 form, from 2007-2008 as 1 to 2021-2022
	 * as 15.
	 */
	int financialYearUserInput(String year) {
		if (year.equalsIgnoreCase("2007-2008")) {
			return 1;
		} else if (year.equalsIgnoreCase("2008-2009")) {
			return 2;
		} else if (year.equalsIgnoreCase("2009-2010")) {
			return 3;
		} else if (year.equalsIgnoreCase("2010-2011")) {
			return 4;
		} else if (year.equalsIgnoreCase("2011-2012")) {
			return 5;
		} else if (year.equalsIgnoreCase("2012-2013")) {
			return 6;
		} else if (year.equalsIgnoreCase("2013-2014")) {
			return 7;
		} else if (year.equalsIgnoreCase("2014-2015")) {
			return 8;
		} else if (year.equalsIgnoreCase("2015-2016")) {
			return 9;
		} else if (year.equalsIgnoreCase("2016-2017")) {
			return 10;
		} else if (year.equalsIgnoreCase("2017-2018")) {
			return 11;
		} else if (year.equalsIgnoreCase("2018-2019")) {
			return 12;
		} else if (year.equalsIgnoreCase("2019-2020")) {
			return 13;
		} else if (year.equalsIgnoreCase("2020-2021")) {
			return 14;
		} else if (year.equalsIgnoreCase("2021-2022")) {
			return 15;
		} else {
			return 0;
		}
	}

	/**
	 * Q1 to Q4 give 1 to 4, ignoring case; anything else gives 0.
	 */
	private int quarter(String qt) {
		if (qt.equalsIgnoreCase("Q1")) {
			return 1;
		} else if (qt.equalsIgnoreCase("Q2")) {
			return 2;
		} else if (qt.equalsIgnoreCase("Q3")) {
			return 3;
		} else if (qt.equalsIgnoreCase("Q4")) {
			return 4;
		} else {
			return 0;
		}
	}

	/**
	 * 24Q, 26Q, 27Q and 27EQ give 1 to 4, ignoring case; anything else gives 0. Used for the
	 * status form and the PAN form alike.
	 */
	private int formType(String qt) {
		if (qt.equalsIgnoreCase("24Q")) {
			return 1;
		} else if (qt.equalsIgnoreCase("26Q")) {
			return 2;
		} else if (qt.equalsIgnoreCase("27Q")) {
			return 3;
		} else if (qt.equalsIgnoreCase("27EQ")) {
			return 4;
		} else {
			return 0;
		}
	}

	/**
	 * Lets the user pick a record file, stores its path for every reader of FILE_PANLIST, and
	 * fills quarter and form number from BH records, the last BH winning. A read failure is
	 * printed and leaves the fields as they were, though the path is already stored.
	 */
	@FXML
	void nsdlfile(ActionEvent event) {
		FileChooser chooser = new FileChooser();
		File file = chooser.showOpenDialog(null);
		if (file != null) {
			nsdlFileName.setText(file.getAbsolutePath());
			FILE_PANLIST = file.getAbsolutePath();
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String readLine = "";
				String line[];
				String quater = "";
				String formNo = "";
				// records are '^'-separated; the batch header (BH) holds form number and quarter
				while ((readLine = br.readLine()) != null) {
					line = readLine.split("\\^");
					if (line[1].equals("BH")) {
						formNo = line[4];
						quater = line[17];
					}
				}
				br.close();
				nsdlQuaterSelect.setText(quater);
				nsdlFormNoSelect.setText(formNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the detail form for a grid row. For TdsPac the year is finYear and the rest comes from
	 * the row; otherwise year, quarter and form come from the file's BH record and the token
	 * number from the row, while CD records refill listOfFinYear for the challan combo.
	 */
	private void updateNsdl(Nsdl nsdl) {
		vboxLayer.getChildren().clear();
		vboxLayer.getChildren().add(detailLayer);
		if (permission.equalsIgnoreCase("TdsPac")) {
			nsdlFinancialYear.setText(finYear);
			nsdlQuater.setText(nsdl.getQuarter());
			nsdlFormNo.setText(nsdl.getFormNumber());
			nsdlPRN.setText(nsdl.getPrnTokenDate());
		} else {
			try {
				listOfFinYear.clear();
				BufferedReader br = new BufferedReader(new FileReader(FILE_PANLIST));
				String readLine = "";
				String line[];
				while ((readLine = br.readLine()) != null) {
					line = readLine.split("\\^");
					// Batch header fields: 16 is the year, 17 the quarter and 4 the form number; the
					// PRN is the row's. CD records add their field 11 to listOfFinYear, which starts
					// empty on each call.
					if (line[1].equals("BH")) {
						nsdlFinancialYear.setText(line[16]);
						nsdlQuater.setText(line[17]);
						nsdlFormNo.setText(line[4]);
						nsdlPRN.setText(nsdl.getPrnTokenNumber());
					} else if (line[1].equals("CD")) {
						listOfFinYear.add(line[11]);
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Detail form of the download-form tab, always filled from finYear and the row, whatever the
	 * permission.
	 */
	private void updateNsdld(Nsdl nsdl) {
		vboxLayerd.getChildren().clear();
		vboxLayerd.getChildren().add(detailLayerd);
		nsdlFinancialYeard.setText(finYear);
		nsdlQuaterd.setText(nsdl.getQuarter());
		nsdlFormNod.setText(nsdl.getFormNumber());
		nsdlPRNd.setText(nsdl.getPrnTokenDate());
	}

	/**
	 * Detail form of the justification-report tab, filled the same way.
	 */
	private void updateNsdlj(Nsdl nsdl) {
		vboxLayerj.getChildren().clear();
		vboxLayerj.getChildren().add(detailLayerj);
		nsdlFinancialYearj.setText(finYear);
		nsdlQuaterj.setText(nsdl.getQuarter());
		nsdlFormNoj.setText(nsdl.getFormNumber());
		nsdlPRNj.setText(nsdl.getPrnTokenDate());
	}

	/**
	 * After a file is picked and a token number typed, shows the grid and builds its single row
	 * from those fields.
	 */
	@FXML
	void nsdlSelectSubmit(ActionEvent event) {
		vboxLayer.getChildren().clear();
		vboxLayer.getChildren().add(gridLayer);
		loadNsdlDetails(permission);
	}

	/**
	 * Returns to the grid without reloading it.
	 */
	@FXML
	void jrBack(ActionEvent event) {
		vboxLayer.getChildren().clear();
		vboxLayer.getChildren().add(gridLayer);
	}

	/**
	 * Shows the detail form and checks deducteePan1 on the portal's PAN form, with the form type
	 * typed in nsdlFormNo; the label reports success only for an Active status.
	 */
	@FXML
	void jrSubmit(ActionEvent event) throws IOException, TracesException {
		vboxLayer.getChildren().clear();
		vboxLayer.getChildren().add(detailLayer);

		HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
		HtmlPage panVerificationPage = panVerificationLink.click();

		if (!panVerificationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_PAN_PAGE)) {
			throw new TracesException("Pan verification page did not loaded properly");
		}

		HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
		pannumber.setValueAttribute(deducteePan1.getText());

		HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
		// 26Q selects option 2; an unmapped form selects option 0.
		formSelect.setSelectedIndex(formType(nsdlFormNo.getText()));

		HtmlSubmitInput goButton = (HtmlSubmitInput) panVerificationPage.getElementById("clickGo1");
		HtmlPage panVerificationresult = goButton.click();
		HtmlTableCell statusCell = (HtmlTableCell) panVerificationresult.getElementById("status");
		HtmlTableCell nameCell = (HtmlTableCell) panVerificationresult.getElementById("name");

		String fullName = nameCell.asNormalizedText();
		String status = statusCell.asNormalizedText();

		if (status.equalsIgnoreCase("Active")) {
			status = "Active";
		} else if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
			status = "";
		} else {
			status = "";
		}

		// Only Active survives the normalisation above, so this is the success test.
		if (status.contains("Active")) {
			labels.setText("File Generator Success");
			labels.setStyle("-fx-text-fill : green; -fx-font-size : 13px; -fx-font-weight : Bold;");
		} else {
			labels.setText("Plese Check Your Data");
			labels.setStyle("-fx-text-fill : red; -fx-font-size : 13px; -fx-font-weight : Bold;");
		}

	}

	@FXML
	void jrBackj(ActionEvent event) {
		vboxLayerj.getChildren().clear();
		vboxLayerj.getChildren().add(gridLayerj);
	}

	/**
	 * Same check for the justification-report tab, using deducteePan1j and nsdlFormNoj.
	 */
	@FXML
	void jrSubmitj(ActionEvent event) throws IOException {
		vboxLayerj.getChildren().clear();
		vboxLayerj.getChildren().add(detailLayerj);

		HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
		HtmlPage panVerificationPage = panVerificationLink.click();

		HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
		pannumber.setValueAttribute(deducteePan1j.getText());

		HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
		formSelect.setSelectedIndex(formType(nsdlFormNoj.getText()));

		HtmlSubmitInput goButton = (HtmlSubmitInput) panVerificationPage.getElementById("clickGo1");
		HtmlPage panVerificationresult = goButton.click();
		HtmlTableCell statusCell = (HtmlTableCell) panVerificationresult.getElementById("status");
		HtmlTableCell nameCell = (HtmlTableCell) panVerificationresult.getElementById("name");

		String fullName = nameCell.asNormalizedText();
		String status = statusCell.asNormalizedText();

		if (status.equalsIgnoreCase("Active")) {
			status = "Active";
		} else if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
			status = "";
		} else {
			status = "";
		}

		if (status.equalsIgnoreCase("Active")) {
			labelj.setText("Generator Success");
			labelj.setStyle("-fx-text-fill : green; -fx-font-size : 13px; -fx-font-weight : Bold;");
		} else {
			labelj.setText("Plese Check Your Data");
			labelj.setStyle("-fx-text-fill : red; -fx-font-size : 13px; -fx-font-weight : Bold;");
		}
	}

	@FXML
	void jrBackd(ActionEvent event) {
		vboxLayerd.getChildren().clear();
		vboxLayerd.getChildren().add(gridLayerd);
	}

	/**
	 * Same check for the download-form tab, using deducteePan1d and nsdlFormNod.
	 */
	@FXML
	void jrSubmitd(ActionEvent event) throws IOException, TracesException {
		vboxLayerd.getChildren().clear();
		vboxLayerd.getChildren().add(detailLayerd);

		HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
		HtmlPage panVerificationPage = panVerificationLink.click();

		if (!panVerificationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_PAN_PAGE)) {
			throw new TracesException("Pan verification page did not loaded properly");
		}

		HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
		pannumber.setValueAttribute(deducteePan1d.getText());

		HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
		formSelect.setSelectedIndex(formType(nsdlFormNod.getText()));

		HtmlSubmitInput goButton = (HtmlSubmitInput) panVerificationPage.getElementById("clickGo1");
		HtmlPage panVerificationresult = goButton.click();
		HtmlTableCell statusCell = (HtmlTableCell) panVerificationresult.getElementById("status");
		HtmlTableCell nameCell = (HtmlTableCell) panVerificationresult.getElementById("name");

		String fullName = nameCell.asNormalizedText();
		String status = statusCell.asNormalizedText();

		if (status.equalsIgnoreCase("Active")) {
			status = "Active";
		} else if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
			status = "";
		} else {
			status = "";
		}

		if (status.equalsIgnoreCase("Active")) {
			labeld.setText("Generator Success");
			labeld.setStyle("-fx-text-fill : green; -fx-font-size : 13px; -fx-font-weight : Bold;");
		} else {
			labeld.setText("Plese Check Your Data");
			labeld.setStyle("-fx-text-fill : red; -fx-font-size : 13px; -fx-font-weight : Bold;");
		}
	}

	/**
	 * Runs when the download-form tab is selected: shows its grid and refills the shared NsdlList.
	 */
	@FXML
	void downloadFormTab(Event event) {
		vboxLayerd.getChildren().clear();
		vboxLayerd.getChildren().add(gridLayerd);
		loadNsdlDetailsd(permission);
	}

	/**
	 * Runs when the justification-report tab is selected, in the same way.
	 */
	@FXML
	void justificationReportTab(Event event) {
		vboxLayerj.getChildren().clear();
		vboxLayerj.getChildren().add(gridLayerj);
		loadNsdlDetailsj(permission);
	}

	@FXML
	void downloadTab(Event event) {

	}

    /**
     * Opens the file-download page from the sixth menu item, dismisses the dialog whose title
     * contains TDS Defaulter through its following button, picks the search3 option and reads the
     * reqList table into DownloadFilelList. Any failure is printed and the list keeps its previous
     * rows.
     */
    @FXML
    void view(ActionEvent event) {
        try {

            System.out.println(homePage.getTitleText());

            HtmlListItem menuAnchors = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[6]");

            System.out.println(menuAnchors.asXml());

            HtmlPage menuPage = (HtmlPage) menuAnchors.mouseOver();

            System.out.println(menuPage.getTitleText());

            HtmlAnchor fileDownloadLink = menuPage.getFirstByXPath("//a[@href='/app/ded/filedownload.xhtml']");

            HtmlPage fileDownloadPage = fileDownloadLink.click();

            System.out.println(fileDownloadPage.getTitleText());

            if (!fileDownloadPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_FILEDOWNLOAD_PAGE)) {
                throw new TracesException("Filedownload page did not loaded properly");
            }

            HtmlButton button = fileDownloadPage.getFirstByXPath("//div[@role='dialog']/div/span[contains(text(),'TDS Defaulter')]/following-sibling::button");

            HtmlPage pageAfterClick = button.click();

            // Gives the page's background scripts up to ten seconds after the dialog button is
            // clicked.
            webClient.waitForBackgroundJavaScript(10000);

            System.out.println(pageAfterClick.asXml());

            HtmlRadioButtonInput search = (HtmlRadioButtonInput) fileDownloadPage.getElementById("search3");

            fileDownloadPage = search.click();

            HtmlTable table = fileDownloadPage.getHtmlElementById("reqList");

            System.out.println(table.asXml());

            List<Download> downloadList = new ArrayList<>(); //Create a list for Download objects

            int in = 0;
            // Iterate through the table and
            // Add the details to the list
            for (HtmlTableRow row : table.getRows()) {
                System.out.println(in);
                // Skips the header row; later rows map cells 0 to 7 by position and ignore the
                // rest.
                if (in < 1) {
                    in++;
                    continue;
                }

                Download download = new Download();
                int i = 0;

                for (HtmlTableCell cell : row.getCells()) {
                    if (i == 0) {
                        download.setRequisitionDate(cell.getTextContent());
                    } else if (i == 1) {
                        download.setRequisitionNo(cell.getTextContent());
                    } else if (i == 2) {
                        download.setFinancialYear(cell.getTextContent());
                    } else if (i == 3) {
                        download.setQuarter(cell.getTextContent());
                    } else if (i == 4) {
                        download.setFormType(cell.getTextContent());
                    } else if (i == 5) {
                        download.setDownloadType(cell.getTextContent());
                    } else if (i == 6) {
                        download.setDownloadStatus(cell.getTextContent());
                    } else if (i == 7) {
                        download.setRemarks(cell.getTextContent());
                    }
                    i++;
                }

                downloadList.add(download); //Add the object to downloadList
                in++;
            }

            DownloadFilelList.clear();

            DownloadFilelList.addAll(downloadList);
            downloadFileTable.setItems(DownloadFilelList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes downloadFileTable as shown into a new xls named File plus a timestamp in Downloads,
     * titles first, nulls as empty cells.
     */
    @FXML
    void download(ActionEvent event) {

        try {
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String excelFilePath = System.getProperty("user.home") + "/Downloads/File" + fileName + ".xls";

            Workbook workbook = new HSSFWorkbook();
            Sheet spreadsheet = workbook.createSheet("DownloadFile Data");
            Row row = spreadsheet.createRow(0);

            for (int j = 0; j < downloadFileTable.getColumns().size(); j++) {
                row.createCell(j).setCellValue(downloadFileTable.getColumns().get(j).getText());
            }

            for (int i = 0; i < downloadFileTable.getItems().size(); i++) {
                row = spreadsheet.createRow(i + 1);
                for (int j = 0; j < downloadFileTable.getColumns().size(); j++) {
                    if (downloadFileTable.getColumns().get(j).getCellData(i) != null) {
                        row.createCell(j).setCellValue(downloadFileTable.getColumns().get(j).getCellData(i).toString());
                    } else {
                        row.createCell(j).setCellValue("");
                    }
                }
            }

            FileOutputStream fileOut = new FileOutputStream(excelFilePath);
            workbook.write(fileOut);
            fileOut.close();
            workbook.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the challan combo when clicked. For TdsPac, challans for the quarter and form on the
     * detail form come from the database; the quarter is bound twice, so a quarter text of Y lists
     * every quarter. Other permissions reuse the CD values updateNsdl collected.
     */
    @FXML
    void nsdlChallanNoMC(MouseEvent event) {
        if (permission.equalsIgnoreCase("TdsPac")) {
            String sql = "select ChallanSrNo from ( select distinct challan.Challan as ChallanSrNo, (tran.period) as challan From challan, tran, formverification where challan.period = tran.period and challan.period is not null and (challan.Quarter = ? or ? = 'Y') and formverification.tdscode = tran.tdscd and formverification.formno = ?"
                    + " group by challan.Challan, tran.period )";

            List<String> challan = new ArrayList<>();
            try {
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, nsdlQuater.getText());
                ps.setString(2, nsdlQuater.getText());
                ps.setString(3, nsdlFormNo.getText());
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    challan.add(rs.getString("ChallanSrNo"));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If clearing sets the value to null, loadChallanDetails ignores that change.
            nsdlChallanSno.getItems().clear();
            nsdlChallanSno.getItems().addAll(challan);
        } else {
            nsdlChallanSno.getItems().clear();
            nsdlChallanSno.getItems().addAll(listOfFinYear);
        }
    }

    /**
     * Same query for the download-form tab, whatever the permission, using its quarter and form
     * fields.
     */
    @FXML
    void nsdlChallanNoMCd(MouseEvent event) {
        String sql = "select ChallanSrNo from ( select distinct challan.Challan as ChallanSrNo, (tran.period) as challan From challan, tran, formverification where challan.period = tran.period and challan.period is not null and (challan.Quarter = ? or ? = 'Y') and formverification.tdscode = tran.tdscd and formverification.formno = ?"
                + " group by challan.Challan, tran.period )";

        List<String> challan = new ArrayList<>();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, nsdlQuaterd.getText());
            ps.setString(2, nsdlQuaterd.getText());
            ps.setString(3, nsdlFormNod.getText());
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                challan.add(rs.getString("ChallanSrNo"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nsdlChallanSnod.getItems().clear();
        nsdlChallanSnod.getItems().addAll(challan);

    }

    /**
     * Same query for the justification-report tab, using its quarter and form fields.
     */
    @FXML
    void nsdlChallanNoMCj(MouseEvent event) {
        String sql = "select ChallanSrNo from ( select distinct challan.Challan as ChallanSrNo, (tran.period) as challan From challan, tran, formverification where challan.period = tran.period and challan.period is not null and (challan.Quarter = ? or ? = 'Y') and formverification.tdscode = tran.tdscd and formverification.formno = ?"
                + " group by challan.Challan, tran.period )";

        List<String> challan = new ArrayList<>();
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, nsdlQuaterj.getText());
            ps.setString(2, nsdlQuaterj.getText());
            ps.setString(3, nsdlFormNoj.getText());
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                challan.add(rs.getString("ChallanSrNo"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        nsdlChallanSnoj.getItems().clear();
        nsdlChallanSnoj.getItems().addAll(challan);

    }

    @FXML
    void handle(KeyEvent event) {
    }

    /**
     * Runs on the FX thread when ExtenderTaskVc succeeds; reloads from the cache file and reports
     * by lastTaskSucceeded.
     */
    private void finishVcPanLoad(WorkerStateEvent e) {
        loadVcPanDetails(permission);
        progressTab.setText(lastTaskSucceeded ? "All PAN verified Completed" : "Server timeout Trace Website NetWork Issue Please Try again later");
    }

    /**
     * On a tick, loads any existing properties, sets tanNo, userId and password to the current
     * fields and stores them as text, creating the file first when needed; other keys already in
     * the file are kept.
     */
    private void saveCredentials(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (newValue != null && newValue == true) {
            try {
                File file = new File(propertiesLic);
                Properties properties = new Properties();
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileInputStream inputStream = new FileInputStream(file);
                properties.load(inputStream);
                inputStream.close();
                // Opening the output stream truncates the file, which is why it is loaded and
                // closed first.
                FileOutputStream outputStream = new FileOutputStream(file);

                properties.setProperty("tanNo", tanNumber.getText());
                properties.setProperty("userId", userId.getText());
                properties.setProperty("password", password.getText());

                properties.store(outputStream, "Create Section");
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a new challan, clears the detail fields and refills them. TdsPac reads the challan's rows
     * from the database; other permissions scan the record file, where a CD record whose field 11
     * equals the choice gives BSR (field 21), amount (field 11) and date (field 17), and the DD
     * records after it give up to three PAN and amount pairs (fields 9 and 13).
     */
    private void loadChallanDetails(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            nsdlBSR.clear();
            nsdlChallanDepositAmt.clear();
            nsdlDateOfDeposit.clear();
            deducteePan1.clear();
            deducteePan2.clear();
            deducteePan3.clear();

            deducteeAmount1.clear();
            deducteeAmount2.clear();
            deducteeAmount3.clear();

            if (permission.equalsIgnoreCase("TdsPac")) {
                String sql = "select distinct challan.Challan as ChallanSrNo,(tran.period) as challan,BSRCode,challan.chlndt as DateofDeposit,challan.amtpaid as ChallanAmt,payee.pan1,tran.tdsamt  From challan,tran,payee where challan.Challan = ? and challan.period=tran.period and tran.glcd = payee.glcd and challan.period is not null and challan.amtpaid >=3 and  (challan.Quarter = ? or ? ='Y')";
                try {
                    PreparedStatement ps = conn.prepareStatement(sql);
                    ps.setString(1, newValue);
                    ps.setString(2, nsdlQuater.getText());
                    ps.setString(3, nsdlQuater.getText());
                    ResultSet rs = ps.executeQuery();

                    showChallanRows(rs, nsdlBSR, nsdlChallanDepositAmt, nsdlDateOfDeposit,
                            new TextField[] { deducteePan1, deducteePan2, deducteePan3 },
                            new TextField[] { deducteeAmount1, deducteeAmount2, deducteeAmount3 });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    BufferedReader br = new BufferedReader(new FileReader(FILE_PANLIST));
                    String readLine = "";
                    int i = 1;
                    String str = "";
                    nsdlBSR.clear();
                    nsdlChallanDepositAmt.clear();
                    nsdlDateOfDeposit.clear();
                    deducteePan1.clear();
                    deducteePan2.clear();
                    deducteePan3.clear();

                    deducteeAmount1.clear();
                    deducteeAmount2.clear();
                    deducteeAmount3.clear();

                    while ((readLine = br.readLine()) != null) {

                        String[] line = readLine.split("\\^");
                        // str always holds the last CD key seen, so each DD record belongs to the
                        // CD above it.
                        if (line[1].equals("CD")) {
                            str = line[11];
                            if (newValue.equalsIgnoreCase(str)) {
                                nsdlBSR.setText(line[21]);
                                nsdlChallanDepositAmt.setText(line[11]);
                                nsdlDateOfDeposit.setText(line[17]);
                            }
                        } else if (line[1].equals("DD")) {
                            if (newValue.equalsIgnoreCase(str)) {
                                // With four DD records under the chosen CD, the first three fill
                                // the fields and the fourth is counted but not shown.
                                if (i == 1) {
                                    deducteePan1.setText(line[9]);
                                    deducteeAmount1.setText(line[13]);

                                } else if (i == 2) {
                                    deducteePan2.setText(line[9]);
                                    deducteeAmount2.setText(line[13]);

                                } else if (i == 3) {
                                    deducteePan3.setText(line[9]);
                                    deducteeAmount3.setText(line[13]);

                                }
                                i++;
                            }
                        }
                    }

                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a TdsPac challan's rows, one per deductee: BSR code, challan amount and date from the row,
     * and PAN i and amount i from the i-th row, up to as many as there are fields.
     */
    private void showChallanRows(ResultSet rs, TextField bsr, TextField challanAmt, TextField dateOfDeposit,
            TextField[] pans, TextField[] amounts) throws SQLException {
        // Reads at most pans.length rows; BSR, amount and date are overwritten by each row, so the
        // last row read sets them, and fields for absent rows stay cleared. Two rows fill PAN 1
        // and 2 and leave 3 empty.
        for (int i = 0; i < pans.length && rs.next(); i++) {
            bsr.setText(rs.getString("BSRCode"));
            challanAmt.setText(rs.getString("ChallanAmt"));
            dateOfDeposit.setText(rs.getString("DateofDeposit"));
            pans[i].setText(rs.getString("pan1"));
            amounts[i].setText(rs.getString("tdsamt"));
        }
    }

    /**
     * Download-form tab version, always from the database whatever the permission.
     */
    private void loadChallanDetailsD(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            try {

                nsdlBSRd.clear();
                nsdlChallanDepositAmtd.clear();
                nsdlDateOfDepositd.clear();
                deducteePan1d.clear();
                deducteePan2d.clear();
                deducteePan3d.clear();

                deducteeAmount1d.clear();
                deducteeAmount2d.clear();
                deducteeAmount3d.clear();

                String sql = "select distinct challan.Challan as ChallanSrNo,(tran.period) as challan,BSRCode,challan.chlndt as DateofDeposit,challan.amtpaid as ChallanAmt,payee.pan1,tran.tdsamt  From challan,tran,payee where challan.Challan = ? and challan.period=tran.period and tran.glcd = payee.glcd and challan.period is not null and challan.amtpaid >=3 and  (challan.Quarter = ? or ? ='Y')";
                try {
                    PreparedStatement ps = conn.prepareStatement(sql);
                    ps.setString(1, newValue);
                    ps.setString(2, nsdlQuaterd.getText());
                    ps.setString(3, nsdlQuaterd.getText());
                    ResultSet rs = ps.executeQuery();

                    showChallanRows(rs, nsdlBSRd, nsdlChallanDepositAmtd, nsdlDateOfDepositd,
                            new TextField[] { deducteePan1d, deducteePan2d, deducteePan3d },
                            new TextField[] { deducteeAmount1d, deducteeAmount2d, deducteeAmount3d });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Justification-report tab version, likewise always from the database.
     */
    private void loadChallanDetailsJ(ObservableValue observable, String oldValue, String newValue) {

        if (newValue != null) {

            try {

                nsdlBSRj.clear();
                nsdlChallanDepositAmtj.clear();
                nsdlDateOfDepositj.clear();
                deducteePan1j.clear();
                deducteePan2j.clear();
                deducteePan3j.clear();

                deducteeAmount1j.clear();
                deducteeAmount2j.clear();
                deducteeAmount3j.clear();

                String sql = "select distinct challan.Challan as ChallanSrNo,(tran.period) as challan,BSRCode,challan.chlndt as DateofDeposit,challan.amtpaid as ChallanAmt,payee.pan1,tran.tdsamt  From challan,tran,payee where challan.Challan = ? and challan.period=tran.period and tran.glcd = payee.glcd and challan.period is not null and challan.amtpaid >=3 and  (challan.Quarter = ? or ? ='Y')";
                try {
                    PreparedStatement ps = conn.prepareStatement(sql);
                    ps.setString(1, newValue);
                    ps.setString(2, nsdlQuaterj.getText());
                    ps.setString(3, nsdlQuaterj.getText());
                    ResultSet rs = ps.executeQuery();

                    showChallanRows(rs, nsdlBSRj, nsdlChallanDepositAmtj, nsdlDateOfDepositj,
                            new TextField[] { deducteePan1j, deducteePan2j, deducteePan3j },
                            new TextField[] { deducteeAmount1j, deducteeAmount2j, deducteeAmount3j });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the FX thread after a PAN task succeeds; reloads the list and reports by
     * lastTaskSucceeded.
     */
    private void loadPanDetailsOnSuccess(WorkerStateEvent e) {
        loadPanDetails(permission);
        progressTab.setText(lastTaskSucceeded ? "All PAN verified Completed" : "Server timeout Trace Website NetWork Issue Please Try again later");
    }

    private void loadPanDetailsOnFailure(WorkerStateEvent e) {
        loadPanDetails(permission);

    }
    
    /**
     * Looks up on the site each PAN in PanVerficationList that has no PANVerificationDetail row
     * and inserts a new dated row for it; stored PANs are left alone.
     */
    class ExtenderSalTask extends Task<Object> {
        boolean listString = false;

        /**
         * listString is never set and stays false; the outcome of the run is left in the shared
         * lastTaskSucceeded.
         */
        @Override
        protected Object call() throws Exception {
            lastTaskSucceeded = functThatTakeLotOfTime();
            return listString;
        }
        
        /**
         * Updates the datas based on verified status
         * of PAN Number from Traces
         */
        
        private boolean functThatTakeLotOfTime() {
            try {           
                progressTab.setVisible(true);     
                
                // index counts portal lookups; every 40th waits five seconds first, as before
                // lookups 40 and 80.
                int index = 0;
                int delay = 40;
                
                // One prepared insert is reused for every PAN.
                PreparedStatement stmt = conn.prepareStatement("INSERT INTO PANVerificationDetail (VerifyDate, "
                        + "PAN, Name, Status) VALUES (getDate(), ?, ?, ?)");
                String fullName ="";
                String status ="";
                String sql = "select * from PANVerificationDetail where PAN = ?";
                
                for (PanVerfication panVerfication : PanVerficationList) {            
                    
                    PreparedStatement query = conn.prepareStatement(sql);
                    query.setString(1, panVerfication.getPanNo());
                    ResultSet rs = query.executeQuery();
                    // Only PANs with no stored row are looked up; a stored PAN costs one query and
                    // no portal request.
                    if (!rs.next()) {
                            
                            index++;
                                
                            // pause every few requests to avoid flooding the site
                            if (index % delay == 0) {
                                Thread.sleep(5000);
                            }               
                            
                            HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
                            HtmlPage panVerificationPage = panVerificationLink.click();
                            if (!panVerificationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_PAN_PAGE))
                            {
                                throw new TracesException("Pan verification page did not loaded properly");
                            }

                            HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
                            pannumber.setValueAttribute(panVerfication.getPanNo());

                            HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
                            formSelect.setSelectedIndex(formType(panVerfication.getFormNo()));

                            HtmlSubmitInput goButton = (HtmlSubmitInput)panVerificationPage.getElementById("clickGo1");
                            HtmlPage panVerificationresult = goButton.click();                    
                            
                            System.out.print("FormNo " +panVerfication.getFormNo() + " --PanNo "+panVerfication.getPanNo());
                            
                            HtmlTableCell statusCell = (HtmlTableCell)panVerificationresult.getElementById("status");
                            HtmlTableCell nameCell = (HtmlTableCell)panVerificationresult.getElementById("name");

                            fullName = nameCell.asNormalizedText();
                            status = statusCell.asNormalizedText();
                            System.out.println("---fullName " + fullName  + "---status " + status);
                            
                            // Active is stored as Active; every other outcome stores an empty
                            // status with the portal's name.
                            if (status.equalsIgnoreCase("Active")) {
                                status = "Active";
                            } else {            
                                if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                                    status = "";

                                } else { 
                                    status = "";

                                }
                            }
                       stmt.setString(1, panVerfication.getPanNo());
                       stmt.setString(2, fullName);
                       stmt.setString(3, status);
                       stmt.executeUpdate(); 
                    }        
                }
                // Reached only when every PAN went through; any exception ends the run with false,
                // and rows already inserted stay.
                return true;
            } catch (Exception exception) {
                return false;
            }
        }    
    }
    
       class ExtenderTask extends Task<Object> {

        /**
         * Never assigned, so call returns false; the outcome goes to lastTaskSucceeded instead.
         */
        private boolean listString;

        @Override
        protected Object call() throws Exception {
            lastTaskSucceeded = functThatTakeLotOfTime();
            return listString;
        }
        
        /**
         * Updates the datas based on verified status
         * of PAN Number from Traces
         */
        
        private boolean functThatTakeLotOfTime() {
            // Walks PanVerficationList once, re-reading the PAN cache file for each PAN. Traced
            // through both branches, every PAN gets exactly one portal lookup and one appended
            // line: a cached PAN takes the first lookup and is written by the if below; an
            // uncached one skips it and is looked up in the else branch, because its status is
            // still Already Verified.
            try {           
                progressTab.setVisible(true);     
                
                // index counts lookups from both branches; every 40th waits five seconds.
                int index = 0;
                int delay = 40;
                String fullName ="";
                String status ="";
            
                // Read PAN Verification
                for (PanVerfication panVerfication : PanVerficationList) {

                    BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(directory + "/" + tanNumber.getText() + "_PanVerification.txt"));
                    String readLineVerfiy = "";   
                    String[] lineVerfiy;
                    boolean panIsThere = false;

                    while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                        lineVerfiy = readLineVerfiy.split("\\,");

                        // A PAN on any line of the file makes panIsThere true. An empty file
                        // leaves it false, and a missing file throws and ends the whole run with
                        // false.
                        panIsThere |= lineVerfiy.length > 0 && panVerfication.getPanNo()
                                .equals(lineVerfiy[0]);
                    }

                    bufferedReaderVerfiy.close();    
                       
                    // These defaults mark a PAN not yet looked up in this run.
                    fullName = panVerfication.getTracesName();
                    status = "Already Verified";
                    if (panIsThere) {

                        index++;

                        // pause every few requests to avoid flooding the site
                        if (index % delay == 0) {
                            Thread.sleep(5000);
                        }
                        
                        HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
                        HtmlPage panVerificationPage = panVerificationLink.click();
                        if (!panVerificationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_PAN_PAGE))
                        {
                            throw new TracesException("Pan verification page did not loaded properly");
                        }
                        
                        HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
                        pannumber.setValueAttribute(panVerfication.getPanNo());

                        HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
                        formSelect.setSelectedIndex(formType(panVerfication.getFormNo()));

                        HtmlSubmitInput goButton = (HtmlSubmitInput)panVerificationPage.getElementById("clickGo1");
                        HtmlPage panVerificationresult = goButton.click();                    

                        System.out.print("FormNo " +panVerfication.getFormNo() + " --PanNo "+panVerfication.getPanNo());

                        HtmlTableCell statusCell = (HtmlTableCell)panVerificationresult.getElementById("status");
                        HtmlTableCell nameCell = (HtmlTableCell)panVerificationresult.getElementById("name");

                        fullName = nameCell.asNormalizedText();
                        status = statusCell.asNormalizedText();
                        System.out.println("---fullName " + fullName  + "---status " + status);

                        if (status.equalsIgnoreCase("Active")) {
                            // Active becomes Verified in the file; every other outcome writes an
                            // empty status.
                            status = "Verified";
                        } else {            
                            if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                                status = "";

                            } else { 
                                status = "";

                            }
                        }

                    } 

                    // Only a PAN looked up in the block above passes; the else branch does the
                    // lookup for the rest.
                    if (fullName != null && !status.equalsIgnoreCase("Already Verified")) {
                        // PAN Verification Text file
                        panFileWrite(panVerfication.getPanNo(), status, fullName);
                    } else {
                        index++;

                        if (index % delay == 0) {
                            Thread.sleep(5000);
                        }
                        
                        HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
                        HtmlPage panVerificationPage = panVerificationLink.click();
                        if (!panVerificationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_PAN_PAGE))
                        {
                            throw new TracesException("Pan verification page did not loaded properly");
                        }
                        
                        HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
                        pannumber.setValueAttribute(panVerfication.getPanNo());

                        HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
                        formSelect.setSelectedIndex(formType(panVerfication.getFormNo()));

                        HtmlSubmitInput goButton = (HtmlSubmitInput)panVerificationPage.getElementById("clickGo1");
                        HtmlPage panVerificationresult = goButton.click();                    

                        System.out.print("FormNo " +panVerfication.getFormNo() + " --PanNo "+panVerfication.getPanNo());

                        HtmlTableCell statusCell = (HtmlTableCell)panVerificationresult.getElementById("status");
                        HtmlTableCell nameCell = (HtmlTableCell)panVerificationresult.getElementById("name");

                        fullName = nameCell.asNormalizedText();
                        status = statusCell.asNormalizedText();
                        System.out.println("---fullName " + fullName  + "---status " + status);

                        if (status.equalsIgnoreCase("Active")) {
                            status = "Verified";
                        } else {            
                            if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                                status = "";

                            } else { 
                                status = "";

                            }
                        }                                              
               
                        // PAN Verification Text file
                        panFileWrite(panVerfication.getPanNo(), status, fullName);                  
                    } 
                }
                // Any exception, such as a page title mismatch, ends the run with false; lines
                // already appended stay.
                return true;
            } catch (Exception exception) {
                return false;
            }
        }    
    }

       class ExtenderTaskVc extends Task<Object> {

        /**
         * Never assigned; call returns false and reports through lastTaskSucceeded.
         */
        private boolean listString;

        /**
         * Validates the 197 certificate of each PAN Number
         * on Traces and appends the result to the TAN's
         * certificate verification file
         */
       
        @Override
        protected Object call() throws Exception {
            lastTaskSucceeded = functThatTakeLotOfTime();
            return listString;
        }
        
        /**
         * For each row of ValidateCertificateList, reads the VC cache file, then may query the
         * portal's 197 form up to twice: once when the PAN is cached and once when the row has no
         * portal certificate number. Each query with at least 18 result cells appends one line,
         * and any exception ends the run with false.
         */
        private boolean functThatTakeLotOfTime() {
            try {
                String certificateNumber = "";  
                // The same file the reader below opens, so lines appended for one row are seen
                // when the next row reads it.
                String path = directory + "/" + tanNumber.getText() 
                        + "_VcPanVerification.txt";
                Path fileWriter = Paths.get(path);                                        
                
                // index counts lookups from both blocks; every 40th waits fifty seconds.
                int index = 0;
                int delay = 40;
                
                for (ValidateCertificate validateCertificate : ValidateCertificateList) {
                    BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(directory + "/" + tanNumber.getText() + "_VcPanVerification.txt"));
                    String readLineVerfiy = "";  
                    String[] lineVerfiy;
                    boolean panIsThere = false;

                    while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                        lineVerfiy = readLineVerfiy.split("\\,");

                        // As in the PAN task, a PAN on any line of the file makes panIsThere true.
                        panIsThere |= lineVerfiy.length > 0 && validateCertificate.getPan()
                                .equals(lineVerfiy[0]);
                    }

                    bufferedReaderVerfiy.close();                
                                    
                    // Taken from the row as loaded, not from the file just read, so appends during
                    // this run do not change it.
                    certificateNumber = validateCertificate.getTracesCertificateNumber();                         
                                                          
                    // A PAN already in the cache is queried again and, with enough cells, gets
                    // another line appended.
                    if(panIsThere) {                     
                        
                        index++;
                                
                        // pause every few requests to avoid flooding the site
                        if (index % delay == 0) {
                            Thread.sleep(50000);
                        }
                        
                        //Traces Website
                        HtmlListItem menuAnchor = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");
                        HtmlPage menuPage = (HtmlPage) menuAnchor.mouseOver();                                                   
                        
                        HtmlAnchor page197 = menuPage.getFirstByXPath("//a[@href='/app/ded/197certiverfication.xhtml']");
                        HtmlPage certiverficationPage = page197.click();
                        if (!certiverficationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_197VC_PAGE))
                        {
                            throw new TracesException("197 verification page did not loaded properly");
                        }

                        HtmlTextInput deducteePan = (HtmlTextInput)certiverficationPage.getElementById("deducteePan");
                        deducteePan.setValueAttribute(validateCertificate.getPan());

                        HtmlSelect formSelect = (HtmlSelect)certiverficationPage.getElementById("financialYear");
                        // fY arrives in four-digit form and is mapped by financialYearUserInput.
                        formSelect.setSelectedIndex(financialYearUserInput(validateCertificate.getfY()));

                        HtmlButtonInput goButton = (HtmlButtonInput)certiverficationPage.getElementById("clickGo");
                        HtmlPage certiverficationresult = goButton.click();
                        
                        HtmlTable table = certiverficationresult.getHtmlElementById("certiVerifyTab");
                        List<String> rowArrayList = new  ArrayList<>();
                        // The cells of every row after the header are flattened into one list, and
                        // only the first 18 are written. A single 18-cell data row fills indices 0
                        // to 17. Fewer than 18 cells, as when the PAN has no certificate, write
                        // nothing and the run goes on; cells of later rows are dropped.
                        int i = 0;
                        // skip the header row
                        for (HtmlTableRow row : table.getRows()) {
                            if (i >= 1) {
                                for (HtmlTableCell cell: row.getCells()) {
                                    rowArrayList.add(cell.getTextContent());
                                }
                            }
                            i++;
                        }                   

                       if (rowArrayList.size() >= 18) {
                           BufferedWriter writer = Files.newBufferedWriter(fileWriter, StandardOpenOption.APPEND);
                           writer.write(System.lineSeparator());
                           writer.write(validateCertificate.getPan()+","+rowArrayList.get(0)
                                   +","+rowArrayList.get(1)+","+rowArrayList.get(2)+","
                                   +rowArrayList.get(3)+","+rowArrayList.get(4)+","
                                   +rowArrayList.get(5)+","+rowArrayList.get(6)+","
                                   +rowArrayList.get(7)+","+rowArrayList.get(8)+","
                                   +rowArrayList.get(9)+","+rowArrayList.get(10)+","
                                   +rowArrayList.get(11)+","+rowArrayList.get(12)+","
                                   +rowArrayList.get(13)+","+rowArrayList.get(14)+","
                                   +rowArrayList.get(15)+","+rowArrayList.get(16)+","
                                   +rowArrayList.get(17));
                           writer.close();
                       }
                    } 

                    // This check is independent of panIsThere: a row that the list gave no portal
                    // values (no certificate number) is looked up and its cells are appended.
                    if(certificateNumber == null || certificateNumber.isEmpty()) {
                        index++;
                                
                        if (index % delay == 0) {
                            Thread.sleep(50000);
                        }
                        // Traces Website 
                        HtmlListItem menuAnchor = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");
                        HtmlPage menuPage = (HtmlPage) menuAnchor.mouseOver();                             

                        HtmlAnchor page197 = menuPage.getFirstByXPath("//a[@href='/app/ded/197certiverfication.xhtml']");
                        HtmlPage certiverficationPage = page197.click();
                        if (!certiverficationPage.getTitleText().equalsIgnoreCase(TRACES_TITLE_197VC_PAGE))
                        {
                            throw new TracesException("197 verification page did not loaded properly");
                        }
                        
                        HtmlTextInput deducteePan = (HtmlTextInput)certiverficationPage.getElementById("deducteePan");
                        deducteePan.setValueAttribute(validateCertificate.getPan());

                        HtmlSelect formSelect = (HtmlSelect)certiverficationPage.getElementById("financialYear");
                        formSelect.setSelectedIndex(financialYearUserInput(validateCertificate.getfY()));

                        HtmlButtonInput goButton = (HtmlButtonInput)certiverficationPage.getElementById("clickGo");
                        HtmlPage certiverficationresult = goButton.click();
                                                
                        HtmlTable table = certiverficationresult.getHtmlElementById("certiVerifyTab");
                        List<String> rowArrayList = new  ArrayList<>();
                        int i = 0;
                        // skip the header row
                        for (HtmlTableRow row : table.getRows()) {
                            if (i >= 1) {
                                for (HtmlTableCell cell: row.getCells()) {
                                    rowArrayList.add(cell.getTextContent());
                                }
                            }
                            i++;
                        }                    
                        
                       if (rowArrayList.size() >= 18) {
                           BufferedWriter writer = Files.newBufferedWriter(fileWriter, StandardOpenOption.APPEND);
                           writer.write(System.lineSeparator());
                           writer.write(validateCertificate.getPan()+","+rowArrayList.get(0)
                                   +","+rowArrayList.get(1)+","+rowArrayList.get(2)+","
                                   +rowArrayList.get(3)+","+rowArrayList.get(4)+","
                                   +rowArrayList.get(5)+","+rowArrayList.get(6)+","
                                   +rowArrayList.get(7)+","+rowArrayList.get(8)+","
                                   +rowArrayList.get(9)+","+rowArrayList.get(10)+","
                                   +rowArrayList.get(11)+","+rowArrayList.get(12)+","
                                   +rowArrayList.get(13)+","+rowArrayList.get(14)+","
                                   +rowArrayList.get(15)+","+rowArrayList.get(16)+","
                                   +rowArrayList.get(17));
                           writer.close();
                       }                             
                    }
                }
                return true;
            } catch (Exception exception) {
                return false;
            }
        }
    }
       
     class ExtenderTaskVcPan extends Task<Object> {

        /**
         * Holds the rows built so far; call returns this list as the task's value, with whatever
         * rows were added before any failure.
         */
        private final List<PanVerfication> listPanVerfication = new ArrayList<>();

        /**
         * Loads the deductees' PAN Numbers from the database
         * and fills in the Traces name and status already
         * stored in the TAN's PAN verification file; the rows
         * are the task's value
         */
        
        @Override
        protected Object call() throws Exception {
            lastTaskSucceeded = functThatTakeLotOfTime();
            return listPanVerfication;
        }

        /**
         * For every deductee row, reopens the PAN cache file and copies name and status from it;
         * the first exception ends the load with false.
         */
        private boolean functThatTakeLotOfTime() {

            try {
                progressTab.setVisible(true);
                
                // Only deductees with a non-empty PAN other than the three placeholder values, a
                // matching TdsCode and at least one transaction are loaded. Name and Status start
                // empty, the financial year is the loaded one, and Verified reads No when the
                // column is null or N.
                String sql = "Select distinct p.DeducteeCode,p.DeducteeName,eFormNo as 'Form Number',p.PAN,"
                            + "'<<Click Here>>' as Verify,'' as Name,'' as Status,"
                            + "? as FinancialYear, Case when isnull(Verified,'N') ='N' then 'No' else 'Yes' end Verified "
                            + "from DeducteeMaster p "
                            + "inner join TdsCode f on p.tdscode=f.TDSCODE "
                            + "inner join Transactions t on p.deducteecode=t.deducteecode  "
                            + "where (p.Pan is not null and p.PAN <>'' and p.Pan not in ('PANNOTAVBL','PANAPPLIED','PANINVALID'))";
                
                PreparedStatement ps = conn.prepareStatement(sql);
                // The financial-year column is simply the bound finYear.
                ps.setString(1, finYear);
                ResultSet rs = ps.executeQuery();

                PanVerfication panverfication;

                int i = 0;
                
                while (rs.next()){ 
                    panverfication = new PanVerfication();
                    // Serial numbers start at 0 here, as in fetColumnList.
                    panverfication.setSerialNo(String.valueOf(i++));
                    panverfication.setLineNo(rs.getString("DeducteeCode"));
                    panverfication.setName(rs.getString("DeducteeName"));
                    panverfication.setFormNo(rs.getString("Form Number"));
                    panverfication.setPanNo(rs.getString("PAN"));
                    panverfication.setFinYear(rs.getString("FinancialYear"));
                    
                    // Read PAN Verification Text file
                    File fileVerfiy = new File(directory + "/" + tanNumber.getText() + "_" + "PanVerification.txt");
                    BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(fileVerfiy));
                    String readLineVerfiy = "";
                    String[] lineVerfiy;

                    while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                        lineVerfiy = readLineVerfiy.split("\\,");

                        // The last matching line gives the name and status, as in panReader; until
                        // a line matches, they are the empty query columns. Lines are read as PAN,
                        // status, name. A matching line with fewer than three fields throws and
                        // ends the load with false.
                        if(lineVerfiy.length > 0 && rs.getString("PAN").equals(lineVerfiy[0])) {
                            panverfication.setTracesName(lineVerfiy[2]);
                            panverfication.setPanStatus(lineVerfiy[1]);
                        } else if (panverfication.getTracesName() == null) {
                            panverfication.setTracesName(rs.getString("Name"));
                            panverfication.setPanStatus(rs.getString("Status"));
                        }
                    }

                    bufferedReaderVerfiy.close();                 
                    
                    System.out.println(i);
                    listPanVerfication.add(panverfication);
                }
                return true;
            } catch (Exception exception) {
                return false;
            }
        }
    }
}
