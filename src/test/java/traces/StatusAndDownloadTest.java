package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class StatusAndDownloadTest {
	private static final String DNF1 = "x~~~~~~2021-22~AAATA1234B~DNF1";

	/**
	 * Gives one comma-joined string per table row, built from the chosen columns' cell values read
	 * on the FX thread; an empty table gives an empty list, and a null cell shows as null.
	 */
	private static List<String> rows(String table, int... columns) throws Exception {
		List<String> rows = new java.util.ArrayList<>();
		for (int row = 0; row < Window.<TableView<?>>node(table).getItems().size(); row++) {
			List<String> cells = new java.util.ArrayList<>();
			for (int column : columns) {
				cells.add(String.valueOf(Window.cellData(table, column, row)));
			}
			rows.add(String.join(",", cells));
		}
		return rows;
	}

	@Test
	void returnStatusListsTheChosenOrAllStatements() throws Exception {
		Window.login(DNF1);
		Window.selectTab(4);
		Window.fx(() -> {
			Window.<ComboBox<String>>node("financialYear").getSelectionModel().select("2021-22");
			Window.<ComboBox<String>>node("quater").getSelectionModel().select("Q1");
			Window.<ComboBox<String>>node("type").getSelectionModel().select("26Q");
		});
		Window.click("statusView");
		assertEquals(List.of("412345678901235,2021-22,Q1,26Q,Processed with Defaults,Short deduction"),
				rows("stmtstatusTable", 0, 2, 3, 4, 6, 8));

		// Selecting the lastMonths radio alone reloads the table with all three statements;
		// statusView is not clicked again.
		Window.fx(() -> Window.<RadioButton>node("lastMonths").setSelected(true));
		assertEquals(List.of("412345678901234", "412345678901235", "412345678901236"), rows("stmtstatusTable", 0));
	}

	@Test
	void downloadListsTheRequestsAndExportsThem() throws Exception {
		Window.login(DNF1);
		Window.selectTab(5);
		Window.click("view");
		assertEquals(List.of("1234567,Conso File,Available", "1234568,Form 16A,Submitted"), rows("downloadFileTable", 1, 5, 6));

		Window.click("download");
		// The export is the newest file in ~/Downloads whose name starts with File; row 0 holds
		// the headers, so row 2 is the second request.
		Path xls = Window.newestDownload(name -> name.startsWith("File"));
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls.toFile()))) {
			Sheet sheet = workbook.getSheetAt(0);
			assertEquals("Requisition No", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("1234568", sheet.getRow(2).getCell(1).getStringCellValue());
		}
	}
}
