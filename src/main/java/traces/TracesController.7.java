package traces;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Controller for three tabs that share one pattern. Each tab's VBox shows either its grid layer or
 * its detail layer, never both. Fields ending in "d" belong to the download-form tab, fields
 * ending in "j" to the justification-report tab, and unsuffixed fields to the main tab.
 */
public class TracesController implements Initializable {

	@FXML
	private Tab downloadTab;
	@FXML
	private Tab downloadFormTab;
	@FXML
	private Tab justificationReportTab;
	@FXML
	private TableView<PanVerfication> panVerficationTable;
	@FXML
	private ComboBox<String> financialYear;
	@FXML
	private ComboBox<String> quater;

	@FXML
	private VBox vboxLayer;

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
	private Button nsdlSelectSubmit;

	@FXML
	private HBox detailLayer;

	@FXML
	private TextField nsdlFinancialYear;

	@FXML
	private HBox gridLayer;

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
	private HBox gridLayerj;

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
	private HBox gridLayerd;

	@FXML
	private Label labels;

	@FXML
	private Label labeld;

	@FXML
	private Label labelj;

	private static String FILE_PANLIST = "";

	static HtmlPage homePage = null;

	String permission = "";

	static String finYear = "";

	List<String> listOfFinYear = new ArrayList<>();

