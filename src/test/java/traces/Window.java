package traces;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.TabPane;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/** Opens the program's window through its start class and reaches its controls by fx:id. */
final class Window {
	private static final FxRobot robot = new FxRobot();

	private Window() {
	}

	static void start(String param) throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(TracesApp.class, param);
	}

	static <T extends Node> T node(String id) {
		return robot.lookup("#" + id).query();
	}

	static void fx(Runnable action) {
		WaitForAsyncUtils.waitForAsyncFx(60000, action);
	}

	static List<String> tabs() {
		TabPane pane = node("tracesTabPane");
		return pane.getTabs().stream().map(tab -> tab.getId()).collect(Collectors.toList());
	}
}
