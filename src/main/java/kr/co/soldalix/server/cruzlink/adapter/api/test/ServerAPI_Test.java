/*
 * Uses the same listener setup as NewServerTest, except that initialize also receives the channel
 * ID CHID with the port. Thread count and handler are set first, then initialize and
 * startup("HTTP") run; a CruzAPIException prints its message before the closing banner.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.test;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.server.CruzListener;

public class ServerAPI_Test {

	private static final String CHID = "TSTO01";
	private static final int PORT = 52001;
	
	public static void main(String[] args) {
		System.out.println("---------- Server API Test -----------");
		CruzListener server = new CruzListener();
		try {
			server.setThreadCount(20);
			server.setClazz(new TestJobClass());
			
			
			server.initialize(CHID, PORT);
			server.startup("HTTP");
		} catch (CruzAPIException e1) {
			System.out.println(new StringBuilder("Listener ERROR : ").append(e1.getErrMsg()).toString());
		}
		System.out.println("--------------------------------------");
	}

}
