package traces;
import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class TracesController implements Initializable {

    @FXML
    private ImageView tdslogo;
    @FXML
    private ImageView fastlogo;
    @FXML
    private Button refresh;
    @FXML
    private CheckBox remPassword;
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
    private RadioButton basedOnExcel;
    @FXML
    private Button browserVc;
    @FXML
    private Button displayVc;
    @FXML
    private TextField vcFilePath;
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
    private ComboBox<String> nsdlChallanSno;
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
    private ComboBox<String> nsdlChallanSnoj;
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
    private ComboBox<String> nsdlChallanSnod;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The leading slash resolves the path from the classpath root. If the resource is missing,
        // getResourceAsStream returns null and the Image constructor throws, so initialize stops
        // here.
        tdslogo.setImage(new Image(getClass().getResourceAsStream("/traces/tdslogo.png")));
        fastlogo.setImage(new Image(getClass().getResourceAsStream("/traces/fastfactslogo.png")));

        // PropertyValueFactory looks up a serialNoProperty() method or a getSerialNo() getter on
        // the row object by name. If the name is misspelled, the cells stay empty and no error is
        // raised.
        colSNo.setCellValueFactory(new PropertyValueFactory<>("serialNo"));
        colLineNo.setCellValueFactory(new PropertyValueFactory<>("lineNo"));
        colName.setCellValueFactory(new PropertyValueFactory<>("name"));
        colFormNo.setCellValueFactory(new PropertyValueFactory<>("formNo"));
        colPanNo.setCellValueFactory(new PropertyValueFactory<>("panNo"));
        colVerify.setCellValueFactory(new PropertyValueFactory<>("verify"));
        colTracesName.setCellValueFactory(new PropertyValueFactory<>("tracesName"));
        colPanStatus.setCellValueFactory(new PropertyValueFactory<>("panStatus"));
        colFinYear.setCellValueFactory(new PropertyValueFactory<>("finYear"));
        // The cell factory replaces how the verify cells are drawn. The value factory above still
        // supplies each cell's value.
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
        // The getter is found by capitalising the first letter, so this name must match getTDSRate
        // or TDSRateProperty exactly.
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
        colStatusAsOnDate.setCellValueFactory(new PropertyValueFactory<>("statusAsOnDate"));
        colRemarks.setCellValueFactory(new PropertyValueFactory<>("remarks"));

        // The three Nsdl tables use the same row property names. Only their send-request cell
        // factories differ.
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

        // The refresh button is set up by Btn with the image at this classpath path.
        Btn(refresh, "/traces/refresh.jpeg");

        // The checkbox state comes from whether the propertiesLic file exists. It is set before
        // its listener is added, so startup does not run that handler.
        remPassword.setSelected(isExists());
        // Selecting by value works while the items list is still empty. The selection model keeps
        // an object it cannot find among the items as the selected value, so "Select" shows as the
        // initial value.
        financialYear.getSelectionModel().select("Select");
        quater.getSelectionModel().select("Select");
        type.getSelectionModel().select("Select");

        financialYear.getItems().addAll(listFinYear);
        quater.getItems().addAll(listQuarter);
        type.getItems().addAll(listFormType);

        // Only changes made after this point reach the handler. The initial setSelected above does
        // not.
        remPassword.selectedProperty().addListener((options, oldValue, newValue) -> _lambda$1(options, oldValue, newValue));


        // Hiding leaves the nodes managed, so the path field and both buttons still take up their
        // layout space when invisible.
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
        // The statement filter box starts visible. If lastMonths were already selected when the
        // FXML loaded, the listener below would not fire and the box would stay visible anyway.
        statementHbox.setVisible(true);
        lastMonths.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> obs, Boolean wasPreviouslySelected, Boolean isNowSelected) {
                // The list is cleared on every toggle, both select and deselect, so no stale rows
                // remain from the previous mode.
                ReturnStatusList.clear();
                if (isNowSelected) {
                    // This loads through stmtstatus(true) before the filter box is hidden. When
                    // deselected, nothing is reloaded and the user picks from the filter combos
                    // again.
                    stmtstatus(true);
                    statementHbox.setVisible(false);
                } else {
                    statementHbox.setVisible(true);
                }
            }
        });
        // Each challan combo has its own handler. The handler runs only when the value changes, so
        // picking the same value again does nothing.
        nsdlChallanSno.valueProperty().addListener((options, oldValue, newValue) -> _lambda$2(options, oldValue, newValue));

        nsdlChallanSnod.valueProperty().addListener((options, oldValue, newValue) -> _lambda$3(options, oldValue, newValue));
        nsdlChallanSnoj.valueProperty().addListener((options, oldValue, newValue) -> _lambda$4(options, oldValue, newValue));

    }

    /**
     * Reports whether the file at propertiesLic exists. A missing file returns false without
     * throwing. Any exception, for example a null path in the File constructor, is printed and
     * also gives false.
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

}
