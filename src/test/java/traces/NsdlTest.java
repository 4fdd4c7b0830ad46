/*
 * Tests the NSDL, justification report and download form tabs, each of which opens a statement
 * row's challan detail and submits it to the portal. Rows come from a SQLite database built from a
 * schema script, or from an FVU file under the ETDSWIZARD permission. The shared detail helper
 * returns the ten fields the detail shows, so each test can compare them.
 */
package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NsdlTest {

	@TempDir
	Path dir;

	/**
	 * Builds a fresh database from the schema script inside the test's temporary folder, then logs
	 * in with the TdsPac permission pointing at it.
	 */
	private void loginTdsPac() throws Exception {
		Path db = dir.resolve("tdspac.db");
		Db.run("jdbc:sqlite:" + db, "stubs/tdspac-schema.sql");
		Window.login("x~" + db + "~~~~~2021-22~AAATA1234B~TdsPac");
	}

	/**
	 * The VBox holds only the layer on show, so its children tell which layer is visible.
	 */
	private static List<Node> shown(String suffix) {
		return Window.<VBox>node("vboxLayer" + suffix).getChildren();
	}

	/**
	 * Opens the first grid row's detail, picks the first challan, submits on the portal, checks its answer
	 * and goes back.
	 */
	private static List<String> detail(String suffix, String label, String answer) {
		// The suffix is empty for the NSDL tab and j or d for the other two, because each tab has
		// its own copy of the same controls.
		Window.fireRowButton("nsdlTable" + suffix, 0);
		assertEquals(List.of(Window.node("detailLayer" + suffix)), shown(suffix));
		// The challan list is clicked before an item is selected, because the click is what the
		// tests expect to fill the combo box.
		Window.mouseClick("nsdlChallanSno" + suffix);
		ComboBox<String> challans = Window.node("nsdlChallanSno" + suffix);
		Window.fx(() -> challans.getSelectionModel().select(0));
		List<String> fields = List.of(Window.text("nsdlFinancialYear" + suffix), Window.text("nsdlQuater" + suffix),
				Window.text("nsdlFormNo" + suffix), challans.getValue(), Window.text("nsdlBSR" + suffix),
				Window.text("nsdlChallanDepositAmt" + suffix), Window.text("deducteePan1" + suffix),
				Window.text("deducteeAmount1" + suffix), Window.text("deducteePan2" + suffix), Window.text("deducteeAmount2" + suffix));
		Window.click("nsdlSubmit" + suffix);
		assertEquals(answer, Window.text(label));
		Window.click("nsdlBack" + suffix);
		assertEquals(List.of(Window.node("gridLayer" + suffix)), shown(suffix));
		return fields;
	}

	@Test
	void nsdlTabListsTheStatementsAndOpensAChallan() throws Exception {
		loginTdsPac();
		Window.selectTab(1);
		TableView<Nsdl> grid = Window.node("nsdlTable");
		assertEquals("Q1 26Q 123456789012345 <<Click Here>>", String.join(" ", grid.getItems().get(0).getQuarter(),
				grid.getItems().get(0).getFormNumber(), grid.getItems().get(0).getPrnTokenNumber(), grid.getItems().get(0).getSendRequest()));
		// Amounts read from the database come back as decimals such as 1200.0, while the FVU file
		// in the next test keeps 1200 as written.
		assertEquals(List.of("2021-22", "Q1", "26Q", "1", "0510308", "1200.0", "ABCPK1234A", "700.0", "ABCPS2345B", "500.0"),
				detail("", "labels", "File Generator Success"));

		// A database without statements shows an empty grid.
		Window.login("x~" + dir.resolve("new.db") + "~~~~~2021-22~AAATA1234B~TdsPac");
		assertEquals(List.of(), Window.fxErrors(() -> Window.selectTab(1)));
		assertEquals(List.of(), Window.<TableView<Nsdl>>node("nsdlTable").getItems());
	}

	@Test
	void nsdlTabReadsAnFvuFile() throws Exception {
		Window.login("x~~~~~~2021-22~AAATA1234B~ETDSWIZARD");
		Window.selectTab(1);
		assertEquals(List.of(Window.node("selectLayer")), shown(""));
		// What the file dialog of nsdlfile leaves behind: the chosen file, its quarter and form.
		Field chosen = TracesController.class.getDeclaredField("FILE_PANLIST");
		chosen.setAccessible(true);
		// FILE_PANLIST is static, so it is set with a null target, and the value stays set for the
		// rest of the JVM's run.
		chosen.set(null, Fvu.write(dir).toString());
		Window.type("nsdlQuaterSelect", "Q1");
		Window.type("nsdlFormNoSelect", "26Q");
		Window.click("nsdlSelectSubmit");
		assertEquals("Q1", Window.<TableView<Nsdl>>node("nsdlTable").getItems().get(0).getQuarter());
		assertEquals(List.of("2021-22", "Q1", "26Q", "1200", "0510308", "1200", "ABCPK1234A", "700", "ABCPZ9999Z", "500"),
				detail("", "labels", "File Generator Success"));

		// A second opening lists the file's challan once; a PAN the portal doesn't know is refused.
		Window.fireRowButton("nsdlTable", 0);
		Window.mouseClick("nsdlChallanSno");
		// The list must hold a single challan after the second click, so reopening a row must not
		// append the file's challans again.
		assertEquals(List.of("1200"), Window.<ComboBox<String>>node("nsdlChallanSno").getItems());
		Window.type("deducteePan1", "ABCPZ9999Z");
		Window.click("nsdlSubmit");
		assertEquals("Plese Check Your Data", Window.text("labels"));
	}

	@Test
	void justificationReportAndDownloadFormTabsOpenAChallan() throws Exception {
		loginTdsPac();
		List<String> expected = List.of("2021-22", "Q1", "26Q", "1", "0510308", "1200.0", "ABCPK1234A", "700.0", "ABCPS2345B", "500.0");
		Window.selectTab(2);
		assertEquals(expected, detail("j", "labelj", "Generator Success"));
		Window.selectTab(3);
		assertEquals(expected, detail("d", "labeld", "Generator Success"));
	}
}
