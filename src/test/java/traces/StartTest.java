/*
 * Starts the window with two parameter strings and checks that the last field, the permission,
 * decides which tabs the pane shows.
 */
package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

	@TempDir
	Path dir;

	@Test
	void eachPermissionOpensItsTabs() throws Exception {
		// With DNF, only the login and PAN verification tabs open, and the TAN field takes the TAN
		// from the string.
		Window.start("x~" + dir.resolve("fvu.txt") + "~" + dir.resolve("book.xlsx") + "~~~~2021-22~AAATA1234B~DNF");
		assertEquals(List.of("lognTab", "panVerifyTab"), Window.tabs());
		assertEquals("AAATA1234B", Window.<TextField>node("tanNumber").getText());

		Window.start("x~" + dir.resolve("tdspac.db") + "~~~~~2021-22~AAATA1234B~TdsPac");
		assertEquals(List.of("lognTab", "nsdlTab", "justificationReportTab", "downloadFormTab", "downloadTab"), Window.tabs());
	}
}
