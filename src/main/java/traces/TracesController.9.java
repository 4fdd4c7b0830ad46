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
import java.io.FileReader;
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
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Runs background tasks that look up PAN numbers and 197 certificates on TRACES through HtmlUnit,
 * and records the results in the database or in per-TAN text files under directory.
 */
public class TracesController implements Initializable {
    
    @FXML
    private TextField tanNumber;
    
    @FXML
    private Label progressTab;
        
    private final ObservableList<PanVerfication> PanVerficationList
            = FXCollections.observableArrayList();
    
    private final ObservableList<ValidateCertificate> ValidateCertificateList
            = FXCollections.observableArrayList();
    
    private static final String directory = home + "/PanNumbers";
    
    
    /**
     * Every task navigates from this page and dereferences it, so it must be set before any task
     * runs.
     */
    static HtmlPage homePage = null;
    
    Connection conn = null;
        
    /**
     * Holds the result of the last task to finish; every task overwrites it.
     */
    static boolean exetp = false;
    
    /**
     * Checks the PANs in PanVerficationList against PANVerificationDetail and inserts a new dated
     * row for each PAN already stored there.
     */
    class ExtenderSalTask extends Task<Object> {
        boolean listString = false;

        /**
         * listString is never set and stays false; the outcome of the run is left in the shared
         * exetp.
         */
        @Override
        protected Object call() throws Exception {
            exetp = functThatTakeLotOfTime();
            return listString;
        }
        
        /**
         * Updates the datas based on verified status
         * of PAN Number from Traces
         */
        
