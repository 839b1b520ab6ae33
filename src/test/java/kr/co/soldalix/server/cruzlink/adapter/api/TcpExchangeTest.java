/*
 * Each test starts its own TCP listener on a free port through start(), and @After shuts it down.
 * Messages are built by message() and sent with CruzClient.sendTcp. The tests cover body
 * pass-through, whole-frame delivery with headerYN, error codes in headers, closing of L4 probes,
 * setup errors, port release and the read timeout.
 */
package kr.co.soldalix.server.cruzlink.adapter.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

import kr.co.soldalix.server.cruzlink.adapter.api.client.CruzClient;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.header.ApiHeaderUtil;
import kr.co.soldalix.server.cruzlink.adapter.api.server.AbstractBaseListenerImpl;
import kr.co.soldalix.server.cruzlink.adapter.api.server.CruzListener;
import kr.co.soldalix.server.cruzlink.adapter.api.server.ICruzServiceUnit;

public class TcpExchangeTest {

	private CruzListener listener;
	private int port;

	@After
	public void shutdown() {
		// listener stays null when a test never calls start, as in setupErrors.
		if (listener != null) listener.shutdown();
	}

	/**
	 * startup("TCP") runs on the test thread, and the client is built only after it returns.
	 */
	private CruzClient start(ICruzServiceUnit service, boolean headerYN) throws Exception {
		listener = new CruzListener();
		listener.setClazz(service);
		port = Listeners.freePort();
		listener.initialize("TSTO01", port, headerYN);
		listener.startup("TCP");
		return new CruzClient("TSTO01", "127.0.0.1:" + port, 1);
	}

	/** makeFsbReqData's frame less its 10-byte length field, which TcpSender adds itself. */
	private static byte[] message(String body) {
		byte[] frame = ApiHeaderUtil.makeFsbReqData("TSTO01", "IF0001", "", body.getBytes(), "001", "02", "T003");
		// For "6000P0" the frame is 270 bytes, so the message is 260 bytes.
		return Arrays.copyOfRange(frame, 10, frame.length);
	}

	@Test
	public void serviceGetsTheBodyAndItsAnswerComesBack() throws Exception {
		CruzClient client = start(new test.TestJobClass(), false);
		assertEquals("6100P0 hello", new String(client.sendTcp(message("6000P0 hello"))));
		// After sendTcp the client keeps the response header, whose errcode is 0000 on success.
		assertEquals("0000", new String(client.getHeader().getErrcode()));
	}

	@Test
	public void withHeaderYNTheServiceGetsTheWholeFrame() throws Exception {
		final AtomicReference<byte[]> received = new AtomicReference<byte[]>();
		CruzClient client = start(request -> {
			received.set(request);
			return new test.TestJobClass().execute(request);
		}, true);
		byte[] message = message("6000P0");
		assertEquals("6100P0", new String(client.sendTcp(message)));
		// With headerYN the service sees a 10-digit length and then the exact message bytes, so
		// the 260-byte message arrives prefixed "0000000260".
		assertEquals(String.format("%010d", message.length), new String(received.get(), 0, 10));
		assertArrayEquals(message, Arrays.copyOfRange(received.get(), 10, received.get().length));
	}

	@Test
	public void serviceFailuresComeBackAsHeaderErrcodes() throws Exception {
		CruzClient client = start(request -> null, false);
		// A null service result makes sendTcp return null and sets errcode 2010, and errCntn is
		// always 100 bytes. The first listener is shut down here because start overwrites the
		// field, and @After only reaches the last one.
		assertNull(client.sendTcp(message("6000P0")));
		assertEquals("2010", new String(client.getHeader().getErrcode()));
		assertEquals(100, client.getHeader().getErrCntn().length);
		listener.shutdown();

		client = start(request -> {
			throw new CruzAPIException("1234", "업무 오류");
		}, false);
		assertNull(client.sendTcp(message("6000P0")));
		assertEquals("1234", new String(client.getHeader().getErrcode()));
	}

	@Test
	public void aProbeFromAnL4AddressIsClosed() throws Exception {
		// Reflection swaps the private static L4_IP_LIST for loopback, so the test's own
		// connection counts as an L4 probe. The finally block restores it because the field is
		// shared by every listener.
		Field l4 = AbstractBaseListenerImpl.class.getDeclaredField("L4_IP_LIST");
		l4.setAccessible(true);
		Object list = l4.get(null);
		l4.set(null, "127.0.0.1");
		try {
			start(new test.TestJobClass(), false);
			try (Socket probe = new Socket("127.0.0.1", port)) {
				probe.setSoTimeout(3000);
				probe.getOutputStream().write("PINGPINGPI".getBytes());
				// The listener closes the probe, so read returns -1 instead of timing out after 3
				// s.
				assertEquals(-1, probe.getInputStream().read());
			}
		} finally {
			l4.set(null, list);
		}
	}

	@Test
	public void setupErrors() throws Exception {
		CruzListener l = new CruzListener();
		// An unknown protocol makes startup return false instead of throwing. A port already held
		// by another socket gives 2004.
		assertSetupError("2001", () -> l.initialize(0));
		assertSetupError("2002", () -> l.setThreadCount(0));
		assertSetupError("2003", () -> l.setClazz(null));
		assertFalse(l.startup("FOO"));
		try (ServerSocket taken = new ServerSocket(0)) {
			l.initialize(taken.getLocalPort());
			assertSetupError("2004", () -> l.startup());
		}
	}

	/**
	 * Exists because Runnable can't throw the checked CruzAPIException.
	 */
	interface Setup {
		void run() throws CruzAPIException;
	}

	private static void assertSetupError(String code, Setup setup) {
		try {
			setup.run();
			fail("expected error " + code);
		} catch (CruzAPIException e) {
			assertEquals(e.getErrMsg(), code, e.getErrCode());
		}
	}

	@Test
	public void shutdownReleasesThePort() throws Exception {
		// A new listener binds the same port after shutdown and answers, which shows the port was
		// released.
		start(new test.TestJobClass(), false);
		listener.shutdown();
		CruzListener again = new CruzListener();
		again.setClazz(new test.TestJobClass());
		again.initialize("TSTO01", port);
		again.startup("TCP");
		listener = again;
		CruzClient client = new CruzClient("TSTO01", "127.0.0.1:" + port, 1);
		assertEquals("6100P0", new String(client.sendTcp(message("6000P0"))));
	}

	@Test
	public void refusedPortIsAConnectError() throws Exception {
		try {
			new CruzClient("TSTO01", "127.0.0.1:" + Listeners.freePort(), 1).sendTcp(message("6000P0"));
			fail();
		} catch (CruzAPIException e) {
			assertEquals("1002", e.getErrCode());
		}
	}

	/**
	 * The service sleeps 5 s. With 500 read as milliseconds, error 1098 arrives well inside the
	 * 2500 ms limit; read as seconds, the call would outlast that limit and the test would fail.
	 */
	@Test(timeout = 2500)
	public void readTimeoutIsInMilliseconds() throws Exception {
		CruzClient client = start(request -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return request;
		}, false);
		client.setTimeout(500);
		try {
			client.sendTcp(message("6000P0"));
			fail();
		} catch (CruzAPIException e) {
			assertEquals("1098", e.getErrCode());
		}
	}
}
