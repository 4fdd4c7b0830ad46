package traces;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import stubs.TracesPortalStub;

/** Opens the program's window through its start class and reaches its controls by fx:id. */
final class Window {
	private static final FxRobot robot = new FxRobot();
	private static TracesPortalStub portal;

	private Window() {
	}

	static void start(String param) throws Exception {
		FxToolkit.registerPrimaryStage();
		FxToolkit.setupApplication(TracesApp.class, param);
	}

	/** The portal stand-in, on the port of the traces.url that the build sets. */
	static synchronized TracesPortalStub portal() throws Exception {
		if (portal == null) {
			portal = TracesPortalStub.start(java.net.URI.create(System.getProperty("traces.url")).getPort(),
					"stubs/traces-portal.txt");
		}
		return portal;
	}

	/** Starts the window and logs in on the portal stand-in with its user. */
	static void login(String param) throws Exception {
		portal();
		start(param);
		type("userId", "TRACESUSER");
		type("password", "Secret@123");
		type("capcha", portal.lastCaptcha());
		click("login");
	}

	static void type(String id, String text) {
		fx(() -> Window.<TextInputControl>node(id).setText(text));
	}

	static void click(String id) {
		fx(() -> Window.<ButtonBase>node(id).fire());
	}

	/** A table cell's value, read on the FX thread, which is where the cell value factories run. */
	static Object cellData(String table, int column, int row) throws Exception {
		return WaitForAsyncUtils.asyncFx(() -> Window.<TableView<?>>node(table).getColumns().get(column).getCellData(row)).get();
	}

	static void selectTab(int tab) {
		fx(() -> Window.<TabPane>node("tracesTabPane").getSelectionModel().select(tab));
	}

	/** Fires the button that a table's cell factory put in the given row. */
	static void fireRowButton(String table, int row) {
		WaitForAsyncUtils.waitForFxEvents();
		List<ButtonBase> buttons = robot.from(Window.<Node>node(table)).lookup(".button").queryAll().stream()
				.map(ButtonBase.class::cast).collect(Collectors.toList());
		fx(() -> buttons.get(row).fire());
	}

	/** ~/Downloads, where the exports go. */
	static Path downloads() throws Exception {
		return Files.createDirectories(Paths.get(System.getProperty("user.home"), "Downloads"));
	}

	/** The newest export in ~/Downloads whose name passes the test. */
	static Path newestDownload(Predicate<String> name) throws Exception {
		return Files.list(downloads()).filter(p -> name.test(p.getFileName().toString()))
				.max((a, b) -> Long.compare(a.toFile().lastModified(), b.toFile().lastModified())).get();
	}

	static void mouseClick(String id) {
		fx(() -> node(id).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false,
				false, false, false, true, false, false, true, false, false, null)));
	}

	static String text(String id) {
		Node node = node(id);
		return node instanceof Labeled ? ((Labeled) node).getText() : ((TextInputControl) node).getText();
	}

	static <T extends Node> T node(String id) {
		return robot.lookup("#" + id).query();
	}

	static void fx(Runnable action) {
		WaitForAsyncUtils.waitForAsyncFx(60000, action);
	}

	/** Runs the action and returns what it and the FX thread threw meanwhile. */
	static List<Throwable> fxErrors(Runnable action) {
		List<Throwable> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
		fx(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> errors.add(e)));
		try {
			action.run();
			WaitForAsyncUtils.waitForFxEvents();
		} catch (RuntimeException e) {
			errors.add(e);
		} finally {
			fx(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
		}
		return errors;
	}

	static List<String> tabs() {
		TabPane pane = node("tracesTabPane");
		return pane.getTabs().stream().map(tab -> tab.getId()).collect(Collectors.toList());
	}
}
