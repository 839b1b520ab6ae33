/*
 * Checks frames built by ApiHeaderUtil by parsing them back with FsbApiHeader, and checks global
 * ids from HeaderConst. The global-id tests change static fields of CruzListener, so every test in
 * the JVM sees those changes until they are reset.
 */
package kr.co.soldalix.server.cruzlink.adapter.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.junit.After;
import org.junit.Test;

import kr.co.soldalix.server.cruzlink.adapter.api.header.ApiHeaderUtil;
import kr.co.soldalix.server.cruzlink.adapter.api.header.HeaderConst;
import kr.co.soldalix.server.cruzlink.adapter.api.server.CruzListener;
import kr.co.soldalix.server.cruzlink.adapter.api.util.FsbApiHeader;

public class HeaderTest {

	@After
	public void restoreListenerSettings() {
		// Resets the static fields after each test, so the SOL_TYPE and node number one test sets
		// don't leak into the next test.
		CruzListener.SOL_TYPE = "EAI";
		CruzListener.CRUZ_NODENO = "01";
	}

	@Test
	public void fsbRequestIsLengthHeaderAndBody() throws Exception {
		// getBytes uses the platform charset, and the assertions use body.length, so they hold
		// whatever that charset is.
		byte[] body = "6000P0 본문".getBytes();
		byte[] data = ApiHeaderUtil.makeFsbReqData("TSTO01", "IF0001", "KEY1", body, "001", "02", "T003");
		// A request frame is 264 bytes plus the body, and its first 10 bytes give the count of the
		// bytes after them as zero-padded digits. For a 13-byte body the frame is 277 bytes and
		// the prefix is "0000000267".
		assertEquals(264 + body.length, data.length);
		assertEquals(String.format("%010d", data.length - 10), new String(data, 0, 10));

		FsbApiHeader header = new FsbApiHeader();
		// assignAndRemove fills the header fields from the frame and returns only the body.
		assertArrayEquals(body, header.assignAndRemove(data));
		// The channel id is fixed width, so it is padded with two spaces to 8 characters.
		// Interface id and unique key are padded too, which is why they are trimmed before
		// comparing.
		assertEquals("TSTO01  ", new String(header.getChanId()));
		assertEquals("IF0001", new String(header.getIntfcID()).trim());
		assertEquals("KEY1", new String(header.getUniquekey()).trim());
		assertEquals("0000", new String(header.getErrcode()));
		assertEquals("001", new String(header.getSbcd()));
		assertEquals("T003", new String(header.getTrmno()));
	}

	@Test
	public void errorDataCarriesTheCode() throws Exception {
		// Initializing the listener sets the channel id that the error frame carries. An error
		// frame has no body, so it is exactly 264 bytes.
		new CruzListener().initialize("TSTO01", 1);
		byte[] data = ApiHeaderUtil.makeErrData("2006", "before service", null);
		assertEquals(264, data.length);
		FsbApiHeader header = new FsbApiHeader();
		header.assignAndRemove(data);
		assertEquals("TSTO01  ", new String(header.getChanId()));
		assertEquals("2006", new String(header.getErrcode()));
		assertEquals("before service", new String(header.getErrCntn()).trim());

		// A code shorter than 4 characters is right-aligned with spaces, so "E1" becomes "  E1".
		header.assignAndRemove(ApiHeaderUtil.makeErrData("E1", "not numeric", null));
		assertEquals("  E1", new String(header.getErrcode()));
		assertEquals("not numeric", new String(header.getErrCntn()).trim());
	}

	@Test
	public void globalIdFollowsSolType() throws Exception {
		CruzListener.CRUZ_NODENO = "";	// EAI takes the host name, not the node number
		String eai = HeaderConst.createGlobalId();
		assertEquals(32, eai.length());
		// This substring is 4 characters long, so ENV_INFO_DVCD must be a single character,
		// followed by the sol type.
		assertEquals(CruzListener.ENV_INFO_DVCD + "EAI", eai.substring(17, 21));

		CruzListener.SOL_TYPE = "MCI";
		CruzListener.CRUZ_NODENO = "3";
		// For MCI and FEP the node number follows the type, zero-padded to 9 digits, so "3"
		// becomes "000000003".
		assertEquals(CruzListener.ENV_INFO_DVCD + "MCI000000003", HeaderConst.createGlobalId().substring(17, 30));
		CruzListener.SOL_TYPE = "FEP";
		assertEquals(CruzListener.ENV_INFO_DVCD + "FEP000000003", HeaderConst.createGlobalId().substring(17, 30));

		CruzListener.SOL_TYPE = "ETC";
		String other = HeaderConst.createGlobalId();
		// Any other sol type yields a 34-character id that starts with 32 zeros.
		assertEquals(34, other.length());
		assertTrue(other, other.startsWith(String.format("%032d", 0)));
	}

	@Test
	public void concurrentGlobalIdsShareTheSerialsOut() throws Exception {
		// Two threads make 9900 ids between them. If the serial runs through 1 to 99 with no value
		// lost or repeated between threads, each serial is seen exactly 9900 / 99 = 100 times.
		HeaderConst.HEADER_SERIAL.set(1);
		final AtomicIntegerArray seen = new AtomicIntegerArray(100);
		Runnable calls = () -> {
			for (int i = 0; i < 99 * 50; i++) {
				try {
					String id = HeaderConst.createGlobalId();
					// A tail that isn't two digits throws here, and wrapping it makes the Future
					// fail.
					seen.incrementAndGet(Integer.parseInt(id.substring(id.length() - 2)));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		Future<?> first = pool.submit(calls);
		Future<?> second = pool.submit(calls);
		// get rethrows a worker's failure, which fails the test.
		first.get();
		second.get();
		pool.shutdown();
		for (int serial = 1; serial < 100; serial++) {
			assertEquals("serial " + serial, 100, seen.get(serial));
		}
	}
}
