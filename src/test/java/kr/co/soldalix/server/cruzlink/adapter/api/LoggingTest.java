/*
 * Checks that a client's log folder and level route its log into one file there, and that a level
 * change applies on the next send.
 */
package kr.co.soldalix.server.cruzlink.adapter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import kr.co.soldalix.server.cruzlink.adapter.api.client.CruzClient;

public class LoggingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clientLogsIntoItsFileAtTheLevelSet() throws Exception {
		CruzClient client = new CruzClient("http://127.0.0.1:" + Listeners.freePort());
		client.setStLogDir(tmp.getRoot().getPath());
		client.setStLogLvl("INFO");
		HttpExchangeTest.assertErrCode("1002", client, 1000);
		File[] files = tmp.getRoot().listFiles();
		// Only the client log file is created; there is no listener log.
		assertEquals(1, files.length);
		String log = FileUtils.readFileToString(files[0], "UTF-8");
		assertTrue(log, log.contains("[ERROR]") && log.contains("errCode [1002]"));
		assertFalse(log, log.contains("[DEBUG]"));

		// The same client, now at DEBUG, appends DEBUG lines to the same file on its next failed
		// send.
		client.setStLogLvl("DEBUG");
		HttpExchangeTest.assertErrCode("1002", client, 1000);
		assertTrue(FileUtils.readFileToString(files[0], "UTF-8").contains("[DEBUG]"));
	}
}
