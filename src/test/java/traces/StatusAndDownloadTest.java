package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class StatusAndDownloadTest {
	private static final String DNF1 = "x~~~~~~2021-22~AAATA1234B~DNF1";

	private static List<String> rows(String table, int... columns) {
		TableView<?> view = Window.node(table);
		return java.util.stream.IntStream.range(0, view.getItems().size()).mapToObj(row -> java.util.Arrays.stream(columns)
				.mapToObj(column -> String.valueOf(view.getColumns().get(column).getCellData(row))).collect(Collectors.joining(",")))
				.collect(Collectors.toList());
	}

	@Test
	void returnStatusListsTheChosenOrAllStatements() throws Exception {
		Window.login(DNF1);
		Window.fx(() -> {
			Window.<TabPane>node("tracesTabPane").getSelectionModel().select(4);
			Window.<ComboBox<String>>node("financialYear").getSelectionModel().select("2021-22");
			Window.<ComboBox<String>>node("quater").getSelectionModel().select("Q1");
			Window.<ComboBox<String>>node("type").getSelectionModel().select("26Q");
		});
		Window.click("statusView");
		assertEquals(List.of("412345678901235,2021-22,Q1,26Q,Processed with Defaults,Short deduction"),
				rows("stmtstatusTable", 0, 2, 3, 4, 6, 8));

		Window.fx(() -> Window.<RadioButton>node("lastMonths").setSelected(true));
		assertEquals(List.of("412345678901234", "412345678901235", "412345678901236"), rows("stmtstatusTable", 0));
	}

	@Test
	void downloadListsTheRequestsAndExportsThem() throws Exception {
		Path downloads = Files.createDirectories(Paths.get(System.getProperty("user.home"), "Downloads"));
		Window.login(DNF1);
		Window.fx(() -> Window.<TabPane>node("tracesTabPane").getSelectionModel().select(5));
		Window.click("view");
		assertEquals(List.of("1234567,Conso File,Available", "1234568,Form 16A,Submitted"), rows("downloadFileTable", 1, 5, 6));

		Window.click("download");
		Path xls = Files.list(downloads).filter(p -> p.getFileName().toString().startsWith("File"))
				.max((a, b) -> Long.compare(a.toFile().lastModified(), b.toFile().lastModified())).get();
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls.toFile()))) {
			Sheet sheet = workbook.getSheetAt(0);
			assertEquals("Requisition No", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("1234568", sheet.getRow(2).getCell(1).getStringCellValue());
		}
	}
}
