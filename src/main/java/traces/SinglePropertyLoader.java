package traces;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads config.properties from the classpath once. A system property of the same name takes
 * precedence, and a blank value counts as not set.
 */
public class SinglePropertyLoader {
	private static SinglePropertyLoader instance;
	private final Properties properties = new Properties();

	private SinglePropertyLoader() {
		try (InputStream in = getClass().getResourceAsStream("/config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized SinglePropertyLoader getInstance() {
		if (instance == null) {
			instance = new SinglePropertyLoader();
		}
		return instance;
	}

	public String getProperty(String key) {
		String value = System.getProperty(key, properties.getProperty(key));
		return value == null || value.isBlank() ? null : value.trim();
	}
}
