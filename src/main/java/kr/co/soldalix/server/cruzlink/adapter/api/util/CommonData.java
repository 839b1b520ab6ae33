/*
 * Builds a CommonHeader record and adds it to this DefaultModel through addDataModel. Each create
 * call makes a fresh header, pads it with fillPadding, writes the length value and then the given
 * values by field name, and appends it. Calling create twice therefore adds two headers.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

public class  CommonData extends DefaultModel {

	private static final long serialVersionUID = 6365784012184131837L;
	
	
	public CommonData() {}

	public void create(String chanId, String tgrmCode, String bizCode, String agentCode, String stndCd, 
			String intfcID, String uniquekey, String errcode, String errCntn, String compressyn, String filer) {

		CommonHeader cHeader = new CommonHeader();
		cHeader.fillPadding();
		// The length value is the 255 header bytes minus the 10-byte length field itself, which
		// gives 245. trim drops the alignment spaces, so each key is exactly the field name.
		cHeader.setData("tgrmLen  ".trim(), (cHeader.getHeaderSize() - cHeader.getTgrmLen().length));
		cHeader.setData("chanId   ".trim(), "A" , chanId);
		cHeader.setData("tgrmCode ".trim(), "N" , tgrmCode);
		cHeader.setData("bizCode  ".trim(), "A" , bizCode);
		cHeader.setData("agentCode".trim(), "N" , agentCode);
		cHeader.setData("stndCd   ".trim(), "A" , stndCd);
		cHeader.setData("intfcID  ".trim(), "A" , intfcID);
		cHeader.setData("uniquekey".trim(), "A" , uniquekey);
		cHeader.setData("errcode  ".trim(), "N" , errcode);
		cHeader.setData("errCntn  ".trim(), "A" , errCntn);
		cHeader.setData("compressyn".trim(), "A", compressyn);
		// trim also removes the tab, leaving the key "filler".
		cHeader.setData("filler\t  ".trim(), "A", filer);
		addDataModel(cHeader);
	}
	
	
	/**
	 * Short form: chanId, intfcID and uniquekey are written as empty strings, while stndCd,
	 * compressyn and filler are not written, so they keep what fillPadding set.
	 */
	public void create(
			String tgrmCode, 
			String bizCode, 
			String agentCode, 
			String errcode, 
			String errCntn
			) {

		CommonHeader cHeader = new CommonHeader();
		cHeader.fillPadding();
		cHeader.setData("tgrmLen  ".trim(), (cHeader.getHeaderSize() - cHeader.getTgrmLen().length));
		cHeader.setData("chanId   ".trim(), "A" , "");
		cHeader.setData("tgrmCode ".trim(), "N" , tgrmCode);
		cHeader.setData("bizCode  ".trim(), "A" , bizCode);
		cHeader.setData("agentCode".trim(), "N" , agentCode);
		cHeader.setData("intfcID  ".trim(), "A" , "");
		cHeader.setData("uniquekey".trim(), "A" , "");
		cHeader.setData("errcode  ".trim(), "N" , errcode);
		cHeader.setData("errCntn  ".trim(), "A" , errCntn);
		addDataModel(cHeader);
	}

	
	@Override
	public int getHeaderSize() {
		CommonHeader cHeader = new CommonHeader();
		return cHeader.getHeaderSize();
	}
	
	@Override
	public void fillFieldList() {
		CommonHeader header = new CommonHeader();
		header.fillFieldList();
	}

	

}
