/*
 * One HTTP listener serves the whole class. Its service picks a behaviour by request prefix: FAIL
 * throws code 1234, NULL returns null, and SLOW sleeps 3 s before answering. The tests send
 * through CruzClient.sendHttp and check either the answer or the error code.
 */
package kr.co.soldalix.server.cruzlink.adapter.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kr.co.soldalix.server.cruzlink.adapter.api.client.CruzClient;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.server.CruzListener;
import kr.co.soldalix.server.cruzlink.adapter.api.util.FsbApiHeader;

public class HttpExchangeTest {

	private static int port;

	@BeforeClass
	public static void startListener() throws Exception {
		// A SLOW request still reaches TestJobClass after the delay, so only the client's timeout
		// decides the outcome.
		port = Listeners.startHttp(new CruzListener(), request -> {
			if (new String(request).startsWith("FAIL")) throw new CruzAPIException("1234", "업무 오류");
			if (new String(request).startsWith("NULL")) return null;
			if (new String(request).startsWith("SLOW")) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return new test.TestJobClass().execute(request);
		});
	}

	@Test
	public void sendHttpReturnsTheServiceAnswer() throws Exception {
		byte[] answer = new CruzClient("http://127.0.0.1:" + port).sendHttp("{\"code\":\"6000P0\"}".getBytes("UTF-8"));
		assertEquals("{\"code\":\"6100P0\"}", new String(answer, "UTF-8"));
	}

	@Test
	public void serviceFailuresComeBackAsErrorHeaders() throws Exception {
		CruzClient client = new CruzClient("http://127.0.0.1:" + port);
		FsbApiHeader header = new FsbApiHeader();
		// Service failures don't throw at the client. They come back as a frame whose header
		// errcode is the thrown code, or 2010 when the service returns null.
		header.assignAndRemove(client.sendHttp("FAIL".getBytes(), 3000));
		assertEquals("1234", new String(header.getErrcode()));
		header.assignAndRemove(client.sendHttp("NULL".getBytes(), 3000));
		assertEquals("2010", new String(header.getErrcode()));
	}

	@Test
	public void shutdownStopsTheHttpListener() throws Exception {
		CruzListener listener = new CruzListener();
		// This listener gets its own port, so shutting it down leaves the shared one running.
		int port = Listeners.startHttp(listener, new test.TestJobClass());
		listener.shutdown();
		// Up to 50 connects, 100 ms apart; the first refused connection passes the test.
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				Thread.sleep(100);
			} catch (ConnectException e) {
				return;
			}
		}
		fail("still listening on " + port);
	}

	@Test
	public void sendHttpErrorCodes() throws Exception {
		// The codes are 1002 for a port nothing listens on, 1102 for a non-HTTP scheme, and 1103
		// when the 3 s SLOW delay outlasts a 1000 ms timeout.
		assertErrCode("1002", new CruzClient("http://127.0.0.1:" + Listeners.freePort()), 30000);
		assertErrCode("1102", new CruzClient("ftp://127.0.0.1:" + port), 30000);
		assertErrCode("1103", new CruzClient("http://127.0.0.1:" + port), 1000);
	}

	@Test
	public void aDroppedClientLeavesNoThreads() throws Exception {
		// Snapshots the live threads so the test can check that any pool thread started by the
		// failed connect ends within 5 s.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		assertErrCode("1002", new CruzClient("http://127.0.0.1:" + Listeners.freePort()), 1000);
		Set<Thread> added = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		added.removeAll(before);
		for (Thread t : added) {
			if (!t.getName().startsWith("pool-")) continue;	// the listener's threads stay
			t.join(5000);
			assertFalse(t.getName(), t.isAlive());
		}
	}

	/**
	 * Sends a SLOW request, so a reachable listener takes 3 s to answer. The error message is used
	 * as the assertion text.
	 */
	static void assertErrCode(String code, CruzClient client, int timeout) throws Exception {
		try {
			client.sendHttp("SLOW 6000P0".getBytes(), timeout);
			fail("expected error " + code);
		} catch (CruzAPIException e) {
			assertEquals(e.getErrMsg(), code, e.getErrCode());
		}
	}
}
