/*
 * Extends the byte contract with a record size, the ordered field names, and hooks that build that
 * list and space-pad the fields.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

import java.util.ArrayList;

@SuppressWarnings("unused")
public interface IHeader extends IData {
	public int getHeaderSize(); 
	
	public ArrayList<String> getFieldList();
	
	public void fillFieldList();
	
	public void initialize();	
	
	public void fillPadding();
}
