/*
 * Reads one request from an input stream through TcpProtocol and keeps the bytes as requestData.
 * The other fields are plain holders that are changed only through their setters. parse must run
 * before getRequestData returns received data. Each parse call replaces the previous request.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.server;

import java.io.InputStream;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.LoggerUtils;
import kr.co.soldalix.server.cruzlink.adapter.api.logger.util.Logger;
import kr.co.soldalix.server.cruzlink.adapter.api.protocol.TcpProtocol;

/**
 * Description : Clazz 데이터 수신 그리고 응답 데이터 기반 실행 클래스
 */
public class ServiceResolver {

	private Logger  log = null;
	LoggerUtils logUtil;
	private static final int g_nLengthInfo = 10;
	private boolean isDebug = false;
	private int    length;
	private byte[] requestData;
	private String errorCode;
	private String errorMessage;
	
	public ServiceResolver(boolean isDebug, LoggerUtils logUtil)
	{
		this.logUtil = logUtil;
		this.log = this.logUtil.getLoggerForListener(ServiceResolver.class);
		this.isDebug = isDebug;
	}
	
	
	/**
	 * Returns true whenever the read completes. A failure surfaces as an exception from
	 * TcpProtocol.read instead of a false result.
	 */
	public boolean parse(int client, InputStream is) throws CruzAPIException
	{
		// A new TcpProtocol is built on every call, using this resolver's logger.
		TcpProtocol protocol = new TcpProtocol(true, this.log);
		byte[]  bReceived = protocol.read(is);
		
		if(log.isInfoEnabled()) 
			log.info("READ Complete!! (client-"+ client+") " + bReceived.length+" bytes received.");
		
		this.requestData = bReceived;
		
		return true;
	}

	/**
	 * Returns a new array holding the first len bytes of data, so data of 5 bytes with len 3 gives
	 * its first 3 bytes. A len larger than data.length throws IndexOutOfBoundsException.
	 */
	private byte[] copyOf(byte[] data, int len)
	{
		byte[] newdata = new byte[len];
		System.arraycopy(data, 0, newdata, 0, len);
		return newdata;
	}
	
	/**
	 * @return: int
	 */
	public int getLength() 
	{
		return length;
	}
	/**
	 * @param length
	 */
	public void setLength(int length) 
	{
		this.length = length;
	}
	/**
	 * @return: byte[]
	 */
	public byte[] getRequestData() 
	{
		return requestData;
	}
	/**
	 * @param requestData
	 */
	public void setRequestData(byte[] requestData) 
	{
		this.requestData = requestData;
	}
	/**
	 * @return: boolean
	 */
	public boolean isDebug() 
	{
		return isDebug;
	}
	/**
	 * @param isDebug
	 */
	public void setDebug(boolean isDebug) 
	{
		this.isDebug = isDebug;
	}
	/**
	 * @return: String
	 */
	public String getErrorCode() 
	{
		return errorCode;
	}
	/**
	 * @param errorCode
	 */
	public void setErrorCode(String errorCode) 
	{
		this.errorCode = errorCode;
	}
	/**
	 * @return: String
	 */
	public String getErrorMessage() 
	{
		return errorMessage;
	}
	/**
	 * @param errorMessage
	 */
	public void setErrorMessage(String errorMessage) 
	{
		this.errorMessage = errorMessage;
	}
}
