package kr.co.soldalix.server.cruzlink.adapter.api;

import java.net.ServerSocket;
import java.net.Socket;

import kr.co.soldalix.server.cruzlink.adapter.api.server.CruzListener;
import kr.co.soldalix.server.cruzlink.adapter.api.server.ICruzServiceUnit;

/** Free loopback ports and HTTP listeners for the tests. */
final class Listeners {

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** startup("HTTP") blocks, so it runs on a daemon thread; returns once the port accepts. */
	static int startHttp(final CruzListener listener, ICruzServiceUnit service) throws Exception {
		listener.setClazz(service);
		int port = freePort();
		listener.initialize("TSTO01", port);
		Thread t = new Thread(() -> {
			try {
				listener.startup("HTTP");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return port;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("listener did not start on " + port);
	}
}
