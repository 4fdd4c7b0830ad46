package traces;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlListItem;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlRadioButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class TracesController implements Initializable {

    @FXML
    private TextField tanNumber;

    @FXML
    private TextField userId;

    @FXML
    private PasswordField password;

    @FXML
    private Label progressTab;

    @FXML
    private TextField nsdlQuater;

    @FXML
    private TextField nsdlFormNo;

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
    private TextField nsdlQuaterj;

    @FXML
    private TextField nsdlFormNoj;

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
    private TextField nsdlQuaterd;

    @FXML
    private TextField nsdlFormNod;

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
    private TableView<Download> downloadFileTable;

    private static String FILE_PANLIST = "";

    private final ObservableList<Download> DownloadFilelList = FXCollections.observableArrayList();

    static String propertiesLic = home + "/rempassword.tdspaswd";

    static HtmlPage homePage = null;

    static final WebClient webClient = new WebClient();

    Connection conn = null;

    String permission = "";

    static boolean exetp = false;

    List<String> listOfFinYear = new ArrayList<>();

    @FXML
    void view(ActionEvent event) {
        try {

            System.out.println(homePage.getTitleText());

            HtmlListItem menuAnchors = (HtmlListItem) homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[6]");

            System.out.println(menuAnchors.asXml());

            HtmlPage menuPage = (HtmlPage) menuAnchors.mouseOver();

            System.out.println(menuPage.getTitleText());

            HtmlAnchor pagestmtstatus = (HtmlAnchor) menuPage.getFirstByXPath("//a[@href='/app/ded/filedownload.xhtml']");

            HtmlPage cstmtstatusPage = (HtmlPage) pagestmtstatus.click();

            System.out.println(cstmtstatusPage.getTitleText());

            if (!cstmtstatusPage.getTitleText().equalsIgnoreCase("TRACES | File Download")) {
                throw new TracesException("Filedownload page did not loaded properly");
            }

            HtmlButton button = (HtmlButton) cstmtstatusPage.getFirstByXPath("//div[@role='dialog']/div/span[contains(text(),'TDS Defaulter')]/following-sibling::button");

            HtmlPage pageAfterClick = (HtmlPage) button.click();

            webClient.waitForBackgroundJavaScript(10000);

            System.out.println(pageAfterClick.asXml());

            HtmlRadioButtonInput search = (HtmlRadioButtonInput) cstmtstatusPage.getElementById("search3");

            cstmtstatusPage = (HtmlPage) search.click();

            HtmlTable table = (HtmlTable) cstmtstatusPage.getHtmlElementById("reqList");

            System.out.println(table.asXml());

            List<Download> downloadList = new ArrayList<>(); //Create a list for returnstatus object

            int in = 0;
            // Iterate through the table and
            // Add the details to the list
            for (HtmlTableRow row : table.getRows()) {
                System.out.println(in);
                if (in < 1) {
                    in++;
                    continue;
                }

                Download returnstatus = new Download();
                int i = 0;

                for (HtmlTableCell cell : row.getCells()) {
                    if (i == 0) {
                        returnstatus.setRequisitionDate(cell.getTextContent());
                    } else if (i == 1) {
                        returnstatus.setRequisitionNo(cell.getTextContent());
                    } else if (i == 2) {
                        returnstatus.setFinancialYear(cell.getTextContent());
                    } else if (i == 3) {
                        returnstatus.setQuarter(cell.getTextContent());
                    } else if (i == 4) {
                        returnstatus.setFormType(cell.getTextContent());
                    } else if (i == 5) {
                        returnstatus.setDownloadType(cell.getTextContent());
                    } else if (i == 6) {
                        returnstatus.setDownloadStatus(cell.getTextContent());
                    } else if (i == 7) {
                        returnstatus.setRemarks(cell.getTextContent());
                    }
                    i++;
                }

                downloadList.add(returnstatus); //Add the object to downloadList
                in++;
            }

            DownloadFilelList.clear();

            DownloadFilelList.addAll(downloadList);
            downloadFileTable.setItems(DownloadFilelList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @FXML
    void download(ActionEvent event) {

        try {
            String fileName = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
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

            nsdlChallanSno.getItems().clear();
            nsdlChallanSno.getItems().addAll(challan);
        } else {
            nsdlChallanSno.getItems().clear();
            nsdlChallanSno.getItems().addAll(listOfFinYear);
        }
    }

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

    private void finishVcPanLoad(WorkerStateEvent e) {
        loadVcPanDetails(permission);
        progressTab.setText((exetp) ? "All PAN verified Completed" : "Server timeout Trace Website NetWork Issue Please Try again later");
    }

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
                FileOutputStream outputStream = new FileOutputStream(file);

                properties.setProperty("tanNo", tanNumber.getText());
                properties.setProperty("userId", userId.getText());
                properties.setProperty("password", password.getText());

                properties.store(outputStream, "Create Section");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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

                    if (rs.next()) {
                        nsdlBSR.setText(rs.getString("BSRCode"));
                        nsdlChallanDepositAmt.setText(rs.getString("ChallanAmt"));
                        nsdlDateOfDeposit.setText(rs.getString("DateofDeposit"));
                        deducteePan1.setText(rs.getString("pan1"));
                        deducteePan2.setText(rs.getString("pan1"));
                        deducteePan3.setText(rs.getString("pan1"));
                        deducteeAmount1.setText(rs.getString("ChallanAmt"));
                        deducteeAmount2.setText(rs.getString("ChallanAmt"));
                        deducteeAmount3.setText(rs.getString("ChallanAmt"));
                    }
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
                        if (line[1].equals("CD")) {
                            str = line[11];
                            if (newValue.equalsIgnoreCase(str)) {
                                nsdlBSR.setText(line[21]);
                                nsdlChallanDepositAmt.setText(line[11]);
                                nsdlDateOfDeposit.setText(line[17]);
                            }
                        } else if (line[1].equals("DD")) {
                            if (newValue.equalsIgnoreCase(str)) {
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

                    if (rs.next()) {
                        nsdlBSRd.setText(rs.getString("BSRCode"));
                        nsdlChallanDepositAmtd.setText(rs.getString("ChallanAmt"));
                        nsdlDateOfDepositd.setText(rs.getString("DateofDeposit"));
                        deducteePan1d.setText(rs.getString("pan1"));
                        deducteePan2d.setText(rs.getString("pan1"));
                        deducteePan3d.setText(rs.getString("pan1"));
                        deducteeAmount1d.setText(rs.getString("ChallanAmt"));
                        deducteeAmount2d.setText(rs.getString("ChallanAmt"));
                        deducteeAmount3d.setText(rs.getString("ChallanAmt"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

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

                    if (rs.next()) {
                        nsdlBSRj.setText(rs.getString("BSRCode"));
                        nsdlChallanDepositAmtj.setText(rs.getString("ChallanAmt"));
                        nsdlDateOfDepositj.setText(rs.getString("DateofDeposit"));
                        deducteePan1j.setText(rs.getString("pan1"));
                        deducteePan2j.setText(rs.getString("pan1"));
                        deducteePan3j.setText(rs.getString("pan1"));

                        deducteeAmount1j.setText(rs.getString("ChallanAmt"));
                        deducteeAmount2j.setText(rs.getString("ChallanAmt"));
                        deducteeAmount3j.setText(rs.getString("ChallanAmt"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void loadPanDetailsOnSuccess(WorkerStateEvent e) {
        loadPanDetails(permission);

    }

    private void loadPanDetailsOnFailure(WorkerStateEvent e) {
        loadPanDetails(permission);

    }

}
