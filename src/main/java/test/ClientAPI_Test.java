/*
 * Sends one JSON request through a CruzClient and prints the reply. The first command-line
 * argument, when present, replaces the static URL. This works only because getAdapter builds the
 * client after that assignment. getKhfcHeader assembles a header/dto envelope stamped by
 * getGlobId, and main sends it as UTF-8 bytes. Both success and failure end in System.exit(0).
 */
package test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.soldalix.server.cruzlink.adapter.api.client.CruzClient;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;

import org.json.simple.JSONObject;

public class ClientAPI_Test {
   
   private static String CHID = "INBONLE";
   private static String URL  = "http://172.19.222.12:29311";
   
   private static CruzClient adapter = null;

   /**
    * Creates the client on the first call and returns that same instance afterwards, so the CHID
    * and URL held at that first call are the ones used.
    */
   public static CruzClient getAdapter() {
      if (adapter == null) {
         adapter = new CruzClient(CHID, URL, 20);
      }
      return adapter;
   }

   public static void main(String[] args) {
	   System.out.println("------- Client API Test --------");
	   
	   if (args != null && args.length > 0) {
		   System.out.println(new StringBuilder("Arguments count    : [").append(args.length).append("]").toString());
		   System.out.println(new StringBuilder("Arguments contents : [").append(args[0]).append("]").toString());
		   // This has to run before getAdapter below; once the client exists, later changes to URL
		   // do not reach it.
		   URL = args[0];
	   }
	   else {
		   System.out.println(new StringBuilder("Argument not setting. so, default url setting[").append(URL).append("]").toString());
	   }
	   
      byte[] responseData = null;

      try {
         CruzClient adapter = getAdapter();
         
         String DATA = getKhfcHeader();

         responseData = adapter.sendHttp(DATA.getBytes("UTF-8"), 30000);
         if (responseData != null) {
            // The reply is decoded as UTF-8, like the request.
            System.out.println(new StringBuilder("response data[").append(new String(responseData, "UTF-8")).append("]").toString());
         }
         else {
            // A null reply without an exception is reported here as a send/receive error.
            System.out.println("송수신 중 오류가 발했했습니다.");
         }
      }
      catch (Throwable e) {
         // Throwable is caught, so errors as well as exceptions end here. A CruzAPIException
         // prints its own code and message; anything else prints only its toString.
         if (e instanceof CruzAPIException) {
            CruzAPIException cae = (CruzAPIException) e;
            System.out.println(new StringBuilder("송신중 오류가 발생하였습니다 ERR CODE[").append(cae.getErrCode()).append("] ERR MSG[").append(cae.getErrMsg()).append("]").toString());
         }
         else {
            System.out.println(new StringBuilder("송신중 오류가 발생하였습니다 ERR CODE[").append(e.toString()).append("]").toString());
         }
         
         System.out.println("--------------------------------");
         
         // The exit status is 0 here as on success, so callers cannot tell the outcomes apart by
         // status.
         System.exit(0);
         
      }

      System.out.println("--------------------------------");
      
      System.exit(0);
      
   }
   
	/**
	 * Nests trdCommon and uiCommon inside header, then wraps header and dto in one object.
	 * json-simple's JSONObject is a HashMap, so the printed key order need not follow the puts. On
	 * any exception it prints the stack trace and returns the empty string.
	 */
	private static String getKhfcHeader() {
		String strData = "";
		try {
			JSONObject header = new JSONObject();
			header.put("tlgmGid",		getGlobId());
			header.put("trdPrcsSeq",    "1");
			header.put("asyncDvcd",		"S");
			header.put("reqRespDvcd", "S");
			header.put("sysEnvDvcd", "D");
			header.put("reqChnlId",		"OLT");
			header.put("langDvcd",		"KR");
		    header.put("sendSysDvcd",	"UST");
		    header.put("recvSysDvcd",	"COR");
		    header.put("sysEnvDvcd","D");
		    header.put("service", "hf2_cor.hf2_cor_service.FwsFepTestSample");
		    header.put("serviceMethod", "sendFep");
		    JSONObject trdCommon 		= new JSONObject();
		    	trdCommon.put("taskTycd", "O");
		    	trdCommon.put("intfId", "INBIBMB_CORCOCT_EOS_00001");
		    header.put("trdCommon", trdCommon);
			JSONObject uiCommon 	= new JSONObject();
			    uiCommon.put("epno", "1621");
			    uiCommon.put("empNm", "홍길동");
			    uiCommon.put("brofTeamCd", "");
			header.put("uiCommon", uiCommon);
	    
	    	// DTO
	    	JSONObject dto = new JSONObject();
	    		dto.put("intfId", "CORHGEC_NCCONCI_FOS_02001Z002");
	    		
	    		
	    	JSONObject tot = new JSONObject();
	    		tot.put("header", header);
	    		tot.put("dto", dto);
	    		
	    	strData = tot.toString();
			System.out.println(strData);
		}catch (Exception e){
			e.printStackTrace();
		}
		return strData;
	}

	/**
	 * Returns TST, then the 17-digit yyyyMMddHHmmssSSS time, then a fixed 12-character suffix, 32
	 * characters in all. Two calls in the same millisecond give the same id.
	 */
	public static String getGlobId() {
		// "TST" + 년월일시분초밀리초 17자리 + 고정 접미사
		
		SimpleDateFormat year = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date today = new Date();
		String gid = "";
		gid = "TST" + year.format(today) + "DCLTEFPHPC00";
		
		return gid;
	}
	
   /**
    * Prefixes the text with a millisecond timestamp, prints it, and appends it with a newline to a
    * per-day file whose name ends in the yyyyMMdd date and .log. It creates the parent directory
    * when missing and encodes with the platform default charset. Write failures only print a stack
    * trace, and close failures are ignored.
    */
   private static void logging(String data) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      String strTime = sdf.format(new Date());
      data = new StringBuilder("[").append(strTime).append("] ").append(data).toString();
      System.out.println(data);
      
      FileOutputStream fos = null;
      
      try {
         SimpleDateFormat sdfToday = new SimpleDateFormat("yyyyMMdd");
         String today = sdfToday.format(new Date());
         
         String filename = new StringBuilder("D:/project/01.sample_client/httptest/simpletest_").append(today).append(".log").toString();
         File file = new File(filename);
         
         File dir = file.getParentFile();
         if (!dir.isDirectory()) {
            dir.mkdirs();
         }
         
         fos = new FileOutputStream(file, true);
         fos.write(new StringBuilder(data).append("\n").toString().getBytes());
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      finally {
         if (fos != null) {
            try {fos.close();fos = null;}
            catch (IOException e) {}
         }
      }
   }
   
}
