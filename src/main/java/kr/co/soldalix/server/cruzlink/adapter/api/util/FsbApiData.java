/*
 * Builds an outgoing header: create fills a new FsbApiHeader field by field through DefaultModel's
 * formatting setters and adds it as a part, so getData returns that header's 264 bytes. Each call
 * to create adds one more header, in call order.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

@SuppressWarnings("unused")
public class FsbApiData extends DefaultModel {
	private static final long serialVersionUID = 6365784012184131837L;

	public FsbApiData() {
	}
	
	public void create(
			String chanId,
			String tgrmCode,
			String bizCode,
			String agentCode,
			String stndCd,
			String intfcID,
			String uniquekey,
			String errcode,
			String errCntn,
			String compressyn,
			String sbcd,
			String brcd,
			String trmno,
			String filer
			){
		
		
		FsbApiHeader cHeader = new FsbApiHeader();
		// Spaces go in first, so any field a setter misses goes out as spaces rather than zero
		// bytes; padding also keeps the array lengths that setData uses as widths.
		cHeader.fillPadding();
		// This is the length of the message after the length field: 264 - 10 = 254, written as
		// "0000000254".
		cHeader.setData("tgrmLen  ".trim(),	cHeader.getHeaderSize() - cHeader.getTgrmLen().length);
		// Names are trimmed to match the property names, and trim also removes the tab in the
		// filler name.
		cHeader.setData("chanId   ".trim(),	PADDINGCD_A, 	chanId);
		cHeader.setData("tgrmCode ".trim(),	PADDINGCD_N, 	tgrmCode);
		cHeader.setData("bizCode  ".trim(),	PADDINGCD_A, 	bizCode);
		cHeader.setData("agentCode".trim(),	PADDINGCD_N,	agentCode);
		cHeader.setData("stndCd   ".trim(),	PADDINGCD_A, 	stndCd);
		cHeader.setData("intfcID  ".trim(),	PADDINGCD_A, 	intfcID);
		cHeader.setData("uniquekey".trim(),	PADDINGCD_A, 	uniquekey);
		cHeader.setData("errcode  ".trim(),	PADDINGCD_N, 	errcode);
		cHeader.setData("errCntn  ".trim(),	PADDINGCD_A, 	errCntn);
		cHeader.setData("compressyn".trim(),PADDINGCD_A, 	compressyn);
		cHeader.setData("sbcd     ".trim(),PADDINGCD_A, 	sbcd);
		cHeader.setData("brcd     ".trim(),PADDINGCD_A, 	brcd);
		cHeader.setData("trmno    ".trim(),PADDINGCD_A, 	trmno);
		cHeader.setData("filler\t  ".trim(),PADDINGCD_A, 	filer);
		
		addDataModel(cHeader);
		
	}
	
	public int  getHeaderSize() 
	{
		FsbApiHeader cHeader = new FsbApiHeader();
		return cHeader.getHeaderSize();
	}
	
	public void fillFieldList() 
	{
		FsbApiHeader header = new FsbApiHeader();
		
		header.fillFieldList();
	}
}
