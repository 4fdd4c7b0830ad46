package traces;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlListItem;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlRadioButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * JavaFX controller that drives a logged-in TRACES session through HtmlUnit and reads or writes
 * deductor data over the JDBC connection in conn.
 */
public class TracesController implements Initializable {

    @FXML
    private Button update;

    @FXML
    private Button updateVC;

    @FXML
    private ComboBox<String> financialYear;

    @FXML
    private ComboBox<String> quater;

    @FXML
    private ComboBox<String> type;

    @FXML
    private TableView<ReturnStatus> stmtstatusTable;

    @FXML
    private VBox vboxLayer;

    @FXML
    private HBox selectLayer;

    @FXML
    private TextField nsdlQuaterSelect;

    @FXML
    private TextField nsdlFormNoSelect;

    @FXML
    private TextField nsdlPRNSelect;

    @FXML
    private HBox gridLayer;
    @FXML
    private TableView<Nsdl> nsdlTable;
    
   @FXML
    private TableView<Nsdl> nsdlTablej;
    
   @FXML
    private TableView<Nsdl> nsdlTabled;

    private static String FILE_PANLIST = "";
    private final ObservableList<ValidateCertificate> ValidateCertificateList = FXCollections.observableArrayList();
    private final ObservableList<ReturnStatus> ReturnStatusList = FXCollections.observableArrayList();
    private final ObservableList<Nsdl> NsdlList = FXCollections.observableArrayList();

    /**
     * Static, so every instance shares one session; the tab handlers do nothing while it is still
     * null.
     */
    static HtmlPage homePage = null;
    Connection conn = null;
    static String companyCode = "";
    String permission = "";
    static String finYear = "";

