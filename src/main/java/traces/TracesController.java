package traces;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.client.RestTemplate;

public class TracesController implements Initializable {
	@FXML
	private ImageView tdslogo;
	@FXML
	private ImageView fastlogo;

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
	private Label error;
	@FXML
	private TextField tanNumber;
	@FXML
	private TextField userId;
	@FXML
	private PasswordField password;
	@FXML
	private ImageView capchaImage;
	@FXML
	private Button refresh;
	@FXML
	private TextField capcha;
	@FXML
	private CheckBox remPassword;
	@FXML
	private Label loginError;
	@FXML
	private Button login;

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
	@FXML
	private TableColumn<PanVerfication, String> colVerify;
	@FXML
	private TableColumn<PanVerfication, String> colTracesName;
	@FXML
	private TableColumn<PanVerfication, String> colPanStatus;
	@FXML
	private TableColumn<PanVerfication, String> colFinYear;
	@FXML
	private Label countRow;
	@FXML
	private Button update;
	@FXML
	private Button export;
	@FXML
	private Button Verify;
	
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
	@FXML
	private TableColumn<ValidateCertificate, String> colVcVerify;
	@FXML
	private TableColumn<ValidateCertificate, String> colFY;
	@FXML
	private TableColumn<ValidateCertificate, String> colReason;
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
	@FXML
	private RadioButton lastMonths;
	@FXML
	private HBox statementHbox;
	@FXML
	private ComboBox<String> financialYear;
	@FXML
	private ComboBox<String> quater;
	@FXML
	private ComboBox<String> type;
	@FXML
	private Button statusView;
	@FXML
	private Label versionNumber;
	@FXML
	private Label progressTab;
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
	
	@FXML
	private VBox vboxLayer;
	@FXML
	private HBox selectLayer;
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
	@FXML
	private TextField nsdlQuaterSelect;
	@FXML
	private TextField nsdlFormNoSelect;
	@FXML
	private TextField nsdlPRNSelect;
	@FXML
	private Button nsdlSelectSubmit;
	@FXML
	private HBox detailLayer;
	@FXML
	private TextField nsdlFinancialYear;
	@FXML
	private ComboBox<String> nsdlChallanSno;
	@FXML
	private TextField nsdlBSR;
	@FXML
	private TextField nsdlChallanDepositAmt;
	@FXML
	private TextField nsdlDateOfDeposit;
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
	@FXML
	private HBox gridLayer;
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
	@FXML
	private TableColumn<Nsdl, String> colSendRequest;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedDate;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedNumber;
	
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
	@FXML
	private ComboBox<String> nsdlChallanSnoj;
	@FXML
	private TextField nsdlBSRj;
	@FXML
	private TextField nsdlChallanDepositAmtj;
	@FXML
	private TextField nsdlDateOfDepositj;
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
	@FXML
	private TableColumn<Nsdl, String> colSendRequestj;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedDatej;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedNumberj;
	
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
	@FXML
	private ComboBox<String> nsdlChallanSnod;
	@FXML
	private TextField nsdlBSRd;
	@FXML
	private TextField nsdlChallanDepositAmtd;
	@FXML
	private TextField nsdlDateOfDepositd;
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
	@FXML
	private TableColumn<Nsdl, String> colSendRequestd;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedDated;
	@FXML
	private TableColumn<Nsdl, String> colLastRequestedNumberd;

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
	
	@FXML
	private Label labels;
	@FXML
	private Label labeld;
	@FXML
	private Label labelj;

	private static final String RENDERMAP_TOKEN = "oam.Flash.RENDERMAP.TOKEN";
	/**
	 * JSESSIONID is the standard servlet session cookie name.
	 */
	private static final String JSESSIONID_TOKEN = "JSESSIONID";

	/**
	 * Titles of the TRACES portal pages, held as exact text including the "|" separator.
	 */
	private static final String TRACES_TITLE_LOGIN_PAGE = "TRACES | Login";
	private static final String TRACES_TITLE_WELCOME_PAGE = "TRACES | Welcome Page";
	private static final String TRACES_URL = "https://www.tdscpc.gov.in/app/login.xhtml";
	private static final String CAPTCHA_URL = "https://www.tdscpc.gov.in/app/srv/GetCaptchaImg";
	private static final String TRACES_TITLE_PAN_PAGE = "TRACES | PAN Verification";
	private static final String TRACES_TITLE_197VC_PAGE = "TRACES | 197 Certificate Validation";
	private static final String TRACES_TITLE_STATUS_PAGE = "TRACES | Statement Filed Status";
	private static final String TRACES_TITLE_FILEDOWNLOAD_PAGE = "TRACES | File Download";

	private static String EXCEL_FILE_PATH = "";
	private static String FILE_PANLIST = "";

	private RestTemplate restTemplate;
	String cookies = "";

