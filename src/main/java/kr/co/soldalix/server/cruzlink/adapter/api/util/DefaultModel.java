/*
 * Serializes and parses fixed-width byte records by reflecting over a subclass's byte[] bean
 * properties. A subclass supplies the ordered property names in fillFieldList, which the
 * constructor runs. getData then joins those properties' bytes in that order, or, once other
 * models were added with addDataModel, joins each added model's bytes instead. The setData
 * overloads turn strings and numbers into bytes that are cut or padded to the width of the
 * property's current array, and assign slices incoming bytes by the same widths. Widths therefore
 * live in the array lengths, which must be set before any formatting or parsing.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

@SuppressWarnings({ "unchecked", "unused", "rawtypes" }) 
public abstract class DefaultModel implements IHeader {
	private static final long serialVersionUID = 6177119506069345834L;
	
	// Charset that convertCharArray2ByteArray encodes with.
	private static final String ENCODING = "EUC-KR";
	
	// Property names in wire order; getMyData emits fields and assign parses them in exactly this
	// order.
	protected ArrayList<String> fieldList = new ArrayList<String>();
	
	// Models whose bytes getData joins in insertion order; while this list is empty, getData
	// returns only this model's own fields.
	protected ArrayList<IHeader> headerList = new ArrayList<IHeader>();
	
	// Padding codes for setData(String, String, String): A left-justifies with trailing spaces, AN
	// right-justifies with leading spaces, and N zero-pads an integer.
	protected final String PADDINGCD_A  = "A";
	protected final String PADDINGCD_AN = "AN";
	protected final String PADDINGCD_N  = "N";
	
	public abstract int getHeaderSize();
	
	public abstract void fillFieldList();
	
	// initialize calls the abstract fillFieldList here, in the base constructor, before a
	// subclass's own field initializers have run, so an override may set fieldList but must not
	// read the subclass's fields.
	public DefaultModel() {
		initialize();		
	}
	
	@Override
	public byte[] getData() {		
		if(headerList == null || headerList.size()==0)
			return getMyData();
		else {
			byte[] merge = new byte[0];
												
			for(IHeader item:headerList) {
				byte[] data = null;
				
				// An entry equal to this model goes through getMyData, because calling its getData
				// would enter this same loop again without end.
				if( item.equals(this) ) {
					data = getMyData();
				} else {
					data = item.getData();
				}

				// A part with no bytes, such as a model with an empty field list, is skipped.
				if( data == null) continue;
		
				// Each part grows the result by a fresh copy: a 264-byte part after nothing gives
				// 264 bytes, and a second such part gives 528.
				byte[] tmp = new byte[merge.length + data.length];
				
				System.arraycopy(merge, 0, tmp, 0, merge.length);
				System.arraycopy(data, 0, tmp, merge.length, data.length);
				
				merge = tmp;
			}
			
			return merge;
		}
	}
	
	private byte[] getMyData() {
		// Returns null rather than an empty array when no names are set; getData skips such a
		// part.
		if(fieldList == null || fieldList.size()==0) return null;
		
		byte[] merge = new byte[0];
											
		for(String fieldname:fieldList) {								
			byte[] value = getFieldValueByName(fieldname);
									
			// A name with no matching property, or whose getter returns null, adds nothing.
			if( value == null) continue;
			
			byte[] tmp = new byte[merge.length + value.length];
			
			System.arraycopy(merge, 0, tmp, 0, merge.length);
			System.arraycopy(value, 0, tmp, merge.length, value.length);
			
			merge = tmp;
		}
		
		return merge;
	}

	// Encodes the chars in EUC-KR; if that charset is unavailable, it prints the trace and returns
	// null.
	private byte[] convertCharArray2ByteArray( char[] value )
	{
		String sValue = new String(value);
		
		byte[] convert = null;
		
		try {
			convert = sValue.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return convert;
	}
		
	// Finds the runtime class's bean property with this name and returns its getter's byte[]. No
	// match, or a reflection failure, gives null, while a matching getter that returns something
	// other than byte[] raises a ClassCastException that is not caught here.
	private byte[] getFieldValueByName(String fieldname) {
		BeanInfo beanInfo;
		
		try {
			beanInfo = Introspector.getBeanInfo(this.getClass());	
		
			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
		
			for(int i = 0; i < properties.length; i++) {
				PropertyDescriptor property = properties[i];
			
				if(property.getName().equals(fieldname)) {
					Method readMethod = property.getReadMethod();
					byte[] value = (byte[])readMethod.invoke(this);
					
					return value;
				}		
			}
			
			return null;			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	// Fulfils IData but ignores its argument; incoming bytes are parsed by assign or
	// assignAndRemove.
	public void setData(byte[] data) {
	}
	
	public ArrayList<String> getFieldList() {
		return fieldList;
	}

	// Replaces the list that getData, assign and assignAndRemove walk.
	public void setFieldList(ArrayList<String> fieldList) {
		this.fieldList = fieldList;
	}

	public void initialize() {
		fillFieldList();
	}
	
	// getData emits parts in the order added, and nothing stops the same part from being added
	// twice.
	protected void addDataModel(IHeader header) {		
		headerList.add(header);
		
	}
	
	// Overwrites in place, with ASCII spaces, every byte[] property that has both a getter and a
	// setter, keeping each array's length so the widths that setData and assign rely on stay
	// intact. The data property formed by getData and setData(byte[]) also matches, but getData
	// returns a freshly built array or null, so filling it changes no field.
	public void fillPadding() {
		try 
		{
			byte space = GenieByteUtils.BYTE_0x20;
			
			BeanInfo beanInfo 	   = Introspector.getBeanInfo( this.getClass() );
			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
			
			for( int i = 0; i < properties.length; ++ i )
			{
				PropertyDescriptor property = properties[i];
			
				Method writeMethod = property.getWriteMethod();
				Method readMethod  = property.getReadMethod();
				
				// Properties with only one accessor, such as class, are skipped.
				if( writeMethod == null || readMethod == null ) continue;
				
				Object object = readMethod.invoke( this );
				
				// A null property fails this test and stays null.
				if( object instanceof byte[] )
				{
					byte[] member = (byte[]) object;
					Arrays.fill(member, space);
				}
			}
		} 
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		catch (IntrospectionException e) {
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
		
	
	// Looks the name up among the given model's properties but calls the setter on this model,
	// storing the array as given with no padding or length check. An unknown name does nothing,
	// and assign passes this model itself.
	public void setData(DefaultModel header, String fieldname, byte[] value) {
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(header.getClass());			
			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
			
			for(int i = 0; i < properties.length; i++) {
				PropertyDescriptor property = properties[i];							

				if(property.getName().equals(fieldname)) {					
					Method writeMethod = property.getWriteMethod();							
					writeMethod.invoke(this, new Object[]{value});
					return;
				}						
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	// Writes a string into the named property, cut and padded to the byte width of its current
	// array according to the padding code. With an 8-byte chanId, "AB" under A becomes "AB" plus
	// six spaces, and under AN becomes six spaces then "AB"; with a 4-byte tgrmCode, "12" under N
	// becomes "0012".
	public void setData(String fieldname, String type, String value) {
		
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(this.getClass());			
			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
			
			for(int i = 0; i < properties.length; i++) {
				PropertyDescriptor property = properties[i];
				
				if(property.getName().equals(fieldname)) {
					int fieldLength = 0;
					int fieldDataLength = 0;
					
					Method readMethod = property.getReadMethod();
					byte[] object = (byte[]) 
							readMethod.invoke(this);
					
					fieldLength = object.length;
					// An empty array takes its width from the value itself, so the value keeps its
					// length.
					if (fieldLength == 0) fieldLength = value.getBytes().length;
					
					// Cut by bytes, so that a multibyte value still fits the field's width.
					while (value.getBytes().length > fieldLength) 
						value = value.substring(0, value.length() - 1);
					
					Method writeMethod = property.getWriteMethod();							

					
					// String.format pads by characters, so each extra byte of a multibyte
					// character is first taken off the width: two two-byte characters in an 8-byte
					// field give width 6, and padding to 6 characters yields 8 bytes.
					if (value.length() != value.getBytes().length)
					{
						fieldDataLength = value.getBytes().length - value.length();
						
						fieldLength -= fieldDataLength;
					}
					
					// An unknown code leaves the value cut but unpadded.
					if(type.equals(PADDINGCD_AN)) {
						value = String.format("%" + fieldLength + "s", value);
					} else if(type.equals(PADDINGCD_A)) {
						value = String.format("%-" + fieldLength + "s", value);					
					} else if(type.equals(PADDINGCD_N)) {
						// An empty or non-numeric N value is padded with spaces instead, so the
						// field keeps its width.
						try {
							// Integer.valueOf also rejects values beyond int range, and values
							// with surrounding spaces, and these take the same space-padded
							// fallback.
							value = String.format("%0" + fieldLength + "d", Integer.valueOf(value));
						} catch (NumberFormatException e) {
							value = String.format("%" + fieldLength + "s", value);
						}
					}
					
					// The formatted string's bytes replace the property's array rather than being
					// copied into it.
					writeMethod.invoke(
							this, new Object[]{value.getBytes()});
					return;
				}		
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}
	
	// Writes a number as zero-padded decimal in the named property's width, cutting surplus digits
	// from the right so the leading ones stay. In a 4-byte field, 12 becomes "0012", 123456
	// becomes "1234" and -5 becomes "-005".
	public void setData(String fieldname, int value) {
		
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(this.getClass());			
			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
			
			for(int i = 0; i < properties.length; i++) {
				PropertyDescriptor property = properties[i];
				
				if(property.getName().equals(fieldname)) {
					int fieldLength = 0;
					
					Method readMethod = property.getReadMethod();
					
					byte[] object = (byte[]) 
							readMethod.invoke(this);
					
					fieldLength = object.length;
					String strValue = String.valueOf(value);
					
					if (fieldLength == 0) fieldLength = strValue.length();
					
					if (strValue.length() > fieldLength) 
						strValue = strValue.substring(0, fieldLength);
					
					Method writeMethod = property.getWriteMethod();
					
					// Parsing fails only when the cut left a bare minus sign, which is then
					// written as it is.
					try {
						strValue = String.format("%0" + fieldLength + "d", Integer.valueOf(strValue));
					} catch (NumberFormatException e) {
					}
                    
					writeMethod.invoke(
							this, new Object[]{strValue.getBytes()});
					return;
				}		
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	// Works as the int overload does, but parses with Long; a 10-byte tgrmLen given 254 becomes
	// "0000000254".
	public void setData(String fieldname, long value) {
		
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(this.getClass());			
			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
			
			for(int i = 0; i < properties.length; i++) {
				PropertyDescriptor property = properties[i];
				
				if(property.getName().equals(fieldname)) {
					int fieldLength = 0;
					
					Method readMethod = property.getReadMethod();
					
					byte[] object = (byte[]) 
							readMethod.invoke(this);
					
					fieldLength = object.length;
					String strValue = String.valueOf(value);
					if (fieldLength == 0) fieldLength = strValue.length();
					
					if (strValue.length() > fieldLength) 
						strValue = strValue.substring(0, fieldLength);
					
					Method writeMethod = property.getWriteMethod();
							
					try {
						strValue = String.format("%0" + fieldLength + "d", Long.valueOf(strValue));
					} catch (NumberFormatException e) {
					}
                    
					writeMethod.invoke(
							this, new Object[]{strValue.getBytes()});
					return;
				}		
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	// Splits data into fields in fieldList order, with each slice as long as the property's
	// current array. A field whose width reads as 0 takes everything from its position to the end
	// and advances the position by nothing. For FsbApiHeader, tgrmLen gets bytes 0–9 and chanId
	// gets bytes 10–17.
	public void assign(byte[] data) 
	{
		
		ArrayList<String> fieldList = getFieldList();
		
		int fieldPos = 0;
		
		for(String field:fieldList) {
			// Widths come from the arrays themselves, so they must already hold their wire
			// lengths. copyOfRange pads a slice that runs past the end of data with zero bytes,
			// and throws if the start lies beyond the end.
			int fieldLength = getFieldLength(this, field);
			
			
			if(fieldLength == 0)
				setData(this, field, Arrays.copyOfRange(data, fieldPos, data.length));
			else 
				setData(this, field, Arrays.copyOfRange(data, fieldPos, fieldPos + fieldLength));
			
			fieldPos += fieldLength;
		}		
	}
	
	// Parses as assign does, then returns the bytes after the last field consumed: a 300-byte
	// input to an FsbApiHeader, whose fields total 264 bytes, returns the last 36. If the fields
	// use up all the data or more, ArrayUtils.subarray yields an empty array.
	public byte[] assignAndRemove(byte[] data) 
	{		
		ArrayList<String> fieldList = getFieldList();
		
		int fieldPos = 0;
		
		for(String field:fieldList) {
			int fieldLength = getFieldLength(this, field);
			
			
			if(fieldLength == 0)
				setData(this, field, Arrays.copyOfRange(data, fieldPos, data.length));
			else 
				setData(this, field, Arrays.copyOfRange(data, fieldPos, fieldPos + fieldLength));
			
			fieldPos += fieldLength;
		}	
		
		return ArrayUtils.subarray(data, fieldPos, data.length);
	}

	
	// Returns the length of the named property's byte[] in the given model. It returns 0 when
	// there is no such property or getter, when the value is null or not a byte[], or when
	// reflection fails, and assign treats 0 as the rest of the data.
	public int getFieldLength(IHeader header, String fieldName) {
		BeanInfo beanInfo;
		int length = 0;
		
		try {
			beanInfo = Introspector.getBeanInfo(header.getClass());
			
			PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
			
			for(int i = 0; i < properties.length; i++) {
				PropertyDescriptor property = properties[i];
				if(property.getName().equals(fieldName)) {
					Method readMethod = property.getReadMethod();
					
					if(readMethod != null) {
						Object object = readMethod.invoke(header);
						
						if(object instanceof byte[]) {
							byte[] member = (byte[])object;
							
							length = member.length;
							
							break;
						}
					}
				}	
			}			
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return length;
	}
}
