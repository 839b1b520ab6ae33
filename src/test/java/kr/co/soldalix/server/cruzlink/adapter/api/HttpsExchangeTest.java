/*
 * Generates a key pair with the running JDK's keytool and points the JVM trust store at it. It
 * then serves HTTPS on an ephemeral loopback port. The handler answers "peer:" plus the request
 * body, delays /slow by 3 s, and on /encoding returns the request's Accept-Encoding header
 * instead. The system properties are set before any test connects and cleared after the class.
 */
package kr.co.soldalix.server.cruzlink.adapter.api;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import kr.co.soldalix.server.cruzlink.adapter.api.client.CruzClient;
import kr.co.soldalix.server.cruzlink.adapter.api.client.HttpsSender;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;

/** An HTTPS peer on loopback with a self-signed certificate that the JVM is made to trust. */
public class HttpsExchangeTest {

	/**
	 * The folder holding the keystore is removed after the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HttpsServer peer;

	@BeforeClass
	public static void startPeer() throws Exception {
		File keystore = new File(tmp.getRoot(), "peer.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "peer", "-keyalg", "RSA", "-validity", "2",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		// keytool must exit with 0. Its output is shown through inheritIO.
		assertEquals(0, p.waitFor());
		// JSSE reads these properties when the default SSL context is first created, so they must
		// be set before any client connects.
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null trust managers and randomness select the platform defaults; the server presents the
		// generated key.
		ssl.init(kmf.getKeyManagers(), null, null);

		// Port 0 picks a free port, and a backlog of 0 selects the system default.
		peer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		peer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		peer.setExecutor(Executors.newCachedThreadPool());
		// The whole request body is read before answering, so the /slow delay starts after the
		// request has fully arrived.
		peer.createContext("/", exchange -> {
			byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
			if (exchange.getRequestURI().getPath().startsWith("/slow")) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			byte[] answer = ("peer:" + new String(body, "UTF-8")).getBytes("UTF-8");
			if (exchange.getRequestURI().getPath().startsWith("/encoding")) {
				answer = exchange.getRequestHeaders().getFirst("Accept-Encoding").getBytes("UTF-8");
			}
			// The declared length matches the answer bytes exactly, and close ends the exchange.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		peer.start();
	}

	@AfterClass
	public static void stopPeer() {
		// The properties are cleared so later test classes in the JVM don't inherit this trust
		// store.
		peer.stop(0);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	@Test
	public void sendHttpsReturnsThePeerAnswer() throws Exception {
		CruzClient client = new CruzClient("https://127.0.0.1:" + peer.getAddress().getPort());
		assertEquals("peer:6000P0", new String(client.sendHttp("6000P0".getBytes("UTF-8")), "UTF-8"));
	}

	@Test
	public void theSenderSendsItsEncoding() throws Exception {
		String url = "https://127.0.0.1:" + peer.getAddress().getPort() + "/encoding";
		// The peer echoes Accept-Encoding, so the answer shows that the sender puts its encoding
		// in that header.
		assertEquals("EUC-KR", new String(new HttpsSender("EUC-KR", url, "x".getBytes(), 30000, new LoggerUtils()).send()));
	}

	@Test
	public void lateAnswerIsATimeout() throws Exception {
		// The /slow path delays 3 s against a 1000 ms timeout, giving the same 1103 as over HTTP.
		HttpExchangeTest.assertErrCode("1103", new CruzClient("https://127.0.0.1:" + peer.getAddress().getPort() + "/slow"), 1000);
	}
}
