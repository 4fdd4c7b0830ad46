package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.TableView;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class VcTabTest {
	/**
	 * The PAN cache that the tab reads, one comma-separated portal line per PAN, named by the TAN
	 * in the parameter string; open overwrites it before each login.
	 */
	private static final Path CACHE = Paths.get(System.getProperty("user.home"), "PanNumbers", "AAATA1234B_VcPanVerification.txt");
	/**
	 * A portal line as it is cached: 19 fields, starting with the PAN and ending with Y. Its
	 * certificate AAATA1234BC0001 and threshold 500000 are also those of D001's LowerRate row.
	 */
	private static final String PORTAL_LINE = "ABCPK1234A,1,AAATA1234BC0001,AAATA1234B,ABCPK1234A,RAVI KUMAR,01-04-2021,-,31-03-2022,"
			+ "A194C,Contract,1.00,500000,120000,ITO WARD 1,01-04-2021,Active,-,Y";
	/**
	 * Its certificate AAATA1234BC0002 differs from the AAATA1234BC9999 stored for D002, which the
	 * validation test depends on.
	 */
	private static final String SITA_LINE = "ABCPS2345B,1,AAATA1234BC0002,AAATA1234B,ABCPS2345B,SITA SHARMA,01-06-2021,-,31-03-2022,"
			+ "A194J,Fees,2.00,300000,50000,ITO WARD 2,01-06-2021,Active,-,Y";
	private static final String HOST = Db.sqlServer("VCHOST");

	@BeforeEach
	void rows() throws Exception {
		// Runs before each test so that each one starts from the same rows: all objects are
		// dropped, the schema is rebuilt, and two JMT deductees are inserted with their LowerRate
		// rows and one 60000 transaction for D001.
		Db.run(HOST, "drop all objects", "stubs/sqlserver-schema.sql",
				"insert into DeducteeMaster values ('JMT', 'D001', 'RAVI KUMAR', 'ABCPK1234A', '194C', 'N'),"
						+ " ('JMT', 'D002', 'SITA SHARMA', 'ABCPS2345B', '194J', 'N')",
				"insert into LowerRate (Cocd, DeducteeCode, TDSCode, FromDate, ToDate, TDS, FormNo, ReasonLN, AOCert, ThresholdLmt, Verified)"
						+ " values ('JMT', 'D001', '194', '01-04-2021', '31-03-2022', 1.00, 'Form 15AA', 'A', 'AAATA1234BC0001', '500000', 'N'),"
						+ " ('JMT', 'D002', '194J', '01-06-2021', '31-03-2022', 2.00, 'Form 15AA', 'A', 'AAATA1234BC9999', '300000', 'N')",
				"insert into Transactions values ('JMT', 'D001', '194', 60000, '15-05-2021', 'A')");
	}

	/** Logs in under TdsPacSql with the given cache file and opens the 197 tab. */
	private static TableView<ValidateCertificate> open(String cache) throws Exception {
		return open(cache, "2021-22~AAATA1234B~TdsPacSql~JMT");
	}

	/** The same, with the parameter string's year, TAN, permission and company. */
	private static TableView<ValidateCertificate> open(String cache, String company) throws Exception {
		// The cache is written before login and tab selection because the tab reads it when it is
		// shown; selecting the tab again rereads it, as the deleted-cache check shows.
		Files.createDirectories(CACHE.getParent());
		Files.writeString(CACHE, cache);
		Window.login("x~VCHOST~localhost~SQL~sa~secret~" + company);
		Window.selectTab(2);
		return Window.node("vcTable");
	}

	@Test
	void listsCertificatesWithTheCachedPortalValues() throws Exception {
		TableView<ValidateCertificate> table = open("\n" + PORTAL_LINE + "\n" + SITA_LINE);
		ValidateCertificate row = table.getItems().get(0);
		// Section 194 and rate 1.00 come from LowerRate, while the traces certificate and name
		// come from the cached line.
		assertEquals("D001 AAATA1234BC0001 AAATA1234BC0001 RAVI KUMAR 194 1.00 500000 Y", String.join(" ", row.getDeducteeCode(),
				row.getCertificateNo(), row.getTracesCertificateNumber(), row.getTracesDeducteeName(), row.getSection(),
				row.getTDSRate(), row.getCertificateLimit(), row.getVerified()));
		assertEquals("AAATA1234BC0002 SITA SHARMA", table.getItems().get(1).getTracesCertificateNumber() + " "
				+ table.getItems().get(1).getTracesDeducteeName());
		assertEquals("2", Window.text("countRow"));
		for (int column = 0; column < table.getColumns().size(); column++) {
			if (!table.getColumns().get(column).getId().equals("colVcVerify")) {
				assertTrue(Window.cellData("vcTable", column, 0) != null, table.getColumns().get(column).getId());
			}
		}
		// Column 6 shows the year widened from 2021-22 in the parameter string to 2021-2022.
		assertEquals("2021-2022", Window.cellData("vcTable", 6, 0));

		// Only the loaded company's deductees, with the loaded year; a missing cache leaves the list empty.
		Db.run(HOST, "insert into DeducteeMaster values ('OTH', 'D009', 'OTHER FIRM', 'ABCPO1111O', '194C', 'N')",
				"insert into LowerRate (Cocd, DeducteeCode, TDSCode, ReasonLN, AOCert) values ('OTH', 'D009', '194', 'A', 'X1')");
		// Logging in again under company OTH and year 2020-21 shows only D009, whose LowerRate row
		// leaves the dates and limits unset.
		table = open("\n", "2020-21~AAATA1234B~TdsPacSql~OTH");
		assertEquals("D009 2020-2021", table.getItems().get(0).getDeducteeCode() + " " + table.getItems().get(0).getfY());
		assertEquals(1, table.getItems().size());
		Window.selectTab(0);
		Files.delete(CACHE);
		// Returning to the tab after the cache is deleted must throw nothing on either thread, and
		// it must empty the table.
		assertEquals(List.of(), Window.fxErrors(() -> Window.selectTab(2)));
		assertEquals(0, table.getItems().size());
	}

	@Test
	void verifyingOneCertificateCachesThePortalsCells() throws Exception {
		TableView<ValidateCertificate> table = open("\n");
		Window.fireRowButton("vcTable", 0);
		assertTrue(Files.readString(CACHE).endsWith(PORTAL_LINE));
		assertEquals("AAATA1234BC0001", table.getItems().get(0).getTracesCertificateNumber());
	}

	@Test
	void bulkVerificationRunsInTheBackground() throws Exception {
		TableView<ValidateCertificate> table = open("\n" + PORTAL_LINE);
		Window.click("bulkVerfication");
		// Bulk verification runs off the FX thread, so the test polls the progress label for up to
		// 30 seconds.
		WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> Window.text("progressTab").equals("All PAN verified Completed"));
		// SITA's line is appended after the cached one, and every non-empty line keeps the 19
		// fields of a portal line.
		assertTrue(Files.readString(CACHE).endsWith(SITA_LINE));
		assertTrue(Files.readAllLines(CACHE).stream().allMatch(line -> line.isEmpty() || line.split(",").length == 19));
		assertEquals("AAATA1234BC0001 AAATA1234BC0002", table.getItems().get(0).getTracesCertificateNumber() + " "
				+ table.getItems().get(1).getTracesCertificateNumber());

		// Every cached PAN is looked up again, wherever its line is; a PAN the portal has no certificate for
		// is passed over.
		Db.run(HOST, "insert into DeducteeMaster values ('JMT', 'D003', 'MOHAN LAL', 'ABCPM3456C', '194C', 'N')",
				"insert into LowerRate (Cocd, DeducteeCode, TDSCode, ReasonLN, AOCert) values ('JMT', 'D003', '194', 'A', '')");
		open("\n" + PORTAL_LINE + "\n" + SITA_LINE);
		Window.click("bulkVerfication");
		WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> Window.text("progressTab").endsWith("Completed"));
		// PORTAL_LINE appears twice because its PAN, though already cached, was looked up and
		// appended again; D003's PAN gets no line.
		assertEquals(2, Files.readAllLines(CACHE).stream().filter(PORTAL_LINE::equals).count());
		assertTrue(Files.readAllLines(CACHE).stream().noneMatch(line -> line.startsWith("ABCPM3456C")));
	}

	@Test
	void validationGivesEachRowItsReasons() throws Exception {
		TableView<ValidateCertificate> table = open("\n" + PORTAL_LINE + "\n" + SITA_LINE);
		Window.click("validateVc");
		assertEquals("Thresholdlimit mismatch", table.getItems().get(0).getReason());
		assertEquals("Certificate mismatch", table.getItems().get(1).getReason());

		// A certificate whose period ends before the LowerRate row's is out of the valid range.
		table = open("\n" + PORTAL_LINE.replace("31-03-2022", "30-09-2021"));
		Window.click("validateVc");
		assertEquals("ABCPK1234A,Certificate not in Valid date range", table.getItems().get(0).getReason());

		// With nothing cached yet, no row has the portal's certificate.
		table = open("");
		Window.click("validateVc");
		assertEquals("Certificate mismatch", table.getItems().get(0).getReason());
	}

	@Test
	void updateWritesTheCertificateIntoLowerRate() throws Exception {
		// The cached line carries a new end date, rate 1.50 and threshold 450000; the update must
		// copy these into D001's LowerRate row and mark it verified.
		open("\n" + PORTAL_LINE.replace("31-03-2022", "30-09-2021").replace("1.00,500000", "1.50,450000"));
		Window.click("updateVC");
		assertEquals("AAATA1234BC0001 01-04-2021 30-09-2021 1.50 450000 Y", Db.value(HOST,
				"select AOCert || ' ' || FromDate || ' ' || ToDate || ' ' || TDS || ' ' || ThresholdLmt || ' ' || Verified from LowerRate where DeducteeCode = 'D001'"));
	}

	@Test
	void exportWritesTheTwentyColumns() throws Exception {
		open("\n" + PORTAL_LINE);
		Window.click("exportVc");
		Path xlsx = Window.newestDownload(name -> name.endsWith(".xlsx"));
		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(xlsx.toFile()))) {
			Row header = workbook.getSheetAt(0).getRow(0);
			// getLastCellNum is one past the index of the last cell, so 20 means cells 0 to 19.
			assertEquals(20, header.getLastCellNum());
			assertEquals("DEDUCTEECODE", header.getCell(1).getStringCellValue());
			assertEquals("2021-2022", workbook.getSheetAt(0).getRow(1).getCell(6).getStringCellValue());
		}
	}
}
