/*
 * Describes the fixed-width common header as twelve byte-array fields, from a 10-byte length to a
 * 27-byte filler. fillFieldList records the field names in declaration order, and getHeaderSize
 * returns the total width, which equals the sum of the field sizes. Getters and setters hand out
 * and take the arrays themselves, so writing into a returned array changes the header.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

import java.util.ArrayList;

public class  CommonHeader extends DefaultModel 
{

	private static final long serialVersionUID = -9058101004210485548L;
	
	/** 전문길이, int형태 */
	private byte[] tgrmLen = new byte[10];
	/** 채널ID */
	private byte[] chanId = new byte[8];
	/** 전문코드 */
	private byte[] tgrmCode = new byte[4];
	/** 업무코드 */
	private byte[] bizCode = new byte[2];
	/** 에이전트코드 */
	private byte[] agentCode = new byte[2];
	/** 표준코드  */
	private byte[] stndCd = new byte[1];

	/** 거래ID  */
	private byte[] intfcID = new byte[32];
	/** 추적ID  */
	private byte[] uniquekey = new byte[64];
	/** 에러코드  */
	private byte[] errcode = new byte[4];
	/** 에러내용  */
	private byte[] errCntn = new byte[100];
	/** 압축여부 */
	private byte[] compressyn = new byte[1];
	/** Filler */
	private byte[] filler = new byte[27];

	@Override
	public int getHeaderSize() {		
		// 10+8+4+2+2+1+32+64+4+100+1+27 = 255, so resizing any field also means changing this
		// value.
		return 255;
	}

	@Override
	public void fillFieldList() {
		// Replaces the inherited list on every call. The names match the field names exactly and
		// follow their declaration order, so the list mirrors the 255-byte layout.
		fieldList = new ArrayList<String>();	
		fieldList.add("tgrmLen");
		fieldList.add("chanId");
		fieldList.add("tgrmCode");
		fieldList.add("bizCode");
		fieldList.add("agentCode");
		fieldList.add("stndCd");						
		fieldList.add("intfcID");
		fieldList.add("uniquekey");
		fieldList.add("errcode");
		fieldList.add("errCntn");
		fieldList.add("compressyn");						
		fieldList.add("filler");
	}

	

	public byte[] getTgrmLen() {
		return tgrmLen;
	}

	/**
	 * Stores the given array as it is, with no check against the 10-byte size.
	 */
	public void setTgrmLen(byte[] tgrmLen) {
		this.tgrmLen = tgrmLen;
	}

	public byte[] getTgrmCode() {
		return tgrmCode;
	}

	public void setTgrmCode(byte[] tgrmCode) {
		this.tgrmCode = tgrmCode;
	}

	public byte[] getBizCode() {
		return bizCode;
	}

	public void setBizCode(byte[] bizCode) {
		this.bizCode = bizCode;
	}

	public byte[] getAgentCode() {
		return agentCode;
	}

	public void setAgentCode(byte[] agentCode) {
		this.agentCode = agentCode;
	}

	public byte[] getChanId() {
		return chanId;
	}

	public void setChanId(byte[] chanId) {
		this.chanId = chanId;
	}

	public byte[] getIntfcID() {
		return intfcID;
	}

	public void setIntfcID(byte[] intfcID) {
		this.intfcID = intfcID;
	}

	public byte[] getUniquekey() {
		return uniquekey;
	}

	public void setUniquekey(byte[] uniquekey) {
		this.uniquekey = uniquekey;
	}
	
	public byte[] getErrcode() {
		return errcode;
	}

	public void setErrcode(byte[] errcode) {
		this.errcode = errcode;
	}

	public byte[] getErrCntn() {
		return errCntn;
	}

	public void setErrCntn(byte[] errCntn) {
		this.errCntn = errCntn;
	}

	/**
	 * Static accessor for the serialization ID.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public byte[] getFiller() {
		return filler;
	}

	public void setFiller(byte[] filler) {
		this.filler = filler;
	}

	public byte[] getStndCd() {
		return stndCd;
	}

	public void setStndCd(byte[] stndCd) {
		this.stndCd = stndCd;
	}

	public byte[] getCompressyn() {
		return compressyn;
	}

	public void setCompressyn(byte[] compressyn) {
		this.compressyn = compressyn;
	}
}
