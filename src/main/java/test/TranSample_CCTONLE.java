/*
 * Sends one JSON request on channel CCTONLE and prints the UTF-8 reply, exiting with status 0 on
 * every path. main takes the lazily built client and builds the body with getEsbReqData, which
 * stamps it with an id from getGlobId. getGlobId takes a two-digit suffix from getSeqNum, whose
 * counter is static state shared across calls.
 */
package test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.soldalix.server.cruzlink.adapter.api.client.CruzClient;
import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;

import org.json.simple.JSONObject;

/**
 * Sends one request for channel CCTONLE and prints the reply. The URL is the system property
 * cruz.url, by default the address in the code.
 */
public class TranSample_CCTONLE {
	
	/**
	 * Used both as the sysEnvDvcd header value and inside the transaction id, so the two always
	 * agree.
	 */
	private static String ENV_INFO_DVCD = "D";
	   
	   private static String CHID = "CCTONLE";
	   private static String URL  = System.getProperty("cruz.url", "http://172.19.222.12:29312");
	   private static CruzClient adapter = null;

	   /**
	    * Builds the client from CHID and URL on first use, then keeps returning that instance.
	    */
	   public static CruzClient getAdapter() {
	      if (adapter == null) adapter = new CruzClient(CHID, URL, 20);
	      return adapter;
	   }

	   public static void main(String[] args) {

	      byte[] responseData = null;

	      try {
	         CruzClient adapter = getAdapter();
	         String DATA = getEsbReqData();
	   	     
		     // The request is sent as UTF-8, and the reply below is decoded as UTF-8.
		     responseData = adapter.sendHttp(DATA.getBytes("UTF-8"), 30000);
	         if (responseData != null) {
	        	 System.out.println(new StringBuilder("response data[").append(new String(responseData, "UTF-8")).append("]").toString());
	         }
	         else {
	            // Reached when sendHttp returns null without throwing.
	            System.out.println("송수신 중 오류가 발했했습니다.");
	         }
	      }
	      catch (Throwable e) {
	         // Throwable is caught, so errors end here too. A CruzAPIException adds its code and
	         // message; anything else prints its toString.
	         if (e instanceof CruzAPIException) {
	            CruzAPIException cae = (CruzAPIException) e;
	            System.out.println(new StringBuilder("송신중 오류가 발생하였습니다 ERR CODE[").append(cae.getErrCode()).append("] ERR MSG[").append(cae.getErrMsg()).append("]").toString());
	         }
	         else {
	            System.out.println(new StringBuilder("송신중 오류가 발생하였습니다 ERR CODE[").append(e.toString()).append("]").toString());
	         }
	         
	         System.out.println("--------------------------------");
	         
	         System.exit(0);
	         
	      }

	      System.out.println("--------------------------------");
	      
	      System.exit(0);
	      
	   }
	   
	   /**
	    * Nests trdCommon and uiCommon inside header, then wraps header and dto in one object.
	    * JSONObject is a HashMap, so the printed key order may differ from the puts. Any exception
	    * is rethrown, and main reports it.
	    */
	   @SuppressWarnings("unchecked")
	   private static String getEsbReqData()  throws Exception{
			String strData = "";
			try {
				JSONObject header = new JSONObject();
				header.put("tlgmGid",		getGlobId());
				header.put("trdPrcsSeq",    "1");
				header.put("asyncDvcd",		"S");
				header.put("reqRespDvcd", "S");
				header.put("sysEnvDvcd", ENV_INFO_DVCD);
				header.put("reqChnlId",		"INB");
				header.put("langDvcd",		"KR");
			    header.put("sendSysDvcd",	"CCT");
			    header.put("recvSysDvcd",	"HMR");
			    header.put("service", "hf2_cor.hf2_cor_service.FwsFepTestSample");
			    header.put("serviceMethod", "sendFep");
			    JSONObject trdCommon 		= new JSONObject();
			    	trdCommon.put("taskTycd", "O");
			    	trdCommon.put("intfId", "CCTONLE_INSONLE_EOS_00001");
			    header.put("trdCommon", trdCommon);
				JSONObject uiCommon 	= new JSONObject();
				    uiCommon.put("epno", "1621");
				    uiCommon.put("empNm", "홍길동");
				    uiCommon.put("brofTeamCd", "");
				header.put("uiCommon", uiCommon);
		    
		    	// DTO
		    	JSONObject dto = new JSONObject();
		    		dto.put("intfId", "CCTONLE_INSONLE_EOS_00001");
		    		
		    		
		    	JSONObject tot = new JSONObject();
		    		tot.put("header", header);
		    		tot.put("dto", dto);
		    		
		    	strData = tot.toString();
				System.out.println(strData);
			}catch (Exception e){
				throw e;
			}
			return strData;
		}

		/**
		 * Concatenates the 17-digit yyyyMMddHHmmssSSS time, then D, ESB, CCT, ONLE and a two-digit
		 * sequence, 30 characters in all. The first call ends in DESBCCTONLE01.
		 */
		public static String getGlobId() {
			// 년월일시분초밀리초 17자리 + 환경정보코드 + "ESB" + 채널/시스템 코드 + 일련번호(2자리)
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String currTm="";
			
			currTm=sdf.format(new Date());
			
			String tlgmGid = new StringBuilder(String.valueOf(currTm)).append(ENV_INFO_DVCD).append("ESB").append("CCT").append("ONLE").append(getSeqNum()).toString();
			
			return tlgmGid;
		}
		private static AtomicInteger index = new AtomicInteger(0);
		/**
		 * Returns 01 through 99 in turn. The call that would reach 100 returns 00 and replaces the
		 * counter with a fresh one, so the next call gives 01 again.
		 */
		private static String getSeqNum(){
			
			int retval = index.incrementAndGet();
			if(retval>99){
				retval=0;
				index = new AtomicInteger(0);	
			}			
			
			return String.format("%02d", retval);
		}
	   
	   

}
