package traces;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/** An FVU text file for the tests: a 26Q statement for Q1 of 2021-22, one challan, two deductees. */
final class Fvu {
	private Fvu() {
	}

	static Path write(Path dir) throws Exception {
		Path file = dir.resolve("fvu.txt");
		Files.write(file, List.of(record("1", "FH"),
				record("2", "BH", 4, "26Q", 16, "2021-22", 17, "Q1"),
				record("3", "CD", 11, "1200", 17, "07052021", 21, "0510308"),
				record("4", "DD", 9, "ABCPK1234A", 12, "RAVI KUMAR", 13, "700"),
				record("5", "DD", 9, "ABCPZ9999Z", 12, "ZED UNKNOWN", 13, "500")));
		return file;
	}

	/** Fields split on ^: 0 the line number, 1 the type, then the given index and value pairs. */
	private static String record(String line, String type, Object... fields) {
		String[] record = new String[25];
		Arrays.fill(record, "");
		record[0] = line;
		record[1] = type;
		for (int i = 0; i < fields.length; i += 2) {
			record[(Integer) fields[i]] = (String) fields[i + 1];
		}
		return String.join("^", record);
	}
}
