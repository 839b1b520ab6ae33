/*
 * Lays out a 264-byte header as fifteen fixed-width byte[] properties. Each array's starting
 * length is its field width, and the getter and setter pairs expose the fields as bean properties
 * for DefaultModel's reflection. fillFieldList fixes the wire order used for both building and
 * parsing.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

import java.util.ArrayList;

public class FsbApiHeader extends DefaultModel{
	private static final long serialVersionUID = -9058101004210485548L;

	/**
	 * The widths sum to 264, matching getHeaderSize. Offsets run tgrmLen 0–9, chanId 10–17,
	 * tgrmCode 18–21, intfcID 27–58, uniquekey 59–122, errCntn 127–226 and filler 237–263. A
	 * setter given an array of another length changes these offsets for later setData, assign and
	 * getData calls.
	 */
	private byte[] tgrmLen		= new byte[10];
	private byte[] chanId		= new byte[8];
	private byte[] tgrmCode		= new byte[4];
	private byte[] bizCode		= new byte[2];
	private byte[] agentCode	= new byte[2];
	private byte[] stndCd		= new byte[1];
	private byte[] intfcID		= new byte[32];
	private byte[] uniquekey	= new byte[64];
	private byte[] errcode		= new byte[4];
	private byte[] errCntn		= new byte[100];
	private byte[] compressyn	= new byte[1];
	private byte[] sbcd   	    = new byte[3];
	private byte[] brcd      	= new byte[2];
	private byte[] trmno       	= new byte[4];
	private byte[] filler     	= new byte[27];
	
	public FsbApiHeader(){
	}
	
	/**
	 * This is the sum of the field array lengths declared above. It is fixed rather than
	 * recomputed, so changing a width means changing it here too.
	 */
	public int  getHeaderSize() 
	{
		return 264;
	}
	
	/**
	 * Runs from the base constructor before this class's field initializers, so it only builds
	 * names. Each name must match the property that Introspector derives from a getter; for
	 * example, getIntfcID gives intfcID.
	 */
	public void fillFieldList()
	{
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
		fieldList.add("sbcd");
		fieldList.add("brcd");
		fieldList.add("trmno");
		fieldList.add("filler");
		
	}
	
	/**
	 * Getters hand out the live array, which fillPadding fills in place.
	 */
	public byte[] getTgrmLen() 
	{
		return tgrmLen;
	}
	
	public void setTgrmLen(byte[] tgrmLen) 
	{
		this.tgrmLen = tgrmLen;
	}
	
	public byte[] getTgrmCode(){
		return tgrmCode;
	}
	
	public void setTgrmCode(byte[] tgrmCode){
		this.tgrmCode = tgrmCode;
	}
	
	public byte[] getBizCode(){
		return bizCode;
	}
	
	public void setBizCode(byte[] bizCode){
		this.bizCode = bizCode;
	}
	
	public byte[] getAgentCode(){
		return agentCode;
	}
	
	public void setAgentCode(byte[] agentCode){
		this.agentCode = agentCode;
	}

	public byte[] getChanId(){
		return chanId;
	}
	
	public void setChanId(byte[] chanId){
		this.chanId = chanId;
	}
	
	public byte[] getIntfcID(){
		return intfcID;
	}
	
	public void setIntfcID(byte[] intfcID){
		this.intfcID = intfcID;
	}
	
	public byte[] getUniquekey(){
		return uniquekey;
	}
	
	public void setUniquekey(byte[] uniquekey){
		this.uniquekey = uniquekey;
	}

	public byte[] getErrcode(){
		return errcode;
	}
	
	public void setErrcode(byte[] errcode){
		this.errcode = errcode;
	}
	

	public byte[] getErrCntn(){
		return errCntn;
	}
	
	public void setErrCntn(byte[] errCntn){
		this.errCntn = errCntn;
	}	

	/**
	 * Being static, this is not treated as a bean property by Introspector.
	 */
	public static long getSerialversionuid(){
		return serialVersionUID;
	}
	

	public byte[] getFiller(){
		return filler;
	}
	
	public void setFiller(byte[] filler){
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

	public byte[] getSbcd() {
		return sbcd;
	}

	public void setSbcd(byte[] sbcd) {
		this.sbcd = sbcd;
	}

	public byte[] getBrcd() {
		return brcd;
	}

	public void setBrcd(byte[] brcd) {
		this.brcd = brcd;
	}

	public byte[] getTrmno() {
		return trmno;
	}

	public void setTrmno(byte[] trmno) {
		this.trmno = trmno;
	}

	
}