        private boolean functThatTakeLotOfTime() {
            try {           
                progressTab.setVisible(true);     
                
                // index counts site requests only. With delay 40, the 40th, 80th, ... request
                // first waits 5 seconds, so 100 lookups pause twice.
                int index = 0;
                int delay = 40;
                
                // Prepared once and reused for every insert, with each row overwriting all three
                // parameters. VerifyDate comes from the database's getDate().
                PreparedStatement stmt = conn.prepareStatement("INSERT INTO PANVerificationDetail (VerifyDate, "
                        + "PAN, Name, Status) VALUES (getDate(), ?, ?, ?)");
                String fullName ="";
                String status ="";
                String sql = "select * from PANVerificationDetail where PAN = ?";
                
                for (PanVerfication panVerfication : PanVerficationList) {            
                    
                    PreparedStatement query = conn.prepareStatement(sql);
                    query.setString(1, panVerfication.getPanNo());
                    ResultSet rs = query.executeQuery();
                    // PANs with no stored row are skipped and get no new row.
                    if (rs.next()) {
                        
                        fullName = panVerfication.getTracesName();
                        status = "Active";
                        
                        // The site is queried only when the stored PAN text differs from the
                        // list's, ignoring case. Otherwise the TRACES name already in the list is
                        // written with status Active.
                        if (! rs.getString("PAN").equalsIgnoreCase(panVerfication.getPanNo())) {   
                            
                            index++;
                                
                            // pause every few requests to avoid flooding the site
                            if (index % delay == 0) {
                                Thread.sleep(5000);
                            }               
                            
                            // Each lookup starts again from the shared homePage, not from the
                            // previous result page.
                            HtmlAnchor panVerificationLink = (HtmlAnchor)homePage.getFirstByXPath("//a[@title='PAN Verification']");
                            HtmlPage panVerificationPage = panVerificationLink.click();
                            // Any other title throws TracesException, which the catch below turns
                            // into false; rows already inserted stay in the table.
                            if (!panVerificationPage.getTitleText().equalsIgnoreCase("TRACES | PAN Verification"))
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

                            // asNormalizedText collapses whitespace, so the comparisons below see
                            // single spaces.
                            fullName = nameCell.asNormalizedText();
                            status = statusCell.asNormalizedText();
                            System.out.println("---fullName " + fullName  + "---status " + status);
                            
                            // Only Active is kept; every other site status, including Invalid with
                            // name Not Available, is stored as an empty status.
                            if (status.equalsIgnoreCase("Active")) {
                                status = "Active";
                            } else {            
                                if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                                    status = "";

                                } else { 
                                    status = "";

                                }
                            }
                        } 
                       stmt.setString(1, panVerfication.getPanNo());
                       stmt.setString(2, fullName);
                       stmt.setString(3, status);
                       stmt.executeUpdate(); 
                    }        
                }
                return true;
            } catch (Exception exception) {
                return false;
            }
        }    
    }
    
       /**
        * Re-checks every PAN in PanVerficationList on the site and writes each result through
        * panFileWrite; the per-TAN file only decides which branch is taken.
        */
       class ExtenderTask extends Task<Object> {

        private boolean listString;

        @Override
        protected Object call() throws Exception {
            exetp = functThatTakeLotOfTime();
            return listString;
        }
        
        /**
         * Updates the datas based on verified status
         * of PAN Number from Traces
         */
        
        private boolean functThatTakeLotOfTime() {
            try {           
                progressTab.setVisible(true);     
                
                int index = 0;
                int delay = 40;
                String fullName ="";
                String status ="";
            
                // Read PAN Verification
                for (PanVerfication panVerfication : PanVerficationList) {

                    // The file is reopened and read in full for every PAN, so n PANs make n full
                    // reads.
                    BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(new StringBuilder()
                            .append(directory)
                            .append("/")
                            .append(tanNumber.getText())
                            .append("_PanVerification.txt").toString()));
                    String readLineVerfiy = "";   
                    String[] lineVerfiy;
                    boolean panIsThere = false;

                    while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                        lineVerfiy = readLineVerfiy.split("\\,");

                        // panIsThere is reassigned on every line, so after the loop it reflects
                        // only the file's last line. For a file with a line for A followed by a
                        // line for B, PAN A ends false. An empty file leaves it false, and a
                        // missing file throws and ends the whole run with false.
                        panIsThere = lineVerfiy.length > 0 && panVerfication.getPanNo()
                                .equals(lineVerfiy[0]);
                    }

                    bufferedReaderVerfiy.close();    
                       
                    // These are defaults before any lookup: the name already in the list and the
                    // marker status Already Verified, which the check below uses to tell whether a
                    // lookup happened.
                    fullName = panVerfication.getTracesName();
                    status = "Already Verified";
                    if (panIsThere) {

                        index++;

                        // pause every few requests to avoid flooding the site
                        if (index % delay == 0) {
                            Thread.sleep(5000);
                        }
                        
                        HtmlAnchor panVerificationLink = (HtmlAnchor)homePage.getFirstByXPath("//a[@title='PAN Verification']");
                        HtmlPage panVerificationPage = panVerificationLink.click();
                        if (!panVerificationPage.getTitleText().equalsIgnoreCase("TRACES | PAN Verification"))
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

                        // Active is stored as Verified here, unlike the database task; every other
                        // status becomes empty.
                        if (status.equalsIgnoreCase("Active")) {
                            status = "Verified";
                        } else {            
                            if (status.equalsIgnoreCase("Invalid") && fullName.equalsIgnoreCase("Not Available")) {
                                status = "";

                            } else { 
                                status = "";

                            }
                        }

                    } 

                    // Both paths do exactly one site lookup and one file write per PAN. After a
                    // lookup the status is Verified or empty, never Already Verified, so it is
                    // written here. Otherwise the status is still Already Verified and the else
                    // branch does the lookup.
                    if (fullName != null && !status.equalsIgnoreCase("Already Verified")) {
                        // PAN Verification Text file
                        panFileWrite(panVerfication.getPanNo(), status, fullName);
                    } else {
                        index++;

                        if (index % delay == 0) {
                            Thread.sleep(5000);
                        }
                        
                        HtmlAnchor panVerificationLink = (HtmlAnchor)homePage.getFirstByXPath("//a[@title='PAN Verification']");
                        HtmlPage panVerificationPage = panVerificationLink.click();
                        if (!panVerificationPage.getTitleText().equalsIgnoreCase("TRACES | PAN Verification"))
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
                return true;
            } catch (Exception exception) {
                return false;
            }
        }    
    }

       class ExtenderTaskVc extends Task<Object> {

        private boolean listString;

        /**
         * Validates the 197 certificate of each PAN Number
         * on Traces and appends the result to the TAN's
         * certificate verification file
         */
       
        @Override
        protected Object call() throws Exception {
            exetp = functThatTakeLotOfTime();
            return listString;
        }
        
        private boolean functThatTakeLotOfTime() {
            try {
                String certificateNumber = "";  
                // All certificate records for the TAN go to this one file, which is also read back
                // at the top of each iteration.
                String path = directory + "/" + tanNumber.getText() 
                        + "_VcPanVerification.txt";
                Path fileWriter = Paths.get(path);                                        
                
                int index = 0;
                int delay = 40;
                
                for (ValidateCertificate validateCertificate : ValidateCertificateList) {
                    BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(new StringBuilder()
                            .append(directory)
                            .append("/")
                            .append(tanNumber.getText())
                            .append("_VcPanVerification.txt").toString()));
                    String readLineVerfiy = "";  
                    String[] lineVerfiy;
                    boolean panIsThere = false;

                    while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                        lineVerfiy = readLineVerfiy.split("\\,");

                        // As in the PAN task, only the last line of the file decides panIsThere.
                        panIsThere = lineVerfiy.length > 0 && validateCertificate.getPan()
                                .equals(lineVerfiy[0]);
                    }

                    bufferedReaderVerfiy.close();                
                                    
                    certificateNumber = validateCertificate.getTracesCertificateNumber();                         
                                                          
                    if(panIsThere) {                     
                        
                        index++;
                                
                        // pause every few requests to avoid flooding the site
                        if (index % delay == 0) {
                            // Every 40th request sleeps 50 seconds, ten times the pause in the PAN
                            // tasks; requests 40, 80 and 120 each wait first.
                            Thread.sleep(50000);
                        }
                        
                        //Traces Website
                        HtmlListItem menuAnchor = (HtmlListItem)homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");
                        HtmlPage menuPage = menuAnchor.mouseOver();                                                   
                        
                        HtmlAnchor page197 = (HtmlAnchor)menuPage.getFirstByXPath("//a[@href='/app/ded/197certiverfication.xhtml']");
                        HtmlPage certiverficationPage = page197.click();
                        if (!certiverficationPage.getTitleText().equalsIgnoreCase("TRACES | 197 Certificate Validation"))
                        {
                            throw new TracesException("197 verification page did not loaded properly");
                        }

                        HtmlTextInput deducteePan = (HtmlTextInput)certiverficationPage.getElementById("deducteePan");
                        deducteePan.setValueAttribute(validateCertificate.getPan());

                        HtmlSelect formSelect = (HtmlSelect)certiverficationPage.getElementById("financialYear");
                        formSelect.setSelectedIndex(financialYearUserInput(validateCertificate.getfY()));

                        HtmlButtonInput goButton = (HtmlButtonInput)certiverficationPage.getElementById("clickGo");
                        HtmlPage certiverficationresult = goButton.click();
                        
                        // getHtmlElementById throws when the table is missing, which ends the run
                        // with false.
                        HtmlTable table = (HtmlTable) certiverficationresult.getHtmlElementById("certiVerifyTab");
                        List<String> rowArrayList = new  ArrayList<>();
                        // The cells of every row after the header are flattened into one list, and
                        // only the first 18 are written. A single 18-cell data row fills indices 0
                        // to 17. Fewer than 18 cells throws IndexOutOfBoundsException and ends the
                        // run with false, and cells of later rows are dropped.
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

                       // APPEND without CREATE needs the file to exist; the reader at the top of
                       // the loop already fails first if it does not.
                       BufferedWriter writer = Files.newBufferedWriter(fileWriter, StandardOpenOption.APPEND);
                       // The separator goes before each record, so every record starts on a new
                       // line and the file ends without a trailing newline.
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

                    // This check is independent of panIsThere. A PAN found in the file is looked
                    // up and written above, and is then either written again here or looked up a
                    // second time. With a certificate number, the list's own values are appended
                    // without a lookup.
                    if(certificateNumber != null) {                
                        BufferedWriter writer = Files.newBufferedWriter(fileWriter, StandardOpenOption.APPEND);
                        writer.write(System.lineSeparator()); 
                        // Record layout is 20 comma-joined fields, with the PAN in column 0 (where
                        // the check above matches) and again in column 4. Values are not quoted,
                        // so a comma inside one shifts the columns the reader splits on. A null
                        // value is written as the text null.
                        writer.write(validateCertificate.getPan()+","
                                +validateCertificate.getDeducteeCode()
                                +","+validateCertificate.getDeducteeName()
                            +","+validateCertificate.getCertificateNo()
                            +","+ validateCertificate.getPan()
                            + "," + validateCertificate.getVerify() + "," 
                            + validateCertificate.getfY() + "," + validateCertificate
                                    .getReason() 
                            + "," + validateCertificate.getTracesCertificateNumber() 
                            + "," + validateCertificate.getTracesDeducteeName()  
                            + "," + validateCertificate.getValidFrom() + "," 
                            + validateCertificate.getCancelDate() + "," + validateCertificate
                                    .getValidUpto() + "," 
                                + sectionCode(validateCertificate.getSection()) + "," + validateCertificate
                                        .getTDSRate() + ","
                            + validateCertificate.getCertificateLimit() + "," 
                            + validateCertificate.getTracesAmountConsumed() + "," 
                            + validateCertificate.getAmountConsumed() + "," 
                            + validateCertificate.getBalanceAmount() + ","
                            + validateCertificate.getVerified());          

                        writer.close();  
                    } else {  
                        // The counter rises on both paths, so the pause falls on every 40th site
                        // request whichever branch made it.
                        index++;
                                
                        if (index % delay == 0) {
                            Thread.sleep(50000);
                        }
                        // Traces Website 
                        HtmlListItem menuAnchor = (HtmlListItem)homePage.getFirstByXPath("//div[@class='menuDiv']/ul/li[2]");
                        HtmlPage menuPage = menuAnchor.mouseOver();                             

                        HtmlAnchor page197 = (HtmlAnchor)menuPage.getFirstByXPath("//a[@href='/app/ded/197certiverfication.xhtml']");
                        HtmlPage certiverficationPage = page197.click();
                        if (!certiverficationPage.getTitleText().equalsIgnoreCase("TRACES | 197 Certificate Validation"))
                        {
                            throw new TracesException("197 verification page did not loaded properly");
                        }
                        
                        HtmlTextInput deducteePan = (HtmlTextInput)certiverficationPage.getElementById("deducteePan");
                        deducteePan.setValueAttribute(validateCertificate.getPan());

                        HtmlSelect formSelect = (HtmlSelect)certiverficationPage.getElementById("financialYear");
                        formSelect.setSelectedIndex(financialYearUserInput(validateCertificate.getfY()));

                        HtmlButtonInput goButton = (HtmlButtonInput)certiverficationPage.getElementById("clickGo");
                        HtmlPage certiverficationresult = goButton.click();
                                                
                        HtmlTable table = (HtmlTable) certiverficationresult.getHtmlElementById("certiVerifyTab");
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
                return true;
            } catch (Exception exception) {
                return false;
            }
        }
    }
       
     class ExtenderTaskVcPan extends Task<Object> {

        private boolean listString;

        /**
         * Loads the deductees' PAN Numbers from the database
         * and fills in the Traces name and status already
         * stored in the TAN's PAN verification file
         */
        
        @Override
        protected Object call() throws Exception {
            exetp = functThatTakeLotOfTime();
            return listString;
        }

        private boolean functThatTakeLotOfTime() {

            List<PanVerfication> listPanVerfication = new ArrayList<>();
            try {
                progressTab.setVisible(true);
                
                // Only deductees with a non-empty PAN other than the three placeholder values, a
                // matching TdsCode and at least one transaction are loaded. Name and Status start
                // empty, the financial year is fixed text, and Verified reads No when the column
                // is null or N.
                String sql = "Select distinct p.DeducteeCode,p.DeducteeName,eFormNo as 'Form Number',p.PAN,"
                            + "'<<Click Here>>' as Verify,'' as Name,'' as Status,"
                            + "'2021-2022' as FinancialYear, Case when isnull(Verified,'N') ='N' then 'No' else 'Yes' end Verified "
                            + "from DeducteeMaster p "
                            + "inner join TdsCode f on p.tdscode=f.TDSCODE "
                            + "inner join Transactions t on p.deducteecode=t.deducteecode  "
                            + "where (p.Pan is not null and p.PAN <>'' and p.Pan not in ('PANNOTAVBL','PANAPPLIED','PANINVALID'))";
                
                ResultSet rs = conn.createStatement().executeQuery(sql);

                PanVerfication panverfication;

                int i = 0;
                
                while (rs.next()){ 
                    panverfication = new PanVerfication();
                    // Serial numbers start at 0; the counter printed below is already one ahead.
                    panverfication.setSerialNo(String.valueOf(i++));
                    panverfication.setLineNo(rs.getString("DeducteeCode"));
                    panverfication.setName(rs.getString("DeducteeName"));
                    panverfication.setFormNo(rs.getString("Form Number"));
                    panverfication.setPanNo(rs.getString("PAN"));
                    panverfication.setFinYear(rs.getString("FinancialYear"));
                    
                    // Read PAN Verification Text file
                    File fileVerfiy = new File(new StringBuilder()
                            .append(directory)
                            .append("/")
                            .append(tanNumber.getText())
                            .append("_")
                            .append("PanVerification.txt").toString());
                    BufferedReader bufferedReaderVerfiy = new BufferedReader(new FileReader(fileVerfiy));
                    String readLineVerfiy = "";
                    String[] lineVerfiy;

                    while ((readLineVerfiy = bufferedReaderVerfiy.readLine()) != null) {
                        lineVerfiy = readLineVerfiy.split("\\,");

                        // Each line overwrites the name and status, and a non-matching line resets
                        // them to the empty query columns, so only the last line counts. Lines are
                        // read as PAN, status, name. A matching line with fewer than three fields
                        // throws and ends the load with false.
                        if(lineVerfiy.length > 0 && rs.getString("PAN").equals(lineVerfiy[0])) {
                            panverfication.setTracesName(lineVerfiy[2]);
                            panverfication.setPanStatus(lineVerfiy[1]);
                        } else {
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
