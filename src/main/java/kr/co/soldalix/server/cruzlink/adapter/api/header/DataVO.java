/*
 * Carries one result: a byte array, a success flag, and the Throwable behind a failure, each with
 * a plain getter and setter.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.header;

/**
 * 데이터분리를 위한 VO
 */
public class DataVO {
    
    /**
     * The fields are package-private, so classes in this package can also set them directly.
     */
    byte[] data;     
    
    boolean succFlag; 
    
    Throwable cause; 
    
	public byte[] getData() {
        return data;
      
    }
    
    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isSuccFlag() {        
        return succFlag;
       
    }

    public void setSuccFlag(boolean succFlag) {
        this.succFlag = succFlag;
     
    }

    public Throwable getCause() {
        return cause;
       
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }
   
}