	private void exportToPan() {
		try {
			String fileName = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
			// Writes into the Downloads folder under the user's home. If that folder does not
			// exist, the stream fails and the catch below handles it.
			String excelFilePath = System.getProperty("user.home") + "/Downloads/Pan" + fileName + ".xls";
			Workbook workbook = new HSSFWorkbook();
			Sheet spreadsheet = workbook.createSheet("Pan Data");
			// Row 0 holds the column headers, so item i goes to sheet row i + 1.
			Row row = spreadsheet.createRow((int) 0);
			for (int j = 0; j < panVerficationTable.getColumns().size(); j++) {
				row.createCell(j).setCellValue(panVerficationTable.getColumns().get(j).getText());
			}
			for (int i = 0; i < panVerficationTable.getItems().size(); i++) {
				row = spreadsheet.createRow((int) i + 1);
				for (int j = 0; j < panVerficationTable.getColumns().size(); j++) {
					// A null cell is written as an empty string so that every column still gets a
					// cell.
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

	public static boolean validate(String field, String value, String pattern, Label errormgs) {
		// An empty value never reaches the pattern and gets the "Please Enter" message instead of
		// "Please Enter Valid".
		if (!value.isEmpty()) {
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(value);
			// A match counts only if the first match found is the whole value. For example, with
			// pattern "\\d+" the value "12ab" finds "12", which differs from the value, so it is
			// rejected.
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

	public static boolean emptyValidation(String field, boolean empty, Label errormgs) {
		if (!empty) {
			return true;
		} else {
			validationAlert(field, true, errormgs);
			return false;
		}
	}

	public static void validationAlert(String field, boolean empty, Label errormgs) {
		errormgs.setStyle("-fx-text-fill: red;");
		// "Status" always gets the "Please Select" message, whatever the empty flag says.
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
	 * Maps a two-digit-suffix year to its list position, counting from "2007-08" as 1. For
	 * example, "2015-16" gives 9. Matching ignores case, and any other text gives 0.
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
	 * Same numbering as financialYear but for four-digit end years, so "2015-2016" also gives 9.
	 * Unlisted years give 0.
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
	 * "Q1" to "Q4" give 1 to 4, ignoring case. Anything else gives 0.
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
	 * The result is used as a select index, so 0 for an unknown code picks the first option.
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

	@FXML
	void nsdlfile(ActionEvent event) {
		FileChooser chooser = new FileChooser();
		File file = chooser.showOpenDialog(null);
		if (file != null) {
			nsdlFileName.setText(file.getAbsolutePath());
			// The path is kept statically so that updateNsdl can reread the same file later.
			FILE_PANLIST = file.getAbsolutePath();
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String readLine = "";
				String line[];
				String quater = "";
				String formNo = "";
				// records are '^'-separated; the batch header (BH) holds form number and quarter
				while ((readLine = br.readLine()) != null) {
					// The '^' is escaped because split takes a regex. A line with too few fields
					// throws and ends the whole read through the catch below.
					line = readLine.split("\\^");
					if (line[1].equals("BH")) {
						// If several BH records exist, the last one's values are kept.
						formNo = line[4];
						quater = line[17];
					}
				}
				br.close();
				// The fields are filled only after the whole file is read, so a failed read leaves
				// them unchanged.
				nsdlQuaterSelect.setText(quater);
				nsdlFormNoSelect.setText(formNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateNsdl(Nsdl nsdl) {
		// Clearing before adding keeps exactly one layer in the VBox.
		vboxLayer.getChildren().clear();
		vboxLayer.getChildren().add(detailLayer);
		// "TdsPac" takes its values from the passed Nsdl object, ignoring case. Any other
		// permission rereads the chosen file.
		if (permission.equalsIgnoreCase("TdsPac")) {
			nsdlFinancialYear.setText(finYear);
			nsdlQuater.setText(nsdl.getQuarter());
			nsdlFormNo.setText(nsdl.getFormNumber());
			nsdlPRN.setText(nsdl.getPrnTokenDate());
		} else {
			try {
				BufferedReader br = new BufferedReader(new FileReader(FILE_PANLIST));
				String readLine = "";
				String line[];
				while ((readLine = br.readLine()) != null) {
					line = readLine.split("\\^");
					// Batch header fields: 16 is the year, 17 the quarter and 4 the form number.
					// CD records add their field 11 to listOfFinYear.
					if (line[1].equals("BH")) {
						nsdlFinancialYear.setText(line[16]);
						nsdlQuater.setText(line[17]);
						nsdlFormNo.setText(line[4]);
						nsdlPRN.setText(line[16]);
					} else if (line[1].equals("CD")) {
						// listOfFinYear is not cleared here, so each call appends the file's years
						// again.
						listOfFinYear.add(line[11]);
					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateNsdld(Nsdl nsdl) {
		vboxLayerd.getChildren().clear();
		vboxLayerd.getChildren().add(detailLayerd);
		nsdlFinancialYeard.setText(finYear);
		nsdlQuaterd.setText(nsdl.getQuarter());
		nsdlFormNod.setText(nsdl.getFormNumber());
		nsdlPRNd.setText(nsdl.getPrnTokenDate());
	}

	private void updateNsdlj(Nsdl nsdl) {
		vboxLayerj.getChildren().clear();
		vboxLayerj.getChildren().add(detailLayerj);
		nsdlFinancialYearj.setText(finYear);
		nsdlQuaterj.setText(nsdl.getQuarter());
		nsdlFormNoj.setText(nsdl.getFormNumber());
		nsdlPRNj.setText(nsdl.getPrnTokenDate());
	}

	@FXML
	void nsdlSelectSubmit(ActionEvent event) {
		vboxLayer.getChildren().clear();
		vboxLayer.getChildren().add(gridLayer);
		loadNsdlDetails(permission);
	}

	@FXML
	void jrBack(ActionEvent event) {
		vboxLayer.getChildren().clear();
		vboxLayer.getChildren().add(gridLayer);
	}

	@FXML
	void jrSubmit(ActionEvent event) throws IOException, TracesException {
		vboxLayer.getChildren().clear();
		vboxLayer.getChildren().add(detailLayer);

		// homePage starts as null and must already hold a page with the verification link before
		// any submit handler runs.
		HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title=' Verification']");
		HtmlPage panVerificationPage = panVerificationLink.click();

		// Stops before the element lookups if the click did not land on the PAN verification page.
		if (!panVerificationPage.getTitleText().equalsIgnoreCase("TRACES | PAN Verification")) {
			throw new TracesException("Pan verification page did not loaded properly");
		}

		HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
		pannumber.setValueAttribute("");

		HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
		formSelect.setSelectedIndex(formType(""));

		HtmlSubmitInput goButton = (HtmlSubmitInput) panVerificationPage.getElementById("clickGo1");
		HtmlPage panVerificationresult = goButton.click();
		HtmlTableCell statusCell = (HtmlTableCell) panVerificationresult.getElementById("status");
		HtmlTableCell nameCell = (HtmlTableCell) panVerificationresult.getElementById("name");

		String fullName = nameCell.asNormalizedText();
		String status = statusCell.asNormalizedText();

		// Only "Active" in any case counts as success. Every other result leaves status empty.
		if (status.equalsIgnoreCase("Active")) {
			status = "Active";
		} else if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
			status = "";
		} else {
			status = "";
		}

		// status is either "Active" or empty at this point.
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

	@FXML
	void jrSubmitj(ActionEvent event) throws IOException {
		vboxLayerj.getChildren().clear();
		vboxLayerj.getChildren().add(detailLayerj);

		HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title=' Verification']");
		HtmlPage panVerificationPage = panVerificationLink.click();

		HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
		formSelect.setSelectedIndex(formType(""));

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

	@FXML
	void jrSubmitd(ActionEvent event) throws IOException, TracesException {
		vboxLayerd.getChildren().clear();
		vboxLayerd.getChildren().add(detailLayerd);

		HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title=' Verification']");
		HtmlPage panVerificationPage = panVerificationLink.click();

		if (!panVerificationPage.getTitleText().equalsIgnoreCase("TRACES | PAN Verification")) {
			throw new TracesException("Pan verification page did not loaded properly");
		}

		HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
		pannumber.setValueAttribute("");

		HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
		formSelect.setSelectedIndex(formType(""));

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
	 * Shows the grid before loading so that the tab always opens on the list view.
	 */
	@FXML
	void downloadFormTab(Event event) {
		vboxLayerd.getChildren().clear();
		vboxLayerd.getChildren().add(gridLayerd);
		loadNsdlDetailsd(permission);
	}

	/**
	 * Same reset as the download-form tab, using the "j" layers.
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
}
