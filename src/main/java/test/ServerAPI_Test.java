/*
 * Starts a CruzListener for channel TSTO01 on port 52001 with 20 threads and a TestJobClass
 * service unit. It configures the listener before initialize and startup, and prints the message
 * of any CruzAPIException.
 */
package test;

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
