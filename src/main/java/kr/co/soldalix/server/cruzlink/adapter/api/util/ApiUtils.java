/*
 * Reads three environment variables into constants and offers two string helpers: left
 * zero-padding to a byte length, and formatting the current time with a given pattern.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApiUtils {
	
	
	/**
	 * Read once when the class loads; each is null if its variable is not set.
	 */
	public static final String ENV_INFO_DVCD = System.getenv("ENV_INFO_DVCD");
	public static final String SOL_TYPE = System.getenv("SOL_TYPE");
	public static final String CRUZ_NODENO = System.getenv("CRUZ_NODENO");
	
	/**
	 * 0 reform string(left padding with '0')
	 * @param String data, int length
	 * @return String
	 */
	public final static String reformSize_Zero_String(String data, int length) {
		
		// Pads by byte count in the platform default charset. For data "123" and length 5, padSize
		// is 2 and the result is "00123". If data is already that long or longer, padSize is zero
		// or negative, no zeros are added and data comes back as is; null data throws.
		int padSize = length - data.getBytes().length;
		String padChar = "";
		for(int ix = 0; ix < padSize; ix++){
			
			padChar = new StringBuilder(padChar).append("0").toString();
		}
		
		System.out.println(new StringBuilder("[").append(padChar).append("]").toString());
		return new StringBuilder(padChar).append(data).toString();
	}
	
	
	public static synchronized String getDatePattern(String pattern) {
	 	
        // Uses a new SimpleDateFormat on each call, so any SimpleDateFormat pattern such as
        // "yyyyMMdd" works.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    	Date date = new Date();
    	
    	return sdf.format(date);
	}
	
}
