package traces;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlButtonInput;
import com.gargoylesoftware.htmlunit.html.HtmlListItem;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlSubmitInput;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Screen controller that lists deductee PANs from a file or the database, depending on
 * `permission`, checks them on the TRACES site and caches the results in per-TAN text files.
 */
public class TracesController implements Initializable {
    
    @FXML
    private TextField tanNumber;

    @FXML
    private Label countRow;

    @FXML
    private Button export;

    @FXML
    private Label progressTab;

    private static String EXCEL_FILE_PATH = "";
    private static String FILE_PANLIST = "";
    
    private final ObservableList<PanVerfication> PanVerficationList = FXCollections.observableArrayList();
    /**
     * Every cache file lives here and is named by the TAN in the text field, for example
     * `<TAN>_PanVerification.txt` or `<TAN>_VcPanVerification.txt`.
     */
    private static final String directory = home + "/PanNumbers";
    /**
     * Shared by all instances and null until a page is assigned; the verification methods navigate
     * from it, so it must be set before they run.
     */
    static HtmlPage homePage = null;

    Connection conn = null;
    static String companyId = "";
    String permission = "";
    static String finYear = "";
    static boolean exetp = false;
    
    /**
     * Builds the table rows for the current `permission` and shows their count in `countRow`. Any
     * exception is printed and the method returns null, so callers get either a full list or null,
     * never a partial one.
     */
    private List<PanVerfication> fetColumnList(String param) {

        List<PanVerfication> listPanVerfication = new ArrayList<>();
        try {
            if (permission.equalsIgnoreCase("DNF")) {
                BufferedReader br = new BufferedReader(new FileReader(FILE_PANLIST));

                String readLine = "";
                // This local `finYear` hides the static field of the same name, so BH values only
                // reach the DD lines that follow them.
                String formNo = "", finYear = "";

                int i = 0;
                while ((readLine = br.readLine()) != null) {
                    PanVerfication panverfication = new PanVerfication();
                    // The caret is escaped because a bare "^" is a regex anchor and would not
                    // split. A line with fewer fields than the index read throws, which ends the
                    // whole load with null.
                    String[] line = readLine.split("\\^");
                    // A BH line sets the form number and year for every following DD line until
                    // the next BH line; lines of any other type are skipped.
                    if (line[1].equals("BH")) {
                        formNo = line[4];
                        finYear = line[16];
                        continue;
                    } else if (line[1].equals("DD")) {
                        // Serial numbers start at 0 and count DD lines only.
                        panverfication.setSerialNo(String.valueOf(i++));
                        panverfication.setLineNo(line[0]);
                        panverfication.setName(line[12]);
                        panverfication.setFormNo(formNo);
                        panverfication.setPanNo(line[9]);
                        panverfication.setFinYear(finYear);
                        // The cache file is read once per deductee, and it must already exist or
                        // the load fails.
                        panReader(directory + "/" + tanNumber.getText() + "_" + "PanVerification.txt", line[9], panverfication);
                        listPanVerfication.add(panverfication);
                    }
                }
                br.close();
            } else if (permission.equalsIgnoreCase("SALTDS")) {
                // PAN placeholder values and blank PANs are left out. Only `companyId` is bound as
                // a parameter.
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

                    sql = "Select PAN,Name,Status from PANVerificationDetail";

                    // The whole status table is read again for each employee. The PAN match
                    // ignores case, and if several rows match, the last one read wins.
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
                // Rows are distinct across the joins, and placeholder or blank PANs are excluded
                // as in the SALTDS query.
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
            // On success the count label always matches the returned list size, including 0 for an
            // empty source.
            countRow.setText(String.valueOf(listPanVerfication.size()));
            return listPanVerfication;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the TRACES name and status from the last cache line whose first field equals `panNo`
     * exactly, so the comparison is case-sensitive. For example, "P1,Verified,Name A" sets the
     * status to "Verified" and the name to "Name A". A matching line with fewer than three fields
     * throws.
     */
    private void panReader(String pathFile, String panNo, PanVerfication panverfication) throws IOException {

        /**
         * Line format: PAN,PAN Status,PAN Holder Name
         **/
        BufferedReader br = new BufferedReader(new FileReader(pathFile));

        String line = "";
        while ((line = br.readLine()) != null) {
            String[] lineVerfiy = line.split("\\,");
            // A blank line splits to a single empty field, so the leading blank line left by
            // `panFileWrite` never matches a real PAN.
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
     * Looks up a 197 certificate for the PAN unless the VC cache already holds it, appends the
     * scraped result to the cache and reloads the view. Failures are only printed.
     */
    private void updateValidateCertificate(ValidateCertificate validatecertificate) {
        try {
            progressTab.setText("");
            BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(directory + "/" + tanNumber.getText() + "_VcPanVerification.txt"));

            String readLineVerfiy = "";
            boolean panIsThere = false;
            while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                String[] lineVerfiy = readLineVerfiy.split("\\,");
                if (lineVerfiy.length > 0 && validatecertificate.getPan().equals(lineVerfiy[0])) {
                    panIsThere = true;
                }
            }
            bufferedReaderVerfiy.close();
            // A cached PAN skips the website round trip entirely.
            if (panIsThere) {
                loadVcPanDetails(permission);
                return;
            }

            // Hovering the second menu item opens the menu that holds the 197 link.
            HtmlListItem menuAnchor = homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");

            HtmlPage menuPage = (HtmlPage) menuAnchor.mouseOver();

            HtmlAnchor page197 = menuPage.getFirstByXPath("//a[@href='/app/ded/197certiverfication.xhtml']");

            HtmlPage certiverficationPage = page197.click();
            // The title check stops the scrape from reading a page that is not the validation
            // form.
            if (!certiverficationPage.getTitleText().equalsIgnoreCase("TRACES | 197 Certificate Validation")) {
                throw new TracesException("197 verification page did not loaded properly");
            }

            HtmlTextInput deducteePan = (HtmlTextInput) certiverficationPage.getElementById("deducteePan");
            deducteePan.setValueAttribute(validatecertificate.getPan());

            HtmlSelect formSelect = (HtmlSelect) certiverficationPage.getElementById("financialYear");

            formSelect.setSelectedIndex(financialYearUserInput(validatecertificate.getfY()));

            HtmlButtonInput goButton = (HtmlButtonInput) certiverficationPage.getElementById("clickGo");

            HtmlPage certiverficationresult = goButton.click();

            HtmlTable table = certiverficationresult.getHtmlElementById("certiVerifyTab");

            List<String> rowArrayList = new ArrayList<>();

            // skip the header row, collect the text of every following cell
            int i = 0;
            // The first row is the header. Cells of all later rows are joined into one flat list.
            for (final HtmlTableRow row : table.getRows()) {
                if (i >= 1) {
                    for (final HtmlTableCell cell : row.getCells()) {
                        rowArrayList.add(cell.getTextContent());
                    }
                }
                i++;
            }
            System.out.println("rowArrayList " + rowArrayList);
            // The write reads cells 0 to 17, so a result with fewer than 18 cells throws here and
            // nothing is appended.
            if (rowArrayList.size() > 0) {
                // APPEND without CREATE requires the file to exist already; `createDirectory` is
                // what makes it.
                BufferedWriter writer = Files.newBufferedWriter(Paths.get(directory + "/" + tanNumber.getText() + "_VcPanVerification.txt"), StandardOpenOption.APPEND);
                // The separator goes before the record, so the file starts with a blank line and
                // records never end with one.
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
     * Starts the verification task on a background thread; SALTDS uses its own task type.
     * Exceptions here are swallowed.
     */
    private void verify() {
        try {
            progressTab.setText("PAN verification in progress");

            if (permission.equalsIgnoreCase("SALTDS")) {
                ExtenderSalTask task = new ExtenderSalTask();
                new Thread(task).start();
                task.setOnSucceeded(event -> _lambda$5(event));
                progressTab.setText(exetp ? "All PAN verified Completed" : "Server timeout Trace Website NetWork Issue Please Try again later");
            } else {
                ExtenderTask task = new ExtenderTask();
                new Thread(task).start();
                task.setOnSucceeded(event -> _lambda$6(event));
                progressTab.setText(exetp ? "All PAN verified Completed" : "Server timeout Trace Website NetWork Issue Please Try again later");

            }

        } catch (Exception e1) {
        }
    }

    /**
     * Appends one "PAN,status,name" line in the layout `panReader` expects. The file must exist.
     */
    void panFileWrite(String panNo, String status, String fullName) throws IOException {
        Path fileWriter = Paths.get(directory + "/" + tanNumber.getText() + "_" + "PanVerification.txt");

        BufferedWriter writer = Files.newBufferedWriter(fileWriter, StandardOpenOption.APPEND);
        writer.write(System.lineSeparator());
        writer.write(panNo + "," + status + "," + fullName);
        writer.close();
    }

    /**
     * Outside SALTDS, results go to the per-TAN cache file and a cached PAN is not looked up
     * again. Under SALTDS, every call queries the site and inserts a new database row.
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

                HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
                HtmlPage panVerificationPage = panVerificationLink.click();

                if (!panVerificationPage.getTitleText().equalsIgnoreCase("TRACES | PAN Verification")) {
                    throw new TracesException("Pan verification page did not loaded properly");
                }
                HtmlTextInput pannumber = (HtmlTextInput) panVerificationPage.getElementById("pannumber");
                pannumber.setValueAttribute(panVerfication.getPanNo());

                HtmlSelect formSelect = (HtmlSelect) panVerificationPage.getElementById("frmType1");
                // The form type index comes from the row's form number.
                formSelect.setSelectedIndex(formType(panVerfication.getFormNo()));

                HtmlSubmitInput goButton = (HtmlSubmitInput) panVerificationPage.getElementById("clickGo1");
                HtmlPage panVerificationresult = goButton.click();

                HtmlTableCell statusCell = (HtmlTableCell) panVerificationresult.getElementById("status");
                HtmlTableCell nameCell = (HtmlTableCell) panVerificationresult.getElementById("name");
                String fullName = nameCell.asNormalizedText();
                String status = statusCell.asNormalizedText();

                // In the file cache, only "Active" is stored, as "Verified"; every other status is
                // stored as an empty string.
                if (status.equalsIgnoreCase("Active")) {
                    status = "Verified";
                } else if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                    status = "";
                } else {
                    status = "";
                }
                panFileWrite(panVerfication.getPanNo(), status, fullName);
                loadPanDetails(permission);
            } else {

                HtmlAnchor panVerificationLink = homePage.getFirstByXPath("//a[@title='PAN Verification']");
                HtmlPage panVerificationPage = panVerificationLink.click();
                if (!panVerificationPage.getTitleText().equalsIgnoreCase("TRACES | PAN Verification")) {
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
                // The database keeps "Active" as is; any other status is stored as an empty
                // string.
                if (status.equalsIgnoreCase("Active")) {
                    status = "Active";
                } else if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                    status = "";
                } else {
                    status = "";
                }

                // The verification date comes from the database server's clock.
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
     * Ensures the cache folder and this TAN's cache file exist. `mkdir` creates only the last
     * folder level. `createNewFile` leaves an existing file untouched.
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
                // TdsPacSql uses the VC cache file, and so does a null permission; every other
                // permission uses the PAN cache file.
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
    }

    /**
     * Turns the button into a transparent icon button, scaling the image to 30 px wide while
     * keeping its aspect ratio.
     */
    public void Btn(Button btnEdit, String urls) {
        Image imgEdit = new Image(this.getClass().getResourceAsStream(urls));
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
     * For DNF, appends one row per listed PAN below the existing rows of the sixth sheet and
     * writes the workbook back to the same file. `exportToPan` runs for every permission.
     */
    private void export() throws EncryptedDocumentException, InvalidFormatException, IOException {
        if (permission.equalsIgnoreCase("DNF")) {
            InputStream inp = new FileInputStream(EXCEL_FILE_PATH);

            Workbook wb = WorkbookFactory.create(inp);
            // The index is zero-based, so the workbook needs at least six sheets.
            Sheet sheet = wb.getSheetAt(5);
            int num = sheet.getLastRowNum();
            for (PanVerfication panv : PanVerficationList) {
                // New rows start just after the last used row: if `getLastRowNum` returns 9, the
                // first new row is 10.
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
}
