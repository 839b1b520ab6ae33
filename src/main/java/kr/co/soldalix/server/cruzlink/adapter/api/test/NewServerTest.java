/*
 * Starts a CruzListener on a fixed port with no channel ID, 20 worker threads and TestJobClass as
 * the handler, then starts it in HTTP mode. Configuration is set before initialize and startup,
 * and a CruzAPIException from any of these calls prints its message.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.test;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.server.CruzListener;

public class NewServerTest {


	private static final int PORT = 9038;



	public static void main(String[] args) {
		System.out.println("---------- Server API Test -----------");
		CruzListener server = new CruzListener();
		try {
			server.setThreadCount(20);
			server.setClazz(new TestJobClass());
			
			
			server.initialize(PORT);
			server.startup("HTTP");
		} catch (CruzAPIException e1) {
			System.out.println(new StringBuilder("Listener ERROR : ").append(e1.getErrMsg()).toString());
		}
		System.out.println("--------------------------------------");
	}

}
