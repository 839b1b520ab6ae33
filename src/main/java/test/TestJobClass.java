/*
 * Echoes each request body with every 6000P0 changed to 6100P0, printing input and output.
 * Decoding and encoding both use the platform default charset.
 */
package test;

import kr.co.soldalix.server.cruzlink.adapter.api.exception.CruzAPIException;
import kr.co.soldalix.server.cruzlink.adapter.api.server.ICruzServiceUnit;

public class TestJobClass implements ICruzServiceUnit {
   @Override
   public byte[] execute(byte[] data) throws CruzAPIException {
      System.out.println("=== Test KHFC Class ===");
      System.out.println(new StringBuilder("Input DATA [").append(new String(data)).append("]").toString());
      
      String sData = new String(data);
      
      // The pattern has no regex metacharacters, so this is a plain substitution: AB6000P0CD
      // becomes AB6100P0CD.
      sData = sData.replaceAll("6000P0", "6100P0");
      System.out.println(new StringBuilder("Output DATA [").append(sData).append("]").toString());

      
      System.out.println("Echo 응답합니다.");
      
      
      System.out.println("=======================");
      
      return sData.getBytes();
   }
}