	/**
	 * Observable lists, so a TableView given one of these as its items refreshes when rows are
	 * added or removed.
	 */
	private final ObservableList<PanVerfication> PanVerficationList = FXCollections.observableArrayList();
	private final ObservableList<ValidateCertificate> ValidateCertificateList = FXCollections.observableArrayList();
	private final ObservableList<ReturnStatus> ReturnStatusList = FXCollections.observableArrayList();
	private final ObservableList<Nsdl> NsdlList = FXCollections.observableArrayList();
	private final ObservableList<Download> DownloadFilelList = FXCollections.observableArrayList();

	/**
	 * Fixed list ending at 2021-22; later financial years are offered only if added here.
	 */
	List<String> listFinYear = Arrays.asList("2008-09", "2009-10", "2010-11", "2011-12", "2012-13", "2013-14",
			"2014-15", "2015-16", "2016-17", "2017-18", "2018-19", "2019-20", "2020-21", "2021-22");
	List<String> listQuarter = Arrays.asList("Q1", "Q2", "Q3", "Q4");
	List<String> listFormType = Arrays.asList("24Q", "26Q", "27Q", "27EQ");

	/**
	 * Local files are kept under the user's home directory, so each OS user has a separate copy.
	 */
	private static final String home = System.getProperty("user.home");
	private static final String directory = home + "/PanNumbers";
	static String propertiesLic = home + "/rempassword.tdspaswd";

	/**
	 * The export handlers treat a non-null page as being logged in; being static, it outlives any
	 * single controller instance.
	 */
	static HtmlPage homePage = null;
	/**
	 * Static, so one browser session and its cookies are shared by every instance of this
	 * controller.
	 */
	static final WebClient webClient = new WebClient();
	Connection conn = null;
	static String companyCode = "";
	static String companyId = "";
	String permission = "";
	String accessName = "";
	
	static String finYear = "";
	
	static boolean exetp = false;
	
	/**
	 * Separate year lists for the plain, j and d NSDL grids.
	 */
	List<String> listOfFinYear = new ArrayList<>();
	List<String> listOfFinYearj = new ArrayList<>();
	List<String> listOfFinYeard = new ArrayList<>();

	/**
	 * Verify-button cells for the 197 VC table; a click hands that row's ValidateCertificate to
	 * updateValidateCertificate.
	 */
	Callback<TableColumn<ValidateCertificate, String>, TableCell<ValidateCertificate, String>> cellFactoryVc = new Callback<TableColumn<ValidateCertificate, String>, TableCell<ValidateCertificate, String>>() {
		@Override
		public TableCell<ValidateCertificate, String> call(
				final TableColumn<ValidateCertificate, String> param) {
			final TableCell<ValidateCertificate, String> cell = new TableCell<ValidateCertificate, String>() {
				// One button per cell object, reused across every row the cell is recycled onto.
				final Button btnEdit = new Button("Verify");

				@Override
				public void updateItem(String check, boolean empty) {
					super.updateItem(check, empty);
					// Empty cells fill the table below the last item; clearing the graphic keeps a
					// Verify button off those blank rows.
					if (empty) {
						setGraphic(null);
						setText(null);
					} else {
						// The handler is replaced on every updateItem and reads getIndex() only
						// when clicked, because TableView recycles cells; the button acts on
						// whichever row the cell shows at click time, not the row it was first
						// built for.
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
	 * There are three NSDL grids, with no suffix, with j and with d, and each gets its own
	 * factory; the factories differ only in which update method the button calls.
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
 * Same as cellFactoryNsdl, but the button calls updateNsdld.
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
	 * Same as cellFactoryNsdl, but the button calls updateNsdlj.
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
	 * Verify-button cells for the PAN table; a click hands that row's PanVerfication to
	 * updatePanVerfication.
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
	 * Handler for the PAN export; the checked exceptions it declares are not caught here.
	 */
	@FXML
	void export(ActionEvent event) throws EncryptedDocumentException, InvalidFormatException, IOException {
		// Export runs only after login, judged by homePage being set; the error label is cleared
		// first so an earlier message does not stay on screen.
		if (homePage != null) {
			error.setText("");
			export();
			progressTab.setText("Pls check download folder");
		}else {
			error.setText("Please login to continue");
		}
	}

	/**
	 * Same login check as export, but writes the 197 VC rows through exportvc.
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

	private void exportvc() {
		try {
			// hh is the 1-12 hour with no AM/PM marker; the name is only digits, ending in hour,
			// minute and second, so 3:07:09 in the afternoon ends it in 030709.
			String fileName = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
			// Written under the user's Downloads folder, which is where the "Pls check download
			// folder" message in exportVc points.
			String excelFilePath = System.getProperty("user.home") + "/Downloads/" + fileName + ".xlsx";
			// Twenty comma-separated names in the same order as the vcTable columns, from colVcSNo
			// to colVerified; the same string is passed to both writeHeaderLine and
			// writeDataLines.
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


}
