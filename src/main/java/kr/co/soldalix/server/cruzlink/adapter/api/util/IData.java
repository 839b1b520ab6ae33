/*
 * Contract for models that serialize to bytes with getData and are rebuilt from bytes with
 * setData.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

import java.io.Serializable;

public interface IData extends Serializable {	
	public byte[] getData();
	
	public void setData(byte[] data);	
}
