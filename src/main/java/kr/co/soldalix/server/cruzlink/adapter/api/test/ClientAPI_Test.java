/*
 * Sends one synchronous JSON request over HTTP through a lazily created CruzClient and prints the
 * reply. main may first replace the target URL with its first argument. It then builds the request
 * text in getKhfcHeader, encodes it as UTF-8 and passes it to sendHttp. A null reply and any
 * thrown error are both reported on standard output. getGlobId supplies a time-based global ID for
 * the header, and logging runs only when building the JSON throws; it echoes the message and
 * appends it to a daily log file.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.soldalix.server.cruzlink.adapter.api.client.CruzClient;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.util.ExceptionUtil;

import org.json.simple.JSONObject;

public class ClientAPI_Test {

	
	private static String CHID = "INBONLE"; 
    /**
     * Not final, so main can replace it from the command line before the client is built.
     */
    private static String URL = "http://203.0.113.12:29311"; 
    
    /**
     * Shared client, created on the first getAdapter call and reused after that.
     */
    private static CruzClient adapter = null;
    
    /**
     * Builds the client from CHID and the current URL only once, so a URL changed after the first
     * call is not picked up by the existing client.
     */
    public static CruzClient getAdapter() {
    	if ( adapter == null ) {
    		adapter = new CruzClient(CHID, URL, 20);
    	}
		return adapter;
    }
    
	public static void main(String[] args)  {
        System.out.println("------- Client API Test --------");
        if ( args != null && args.length > 0 ) { 
        	System.out.println(new StringBuilder("Arguments count    : [").append(args.length).append("]").toString());
        	System.out.println(new StringBuilder("Arguments contents : [").append(args[0]).append("]").toString());
        	// This has to happen before getAdapter is first called, because the client takes the
        	// URL when it is constructed.
        	URL = args[0];
        }
        else {
        	System.out.println(new StringBuilder("Argument not setting. so, default url setting[").append(URL).append("]").toString());
        }
		
        byte[] responseData = null;
        try {
        	CruzClient adapter = getAdapter();
        
        	//동기 전문 전송  
        	String DATA =  getKhfcHeader();
        	// The request is encoded as UTF-8, and the response is read as UTF-8 too.
        	responseData = adapter.sendHttp(DATA.getBytes("UTF-8"), 30000);
        	
        	if ( responseData != null ) {
        		System.out.println(new StringBuilder("response data[").append(new String(responseData, "UTF-8")).append("]").toString());
        	}
        	else {
        		System.out.println("송수신 중 오류가 발했했습니다.");
        	}
        	
        } 
        catch ( Throwable e ) {
        	
        	// CruzAPIException carries its own error code and message; any other Throwable is
        	// reported through its toString.
        	if ( e instanceof CruzAPIException) {
        		CruzAPIException cae = (CruzAPIException)e;
        		System.out.println(new StringBuilder("송신중 오류가 발생하였습니다 ERR CODE[").append(cae.getErrCode()).append("] ERR MSG[").append(cae.getErrMsg()).append("]").toString());
        	}
        	else {
        		System.out.println(new StringBuilder("송신중 오류가 발생하였습니다 ERR CODE[").append(e.toString()).append("]").toString());
        	}
        	System.out.println("--------------------------------");
        	// The error path exits with status 0, the same as the success path below.
        	System.exit(0);
        }
        System.out.println("--------------------------------");
        System.exit(0);
        
         
    }
	
	/**
	 * Builds a JSON object with a header (routing codes, service and method names, plus trdCommon
	 * and uiCommon sub-objects) and a dto holding only an interface ID, then prints it and returns
	 * its text. If anything throws, the error is logged and an empty string is returned, which
	 * main still encodes and sends.
	 */
	private static String getKhfcHeader() {
		String strData = "";
		try {
			
			JSONObject header = new JSONObject();
			header.put("tlgmGid", getGlobId());
			header.put("trdPrcsSeq", "1");
			header.put("asyncDvcd", "S");             // 동기 
			header.put("reqRespDvcd", "S");           // 요청(S),응답(R) LENGTH 1
			header.put("sysEnvDvcd", "D");
			header.put("reqChnlId", "OLT");
			header.put("langDvcd", "KR");
			header.put("sendSysDvcd", "UST");
			header.put("recvSysDvcd", "COR");
			
			// JSONObject keeps one value per key, so this put replaces the earlier sysEnvDvcd
			// entry with the same value.
			header.put("sysEnvDvcd", "D");            // D: 개발(Development) , Q: 테스트(Quality Assurance), O: 상용(Opertation), G: 문서수신  length 1
			
			header.put("service", "hf2_cor.hf2_cor_service.FwsFepTestSample");
			header.put("serviceMethod", "sendFep");
			
			
			JSONObject trdCommon = new JSONObject();
			trdCommon.put("taskTycd", "O");       // O: 코어업무ID, N: 비핵심업무ID, F:포탈업무ID
			trdCommon.put("intfId", "INBIBMB_CORCOCT_EOS_00001");
			header.put("trdCommon", trdCommon);
			
			
			JSONObject uiCommon = new JSONObject();
			uiCommon.put("epno", "1621");
			uiCommon.put("empNm", "홍길동");
			uiCommon.put("brofTeamCd", "");
			header.put("uiCommon", uiCommon);
			
			JSONObject dto = new JSONObject();
			dto.put("intfId", "CORHGEC_NCCONCI_FOS_02001Z002");
			
		    JSONObject tot = new JSONObject();
		    
		    tot.put("header", header);
		    tot.put("dto", dto);
		    
		    strData = tot.toString();
		    
			System.out.println( strData);
		}
		catch ( Exception e) {
			logging(ExceptionUtil.getExceptionStr(e));
		}
		return strData;
	}
	
	 /**
	  * The ID is "TST", then a 17-digit timestamp down to milliseconds, then a fixed 12-character
	  * suffix, 32 characters in all; two calls in the same millisecond produce the same ID.
	  */
	 public static String getGlobId() {
		 SimpleDateFormat year = new SimpleDateFormat( "yyyyMMddHHmmssSSS");
		Date today = new Date();

		 String gid = new StringBuilder("TST").append(year.format(today)).append("DCLTEFPHPC00").toString();
		 return gid;
	 }
	 
	 /**
	  * Prefixes the message with a millisecond timestamp, prints it, and appends it as one line to
	  * a log file named by the current yyyyMMdd date, so each day writes to a new file.
	  */
	 private static void logging(String data) {

			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String strTime = sdf.format( new Date());
			
			data = new StringBuilder("[").append(strTime).append("] ").append(data).toString();
			
			System.out.println(data);
			FileOutputStream fos = null;
			try {
				SimpleDateFormat sdfToday = new SimpleDateFormat("yyyyMMdd");
				String today = sdfToday.format(new Date());
				
				String filename = new StringBuilder("D:/project/01.sample/httptest/simpletest_")
								.append(today).append(".log").toString();
				
				File file = new File(filename);
				File dir = file.getParentFile();
				// Missing parent directories are created first, since FileOutputStream does not
				// create them itself.
				if ( !dir.isDirectory()) dir.mkdirs();
                 
				fos = new FileOutputStream ( file, true);
				// Encoded with the platform default charset, unlike the UTF-8 used for the
				// request.
				fos.write(new StringBuilder(data).append("\n").toString().getBytes());
			}
			catch ( Exception e) { System.out.println(ExceptionUtil.getExceptionStr(e)); }
			finally {
				// Closing in finally releases the file handle even when the write failed; a close
				// error is only printed.
				if (fos != null ) {
					try { fos.close(); fos = null; } 
					catch (IOException e) { System.out.println(ExceptionUtil.getExceptionStr(e)); }
				}
			}
		}

   
}
