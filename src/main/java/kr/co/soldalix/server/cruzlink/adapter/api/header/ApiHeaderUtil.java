/*
 * Builds outbound message bytes by joining a fixed header, from CommonData or FsbApiData, with the
 * business payload. Every builder then passes the whole array to NoumalLengthData, which stamps it
 * with its own length. Missing unique keys are filled from HeaderConst.createGlobalId; a failure
 * there is only logged, so the message is still built with the key as given. Error replies reuse
 * the incoming header when there is one, or build a fresh one using CruzListener.chid.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.header;

import java.io.PrintWriter;
import java.io.StringWriter;

import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;
import kr.co.soldalix.server.cruzlink.adapter.api.server.CruzListener;
import kr.co.soldalix.server.cruzlink.adapter.api.util.CommonData;
import kr.co.soldalix.server.cruzlink.adapter.api.util.ExceptionUtil;
import kr.co.soldalix.server.cruzlink.adapter.api.util.FsbApiData;
import kr.co.soldalix.server.cruzlink.adapter.api.util.FsbApiHeader;

import org.apache.commons.lang.ArrayUtils;

public class ApiHeaderUtil {
	
    private static Logger log =  Logger.getLogger(ApiHeaderUtil.class);
  
	/**
	 * 요청데이터 생성
	 * @param chid
	 * @param itfcId
	 * @param uniquekey
	 * @param bizData
	 * @return
	 */
    public static byte[] makeReqData(String chid, String itfcId, String uniquekey, byte[] bizData) {
    	
    	byte[] data = null;    	
    	// A null or empty key is replaced by a generated one; if generation throws, the key stays
    	// null or empty and goes into the header unchanged.
    	if(uniquekey == null || "".equals(uniquekey)){
    		try {
    			uniquekey = HeaderConst.createGlobalId();
    		} catch (Exception e) {
    			log.error(ExceptionUtil.getExceptionStr(e));
    		}
    	}
    	CommonData header = new CommonData(); 
    	// Apart from the channel id, interface id and key, the header fields are fixed values,
    	// with result code "0000".
    	header.create(chid, "0320", "55", "11", "", itfcId, uniquekey, "0000", "", "", "");
    	data = ArrayUtils.addAll(header.getData(), bizData);
    	// The first LENGTH_SIZE bytes are overwritten here, so the header must reserve that slot
    	// at its start.
    	data = NoumalLengthData(data, HeaderConst.LENGTH_SIZE);
        if(log.isDebugEnabled()){
        	log.debug( new StringBuilder("send length[").append(data.length).append("] DATA[").append(new String(data)).append("]").toString());
        }
        
        return data;
    }
    
    public static byte[] makeFsbReqData(String chid, String itfcId, String uniquekey, byte[] bizData, String sbcd, String brcd, String trmno) {
    	
    	byte[] data = null;    	
    	if(uniquekey == null || "".equals(uniquekey)){
    		try {
    			uniquekey = HeaderConst.createGlobalId();
    		} catch (Exception e) {
    			log.error(ExceptionUtil.getExceptionStr(e));
    		}
    	}
    	FsbApiData header = new FsbApiData();
    	// Same as makeReqData, but with an FsbApiData header that carries the three extra codes
    	// sbcd, brcd and trmno.
    	header.create(chid, "0320", "55", "11", "", itfcId, uniquekey, "0000", "", "", sbcd, brcd, trmno, "");
    	data = ArrayUtils.addAll(header.getData(), bizData);
    	data = NoumalLengthData(data, HeaderConst.LENGTH_SIZE);
        if(log.isDebugEnabled()){
        	log.debug( new StringBuilder("send length[").append(data.length).append("] DATA[").append(new String(data)).append("]").toString());
        }
        
        return data;
    }
    
    /**
     * 응답 데이터 생성
     * */
    public static byte[] makeResData(FsbApiHeader header, byte[] responseData) {
         	
    	// The given header is sent as is; only its length slot is rewritten below.
    	responseData = ArrayUtils.addAll(header.getData(), responseData); 
    	responseData = NoumalLengthData(responseData, HeaderConst.LENGTH_SIZE);
    	
    	if(log.isDebugEnabled()){
        	log.debug( new StringBuilder("send length[").append(responseData.length).append("] DATA[").append(new String(responseData)).append("]").toString());
        }
    	
		return responseData;
	}
    
	/**
	 * 에러처리 응답데이터 생성
	 * @param err_cd
	 * @param err_msg
	 * @param header
	 * @return
	 */
    public static byte[] makeErrData(String err_cd, String err_msg, FsbApiData header) {    	
    	byte[] data = null;   
		
    	
    	// With no header, a new one is built with an empty interface id and with the error code
    	// and message placed in it.
    	if(header == null){			
    		String uniquekey = null;
    		try {
				uniquekey = HeaderConst.createGlobalId();
			} catch (Exception e) {
				log.error(ExceptionUtil.getExceptionStr(e));
			}
			header = new FsbApiData();
    		header.create(CruzListener.chid, "0320", "55", "11", "", "", uniquekey, err_cd, err_msg, "", "", "", "", "");
    	}else{
    		// The passed header is changed in place; trim only strips the padding from the field
    		// names.
    		header.setData("errcode  ".trim(), "N", err_cd);
    		header.setData("errCntn  ".trim(), "A", err_msg);
    	}
    	
    	// The error reply is the header alone, with no business body.
    	data = header.getData(); 
        data = NoumalLengthData(data, HeaderConst.LENGTH_SIZE);
        if(log.isDebugEnabled()){
        	log.debug( new StringBuilder("send length[").append(data.length).append("] DATA[").append(new String(data)).append("]").toString());
        }
        return data;
    }
    
    /**
     * 전문 앞부분 LengthDataSize 자리에 나머지 전문의 길이를 0으로 채워 기록한다.
     * 
     * @param data
     * @param LengthDataSize
     * @return
     */
    public static byte[] NoumalLengthData(byte[] data, int LengthDataSize) {
    	
    	// For a 110-byte array and size 10 this yields "0000000100", the count of bytes after the
    	// prefix. Data shorter than LengthDataSize gives a negative count, and the copy below
    	// throws.
    	String LengthData = String.format("%0"+LengthDataSize+"d", data.length - LengthDataSize);
    	
    	byte[] result = new byte[data.length];
    	System.arraycopy(LengthData.getBytes(), 0, result, 0, LengthData.getBytes().length);
    	
    	// The bytes after the prefix are copied unchanged, so the result has the same length as
    	// the input.
    	System.arraycopy(data, LengthDataSize, result, LengthData.getBytes().length, data.length - LengthDataSize);

    	return result;
    }
    
  	/**
	 * Exception 스택트레이스 문자열 변환
	 * @param e
	 * @return
	 */
	public static String exceptionStackTraceStr(Throwable e) {
		StringWriter sw = new StringWriter();
		// Gives the full trace, including chained causes, as one string for logging.
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
