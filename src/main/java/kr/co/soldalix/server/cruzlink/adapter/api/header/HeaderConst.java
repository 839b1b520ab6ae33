/*
 * Holds the header constants and generates unique message keys. createGlobalId starts each key
 * with a 17-digit timestamp. It then appends, per solution type, the environment code, the
 * solution type, a 9-character node or host part, and a two-digit serial. That serial comes from a
 * counter shared by all threads.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.header;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.soldalix.server.cruzlink.adapter.api.server.CruzListener;
import kr.co.soldalix.server.cruzlink.adapter.api.util.ApiUtils;

public class HeaderConst {

	/**
	 * Width of the zero-padded length prefix that ApiHeaderUtil.NoumalLengthData writes at the
	 * start of each message.
	 */
	public final static int LENGTH_SIZE = 10;
    
    // 대외계 API Header용 일련번호.
    
	public static AtomicInteger HEADER_SERIAL = new AtomicInteger(1);
	public static String HOST_NAME = null;
	
	static {
		try{
			InetAddress host = InetAddress.getLocalHost();
			HOST_NAME = host.getHostName();
			// Host names longer than 9 characters are cut to their first 9.
			if(HOST_NAME.length() > 9) {
				HOST_NAME = HOST_NAME.substring(0,9);
			}
			
		} catch (Exception e){
			// If the lookup fails, the exception is only printed and HOST_NAME stays null.
			System.out.println(e);
		}
	}
    
    /*
	 * Name   : createGlobalId()
	 * title  : 고유번호 Unique key 생성 유틸
	 * Description  : yyyyMMddHHmmssSSS(17)+환경구분코드+솔루션타입+노드번호 또는 호스트명(9)+일련번호(2) 로 고유번호를 만든다.
	 * return : String GlobalUniquekey
	 */
	public static String createGlobalId() throws Exception{
		try{
			String SOL_TYPE        = CruzListener.SOL_TYPE;		
			String ENV_INFO_DVCD   = CruzListener.ENV_INFO_DVCD;
			String CRUZ_NODENO     = CruzListener.CRUZ_NODENO;
			
			// Each value falls back to ApiUtils only when CruzListener's value is null.
			if(SOL_TYPE == null) {SOL_TYPE = ApiUtils.SOL_TYPE;}
			if(ENV_INFO_DVCD == null) {ENV_INFO_DVCD = ApiUtils.ENV_INFO_DVCD;}
			if(CRUZ_NODENO == null) {CRUZ_NODENO = ApiUtils.CRUZ_NODENO;}
			
			// Parsed only for MCI and FEP, the types that use it; a null or non-numeric node number
			// throws here for them.
			int nCRUZ_NODENO = ("MCI".equals(SOL_TYPE) || "FEP".equals(SOL_TYPE)) ? Integer.parseInt(CRUZ_NODENO) : 0;
			
			// MCI and FEP build the same layout; for example, node "3" becomes "000000003". The
			// serial update is atomic: from 1 the next call returns 2, and at 99 it wraps to 1, so
			// it always fits two digits.
			if("MCI".equals(SOL_TYPE)){
				return new StringBuffer()
					.append(ApiUtils.getDatePattern("yyyyMMddHHmmssSSS"))
					.append(ENV_INFO_DVCD)
					.append(SOL_TYPE)
					.append(String.format("%09d", nCRUZ_NODENO))
					.append(String.format("%02d",HEADER_SERIAL.updateAndGet(n -> n + 1 < 100 ? n + 1 : 1)))
					.toString();

			}else if("FEP".equals(SOL_TYPE)){
				return new StringBuffer()
					.append(ApiUtils.getDatePattern("yyyyMMddHHmmssSSS"))
					.append(ENV_INFO_DVCD)
					.append(SOL_TYPE)
					.append(String.format("%09d", nCRUZ_NODENO))
					.append(String.format("%02d",HEADER_SERIAL.updateAndGet(n -> n + 1 < 100 ? n + 1 : 1)))
					.toString();
			}else if("EAI".equals(SOL_TYPE)){
				// EAI uses the host name from the static block instead of the node number, fitted
				// to 9 characters.
				return new StringBuffer()
				.append(ApiUtils.getDatePattern("yyyyMMddHHmmssSSS"))
				.append(ENV_INFO_DVCD)
				.append(SOL_TYPE)
				.append(ApiUtils.reformSize_Zero_String(HOST_NAME, 9))
				.append(String.format("%02d",HEADER_SERIAL.updateAndGet(n -> n + 1 < 100 ? n + 1 : 1)))
				.toString();
			}
			else{
				// 알 수 없는 솔루션 타입: 0으로 채운 32자리 + 일련번호
				return new StringBuilder()
					.append(String.format("%032d", 0))
					.append(String.format("%02d",HEADER_SERIAL.updateAndGet(n -> n + 1 < 100 ? n + 1 : 1)))
					.toString();
			}
		}
		catch(Exception e){
			// Errors are rethrown unchanged to the caller.
			throw e;
		}
	}
}