    // status true: search all filed statements; false: search by the selected year, quarter and form type
    private void stmtstatus(boolean status) {
        // Any failure below, including the title check, is only printed, so the table keeps the
        // rows it already showed.
        try {
            if (status) {
                System.out.println(homePage.getTitleText());
                HtmlListItem menuAnchor = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");
                // The submenu link is looked up in the page returned by mouseOver, not in
                // homePage.
                HtmlPage menuPage = (HtmlPage) menuAnchor.mouseOver();
                HtmlAnchor pagestmtstatus = menuPage.getFirstByXPath("//a[@href='/app/ded/stmtstatus.xhtml']");
                HtmlPage cstmtstatusPage = pagestmtstatus.click();
                System.out.println(cstmtstatusPage.getTitleText());
                // The title check stops the scrape when the menu click led somewhere other than
                // the filed-status page.
                if (!cstmtstatusPage.getTitleText().equalsIgnoreCase("TRACES | Statement Filed Status")) {
                    throw new TracesException("197 verification page did not loaded properly");
                }

                HtmlRadioButtonInput search = (HtmlRadioButtonInput) cstmtstatusPage.getElementById("search4");
                System.out.println(cstmtstatusPage.asXml());
                cstmtstatusPage = search.click();
                // The table is looked up only after a fixed 10000 ms pause following the radio
                // click.
                Thread.sleep(10000);
                // getHtmlElementById throws when the id is absent; the catch below then leaves the
                // list as it was.
                HtmlTable table = cstmtstatusPage.getHtmlElementById("stmtFiledStatusTab");
                List<ReturnStatus> returnStatusList = new ArrayList<>();
                int i;
                int in = 0;
                for (HtmlTableRow row : table.getRows()) {
                    System.out.println(in);
                    // Row 0 is skipped as the header; every later row becomes one ReturnStatus.
                    if (in >= 1) {
                        ReturnStatus returnstatus = new ReturnStatus();
                        i = 0;
                        for (HtmlTableCell cell : row.getCells()) {
                            // Cells map by position 0 to 8; cells past index 8 are ignored, and a
                            // shorter row leaves the remaining fields unset.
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
                // Cleared and refilled in place so the table shows only the latest search.
                ReturnStatusList.clear();
                ReturnStatusList.addAll(returnStatusList);
                stmtstatusTable.setItems(ReturnStatusList);

            } else {
                HtmlListItem menuAnchor = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");
                HtmlPage menuPage = (HtmlPage) menuAnchor.mouseOver();
                HtmlAnchor pagestmtstatus = menuPage.getFirstByXPath("//a[@href='/app/ded/stmtstatus.xhtml']");
                HtmlPage cstmtstatusPage = pagestmtstatus.click();
                System.out.println(cstmtstatusPage.getTitleText());
                if (!cstmtstatusPage.getTitleText().equalsIgnoreCase("TRACES | Statement Filed Status")) {
                    throw new TracesException("197 verification page did not loaded properly");
                }
                // This local finYear hides the static field of the same name inside this branch.
                HtmlSelect finYear = (HtmlSelect) cstmtstatusPage.getElementById("financialYear");
                // setSelectedIndex takes a position in the site's option list, so the value passed
                // must follow the site's option order, not the combo box's order.
                finYear.setSelectedIndex(financialYear(financialYear.getSelectionModel().getSelectedItem()));
                HtmlSelect quarter = (HtmlSelect) cstmtstatusPage.getElementById("quarter");
                quarter.setSelectedIndex(quarter(quater.getSelectionModel().getSelectedItem()));
                HtmlSelect formType = (HtmlSelect) cstmtstatusPage.getElementById("formType");
                formType.setSelectedIndex(formType(type.getSelectionModel().getSelectedItem()));
                HtmlButtonInput goButton = (HtmlButtonInput) cstmtstatusPage.getElementById("clickGo");
                HtmlPage stmtstatusResult = goButton.click();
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
     * For each certificate, updates the LowerRate row with the same deductee code if one exists,
     * otherwise inserts one. Each statement runs on its own; an exception ends the loop and
     * nothing here undoes rows already executed.
     */
    private void updateVC() {
        try {
            String sql = "";
            for (ValidateCertificate validateCertificate : ValidateCertificateList) {
                PreparedStatement stmt;
                if (saveOrUpdate(validateCertificate.getDeducteeCode())) {
                    // Matches on DeducteeCode alone, so every row carrying that code is updated.
                    // ThresholdLmt receives the amount consumed.
                    sql = "update LowerRate with(Updlock) Set AOCert = ?, FromDate = ?,ToDate= ?, TDS = ?, ThresholdLmt =?, Verified ='Y' Where DeducteeCode = ?";
                    stmt = conn.prepareStatement(sql);
                    stmt.setString(1, validateCertificate.getTracesCertificateNumber());
                    stmt.setString(2, validateCertificate.getValidFrom());
                    stmt.setString(3, validateCertificate.getValidUpto());
                    stmt.setString(4, validateCertificate.getTDSRate());
                    stmt.setString(5, validateCertificate.getTracesAmountConsumed());
                    stmt.setString(6, validateCertificate.getDeducteeCode());

                } else {
                    // Nine placeholders. Surcharge, EduCess and NetRate are 0, RoundOff is 2.00,
                    // FormNo is 'Form 15AA', and SysDate is set by the database. Placeholders 7 to
                    // 9 fill RecdOn, AOCert and ThresholdLmt.
                    sql = "insert into LowerRate (Cocd,DeducteeCode,TDSCode,FromDate,ToDate,TDS,Surcharge,EduCess,NetRate,RoundOff,FormNo,ReasonLN,RecdOn,SubmittedOn,SysDate,UserId,Notes,AOCert,LowDeduction,ThresholdLmt,Verified) Values(?,?,?,?,?,?,0,0,0,2.00,'Form 15AA','A',?,null,GetDate(),'','',?,0,?,'Y')";
                    stmt = conn.prepareStatement(sql);
                    stmt.setString(1, companyCode);
                    stmt.setString(2, validateCertificate.getDeducteeCode());
                    stmt.setString(3, validateCertificate.getDeducteeName());
                    stmt.setString(4, validateCertificate.getValidFrom());
                    stmt.setString(5, validateCertificate.getValidUpto());
                    stmt.setString(6, validateCertificate.getTDSRate());
                    stmt.setString(7, validateCertificate.getValidFrom());
                    stmt.setString(8, validateCertificate.getTracesCertificateNumber());
                    stmt.setString(9, validateCertificate.getTDSRate());
                }
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one LowerRate row has this deductee code, which sends updateVC down the
     * update path.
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

    @FXML
    void panVerifyTabSelect(Event event) {
        if (homePage != null) {
            loadPanDetails(permission);
        }
    }

    @FXML
    void vc197TabSelect(Event event) {
        if (homePage != null) {
            loadVcPanDetails(permission);
        }
    }

    @FXML
    void returnStatusTabSelect(Event event) {
    }

    @FXML
    void nsdlTabSelect(Event event) {
        if (homePage != null) {
            // With "TdsPac" permission, the grid layout is shown and rows come from eTdsTotals.
            // Any other permission gets the select layout and at most one row built from the text
            // fields.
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
     * The three loaders share NsdlList, so loading one table also changes the rows shown in any
     * other table bound to it.
     */
    private void loadNsdlDetails(String permission) {
        NsdlList.clear();
        NsdlList.addAll(nsdlFetColumnList(permission));
        nsdlTable.setItems(NsdlList);
    }
    private void loadNsdlDetailsj(String permission) {
        NsdlList.clear();
        NsdlList.addAll(nsdlFetColumnList(permission));
        nsdlTablej.setItems(NsdlList);
    }
        private void loadNsdlDetailsd(String permission) {
        NsdlList.clear();
        NsdlList.addAll(nsdlFetColumnList(permission));
        nsdlTabled.setItems(NsdlList);
    }

    private List<Nsdl> nsdlFetColumnList(String permission) {
        try {
            List<Nsdl> nsdlList = new ArrayList<>();
            if (permission.equalsIgnoreCase("TdsPac")) {
                // SendRequest is '<<Click Here>>' only when RRRNo is exactly 15 characters long; a
                // 14-character token gives '-'. Both LastRequested columns are always empty
                // strings.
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
                // While FILE_PANLIST is empty, this path returns an empty list.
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
            // Callers receive null, not an empty list, when the query fails.
            return null;
        }
    }

}
