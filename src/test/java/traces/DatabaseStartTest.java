/*
 * Starts the window once for each database permission and checks that each one connects. SALTDS
 * must read a zero count from a SQL Server database, TdsPacSql must create its database file under
 * the home folder, and TdsPac must create the file named in its parameters.
 */
package traces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseStartTest {

	@TempDir
	Path dir;

	@Test
	void eachDatabasePermissionConnectsAtStart() throws Exception {
		Window.start("x~PAYROLL~localhost~SQL~sa~secret~2021-22~AAATA1234B~SALTDS~JMT~1");
		assertEquals("0", Db.value(Db.sqlServer("PAYROLL"), "select count(*) from PANVerificationDetail"));

		Path tdsPacSql = Paths.get(System.getProperty("user.home"), "sqlserver-stub", "HOSTDB.mv.db");
		// Deleted first so that the existence check after the start proves the start created the
		// file.
		Files.deleteIfExists(tdsPacSql);
		Window.start("x~HOSTDB~localhost~Windows~~~2021-22~AAATA1234B~TdsPacSql~JMT");
		assertTrue(Files.exists(tdsPacSql));

		Window.start("x~" + dir.resolve("tdspac.db") + "~~~~~2021-22~AAATA1234B~TdsPac");
		assertTrue(Files.exists(dir.resolve("tdspac.db")));
	}
}
