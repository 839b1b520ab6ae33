/*
 * Test handler for CruzListener that echoes each request back with every "6000P0" changed to
 * "6100P0", printing both the input and the output.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.test;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.server.ICruzServiceUnit;
import kr.co.soldalix.server.cruzlink.adapter.api.util.FsbApiHeader;

import org.apache.commons.lang.StringUtils;

public class TestJobClass implements ICruzServiceUnit { 
	
	/**
	 * apiHeader is ignored; otherwise this works like the one-argument overload. Bytes are decoded
	 * and re-encoded with the platform default charset, and StringUtils.replace changes every
	 * match, so "AB6000P0CD6000P0" becomes "AB6100P0CD6100P0". Data with no match comes back
	 * unchanged.
	 */
	public byte[] execute(byte[] data, FsbApiHeader apiHeader) throws CruzAPIException 	 {
		
		System.out.println("=== Test Business  Class ===");
		
		System.out.println(new StringBuilder("Input DATA [").append(new String(data)).append("]").toString());
		String sData = StringUtils.replace(new String(data), "6000P0", "6100P0");
		
		System.out.println(new StringBuilder("Output DATA [").append(sData).append("]").toString());
		
		
		System.out.println("Echo 응답합니다.");
		System.out.println("======================");
		return sData.getBytes();
	}
	
	/**
	 * Same echo transform without a header; a null data array throws when the String is built.
	 */
	@Override
	public byte[] execute(byte[] data) throws CruzAPIException{ 

		System.out.println("=== Test Sample Class ===");
		
		System.out.println(new StringBuilder("Input DATA [").append(new String(data)).append("]").toString());
		String sData = StringUtils.replace(new String(data), "6000P0", "6100P0");
		
		System.out.println(new StringBuilder("Output DATA [").append(sData).append("]").toString());
		
		
		System.out.println("Echo 응답합니다.");
		System.out.println("=======================");
		return sData.getBytes();
	}
}
