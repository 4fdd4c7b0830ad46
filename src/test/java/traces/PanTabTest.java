/*
 * Tests the PAN verification tab. It lists PANs from an FVU file, a SQL Server deductee master or
 * a payroll database, merges them with answers cached in a home-folder text file or stored in
 * PANVerificationDetail, verifies one row or all rows through the portal, and exports the list.
 */
package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.control.TableView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

class PanTabTest {
	/**
	 * The cache file is named by the TAN, and each line holds a PAN, a status and the portal's
	 * name, separated by commas.
	 */
	private static final Path CACHE = Paths.get(System.getProperty("user.home"), "PanNumbers", "AAATA1234B_PanVerification.txt");

	@TempDir
	Path dir;
	private String dnf;

	@BeforeEach
	void files() throws Exception {
		Path book = dir.resolve("book.xlsx");
		try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(book.toFile())) {
			// Six sheets are created because the export test reads back the sheet at index 5,
			// where the list is appended.
			for (int i = 0; i < 6; i++) {
				workbook.createSheet("Sheet" + i).createRow(0).createCell(0).setCellValue("PAN");
			}
			workbook.write(out);
		}
		dnf = "x~" + Fvu.write(dir) + "~" + book + "~~~~2021-22~AAATA1234B~DNF";
		Files.createDirectories(CACHE.getParent());
		// The leading newline puts the entry on a line of its own. Only ABCPK1234A is cached, so
		// ABCPZ9999Z lists with a null status and a null name.
		Files.writeString(CACHE, "\nABCPK1234A,Verified,RAVI KUMAR");
	}

	static List<String> rows() {
		TableView<PanVerfication> table = Window.node("panVerficationTable");
		return table.getItems().stream().map(p -> p.getPanNo() + "," + p.getPanStatus() + "," + p.getTracesName())
				.collect(Collectors.toList());
	}

	static void openPanTab() {
		Window.selectTab(1);
	}

	@Test
	void listsPansWithTheirCachedPortalValues() throws Exception {
		Window.login(dnf);
		openPanTab();
		assertEquals(List.of("ABCPK1234A,Verified,RAVI KUMAR", "ABCPZ9999Z,null,null"), rows());
		assertEquals("2", Window.text("countRow"));

		String host = Db.sqlServer("PANHOST");
		// Each SQL Server database is cleared and rebuilt from the schema script before rows are
		// inserted, so rows left by earlier runs cannot change the expected lists. D002's PAN,
		// PANNOTAVBL, is expected to be left out of the list.
		Db.run(host, "drop all objects", "stubs/sqlserver-schema.sql",
				"insert into TdsCode values ('194C', '26Q')",
				"insert into DeducteeMaster values ('JMT', 'D001', 'RAVI KUMAR', 'ABCPK1234A', '194C', 'N')",
				"insert into DeducteeMaster values ('JMT', 'D002', 'NO PAN', 'PANNOTAVBL', '194C', 'N')",
				"insert into Transactions values ('JMT', 'D001', '194C', 100, '15-05-2021', 'A')",
				"insert into Transactions values ('JMT', 'D002', '194C', 100, '15-05-2021', 'A')");
		// The cache is deleted before login and the entry is appended afterwards, so the tab must
		// read the cache when it opens rather than at login.
		Files.deleteIfExists(CACHE);
		Window.login("x~PANHOST~localhost~SQL~sa~secret~2021-22~AAATA1234B~TdsPacSql~JMT");
		Files.writeString(CACHE, "\nABCPK1234A,Verified,RAVI KUMAR", java.nio.file.StandardOpenOption.APPEND);
		openPanTab();
		assertEquals(List.of("ABCPK1234A,Verified,RAVI KUMAR"), rows());

		String payroll = Db.sqlServer("PANPAY");
		Db.run(payroll, "drop all objects", "stubs/sqlserver-schema.sql",
				"insert into MDM.EmployeeProfessionalDetail values (1, 'E001', 'SITA', '', 'SHARMA', '1')",
				"insert into MDM.EmployeeProfessionalDetail values (2, 'E002', 'OTHER', '', 'FIRM', '2')",
				"insert into FIN.EmployeeStatutoryDetail values (1, 'ABCPS2345B'), (2, 'ABCPO1111O')");
		Window.login("x~PANPAY~localhost~SQL~sa~secret~2021-22~AAATA1234B~SALTDS~JMT~1");
		// The status row is inserted after login. Only ABCPS2345B is expected, not ABCPO1111O,
		// whose employee row carries 2 in the last column where SITA's carries 1.
		Db.run(payroll, "insert into PANVerificationDetail values (getDate(), 'ABCPS2345B', 'SITA SHARMA', 'Active')");
		openPanTab();
		assertEquals(List.of("ABCPS2345B,Active,SITA SHARMA"), rows());

		// An FVU file that isn't there lists nothing.
		Window.login("x~" + dir.resolve("missing.txt") + "~" + dir.resolve("book.xlsx") + "~~~~2021-22~AAATA1234B~DNF");
		assertEquals(List.of(), Window.fxErrors(PanTabTest::openPanTab));
		assertEquals(List.of(), rows());
	}

	@Test
	void verifyingOneRowAsksThePortalAndKeepsTheAnswer() throws Exception {
		Window.login(dnf);
		openPanTab();
		// Row 1 is ABCPZ9999Z. Its answer is appended to the cache with an empty status and Not
		// Available as the name, and the table row is updated in place.
		Window.fireRowButton("panVerficationTable", 1);
		assertTrue(Files.readString(CACHE).endsWith("ABCPZ9999Z,,Not Available"));
		assertEquals("ABCPZ9999Z,,Not Available", rows().get(1));

		String payroll = Db.sqlServer("PANPAY1");
		Db.run(payroll, "drop all objects", "stubs/sqlserver-schema.sql",
				"insert into MDM.EmployeeProfessionalDetail values (1, 'E001', 'SITA', '', 'SHARMA', '1')",
				"insert into FIN.EmployeeStatutoryDetail values (1, 'ABCPS2345B')");
		Window.login("x~PANPAY1~localhost~SQL~sa~secret~2021-22~AAATA1234B~SALTDS~JMT~1");
		openPanTab();
		Window.fireRowButton("panVerficationTable", 0);
		// For a payroll login, the answer goes into PANVerificationDetail instead, with the name
		// joined from the employee's name parts.
		assertEquals("SITA SHARMA", Db.value(payroll, "select Name from PANVerificationDetail where Status = 'Active'"));
		assertEquals("ABCPS2345B,Active,SITA SHARMA", rows().get(0));
	}

	@Test
	void verifyAllLooksUpEveryPanInTheBackground() throws Exception {
		// An empty cache means no PAN has a saved answer, so every PAN must be looked up.
		Files.writeString(CACHE, "");
		Window.login(dnf);
		openPanTab();
		Window.click("Verify");
		// Verify all finishes after the click returns, so the test polls the progress label until
		// it ends with Completed.
		WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> Window.text("progressTab").endsWith("Completed"));
		assertEquals(List.of("ABCPK1234A,Verified,RAVI KUMAR", "ABCPZ9999Z,,Not Available"), rows());
		assertEquals("All PAN verified Completed", Window.text("progressTab"));

		String payroll = Db.sqlServer("PANPAY2");
		Db.run(payroll, "drop all objects", "stubs/sqlserver-schema.sql",
				"insert into MDM.EmployeeProfessionalDetail values (1, 'E001', 'RAVI', '', 'KUMAR', '1'),"
						+ " (2, 'E002', 'SITA', '', 'SHARMA', '1'), (3, 'E003', 'MOHAN', '', 'LAL', '1')",
				"insert into FIN.EmployeeStatutoryDetail values (1, 'ABCPK1234A'), (2, 'ABCPS2345B'), (3, 'ABCPM3456C')");
		Window.login("x~PANPAY2~localhost~SQL~sa~secret~2021-22~AAATA1234B~SALTDS~JMT~1");
		Db.run(payroll, "insert into PANVerificationDetail values (getDate(), 'ABCPS2345B', 'SITA SHARMA', 'Active')");
		openPanTab();
		Window.click("Verify");
		WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> Window.text("progressTab").endsWith("Completed"));
		assertEquals("RAVI KUMAR,Active", Db.value(payroll, "select Name || ',' || Status from PANVerificationDetail where PAN = 'ABCPK1234A'"));
		// ABCPM3456C is stored with its employee name and an empty status. ABCPS2345B, which was
		// already saved, must keep a single row rather than be added again.
		assertEquals("MOHAN LAL,", Db.value(payroll, "select Name || ',' || Status from PANVerificationDetail where PAN = 'ABCPM3456C'"));
		assertEquals("1", Db.value(payroll, "select count(*) from PANVerificationDetail where PAN = 'ABCPS2345B'"));
	}

	@Test
	void exportWritesTheListAndAppendsItToTheWorkbook() throws Exception {
		Window.login(dnf);
		openPanTab();
		long before = Files.list(Window.downloads()).count();
		Window.click("export");
		assertEquals("Pls check download folder", Window.text("progressTab"));
		Path xls = Window.newestDownload(name -> name.startsWith("Pan"));
		assertEquals(before + 1, Files.list(Window.downloads()).count());
		try (Workbook workbook = new HSSFWorkbook(new FileInputStream(xls.toFile()))) {
			Sheet sheet = workbook.getSheetAt(0);
			// PAN heads column 4 of the export, and row 2 holds the second listed PAN, ABCPZ9999Z.
			assertEquals("PAN", sheet.getRow(0).getCell(4).getStringCellValue());
			assertEquals("ABCPZ9999Z", sheet.getRow(2).getCell(4).getStringCellValue());
		}
		try (Workbook workbook = new XSSFWorkbook(new FileInputStream(dir.resolve("book.xlsx").toFile()))) {
			Sheet sheet = workbook.getSheetAt(5);
			// The list is appended under the sixth sheet's PAN header, with the cached status in
			// column 3.
			assertEquals("ABCPK1234A", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Verified", sheet.getRow(1).getCell(3).getStringCellValue());
		}
	}
}
