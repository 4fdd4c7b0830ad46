/*
 * Loads /traces/Traces.fxml and sets it as the scene, then passes the first raw launch argument to
 * the loaded controller's initVariable, or null when there is none. The controller can only be
 * fetched after load() has run, and the stage is shown last under the title TRACES.
 */
package traces;

import java.util.List;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Start: the host program passes its parameter string as the first argument.
 */
public class TracesApp extends Application {

	@Override
	public void start(Stage stage) throws Exception {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/traces/Traces.fxml"));
		stage.setScene(new Scene(loader.load()));
		List<String> args = getParameters().getRaw();
		TracesController controller = loader.getController();
		controller.initVariable(args.isEmpty() ? null : args.get(0));
		stage.setTitle("TRACES");
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
