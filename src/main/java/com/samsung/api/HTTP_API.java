/*
 * Holds HTTP and UPnP method and header name constants, plus mutable process-wide device identity
 * strings. setDeviceName updates the friendly name and rebuilds the server-header device name.
 * setDeviceType accepts only names from a fixed list. Both setters return false for null or empty
 * input and then leave the fields as they were.
 */
package com.samsung.api;

/*
 * 
 * DLNAHTTP header constatnts
 * 
 */
public class HTTP_API {
	public final static int DEFAULT_PORT=80;
	public final static int DEFAULT_TIMEOUT=30;
	/**
	 * 300 * 1024 evaluates to 307200.
	 */
	public final static int DEFAULT_CHUNK_SIZE=300*1024;
	
	public final static String VERSION_10 ="1.0";
	public final static String VERSION_11 ="1.1";
	
	public final static String CRLF="\r\n";
	public final static String TAB="\t";

	/*DLNA HTTP*/
	public static final String VERSION = VERSION_11;
	public static final String CLOSE="close";
	
	//Request Header Fields
	public static final String POST = "POST";
	public static final String GET ="GET";
	public static final String HEAD="HEAD";
	public static final String HOST="HOST";
	public static final String RANGE ="Range";
	public static final String EXPECT ="Expect";
	public static final String CONTENT_LENGTH ="Content-Length";
	public static final String CONTENT_TYPE="Content-Type";
	public static final String CONNECTION="Connection";
	/*UPnP*/
	public static final String SOAP_ACTION ="SOAPACTION";
	public static final String NOTIFY = "NOTIFY";
	public static final String SUBSCRIBE = "SUBSCRIBE";
	public static final String UNSUBSCRIBE="UNSUBSCRIBE";
	public static final String M_SEARCH = "M-SEARCH";
	
	//Response Header Fields
	public static final String SERVER="Server";
	public static final String CHUNKED="Chunked";
	public static final String CONTENT_RANGE="Content-Range";
	public static final String CONTENT_RANGE_BYTES="bytes";
	public static final String TRANSFER_ENCODING="Transfer-Encoding";
	public static final String KEEP_ALIVE="Keep-Alive";
	public static final String CACHE_CONTROL="Cache-Control";
	public static final String MAX_AGE="max-age";
	public static final String DATE="Date";
	public static final String NO_CACHE="no-cache";
	public static final String LOCATION="Location";
	public static final String CONTINUE_100="100-continue";
	/**
	 * These three fields are public and non-final, so any caller can overwrite them; the setters
	 * below are the checked way to change them.
	 */
	public static String DEVICE_NAME="SEC_HHP_Samsung Mobile/1.0";
	public static String FRIENDLYNAME="Samsung Mobile";
	public static String DEVICE_TYPE="Mobile";
	
	static final String[] DEVICE_TYPE_LIST={"TV", "BD", "Mobile", "Tablet", "Camera", "Camcorder", 
				"Notebook", "Netbook", "Desktop", "AIO PC", "Ref", "STB", "Media Player", "NAS"};
	
	
	public static boolean setDeviceName(String deviceString){
		if(deviceString==null || deviceString.length()<=0)return false;
		
		// The friendly name is stored for any non-empty input, even one that is rejected below for
		// the device name.
		FRIENDLYNAME=deviceString;
		
		// Only a single-line ASCII name is used in the server header
		boolean isValid=true;
		
		// A name containing CR LF or any character above 127 is not put into DEVICE_NAME. For
		// example, "Den TV" gives "SEC_HHP_Den TV/1.0", while a name with an accented letter
		// resets DEVICE_NAME to its initial value and the method still returns true.
		if(deviceString.contains(CRLF)) isValid=false;
		
		for(int i=0;i<deviceString.length() && isValid;i++){
			char c=deviceString.charAt(i);
			if(c<0 || 127<c) isValid=false;
		}
		if(isValid){
			DEVICE_NAME="SEC_HHP_"+deviceString+"/1.0";
		}
		else{
			DEVICE_NAME="SEC_HHP_Samsung Mobile/1.0";
		}
		return true ;
	}
	
	/**
	 * @brief Sets the device type if it is one of DEVICE_TYPE_LIST.
	*/
	public static boolean setDeviceType(String deviceString){
		if(deviceString==null || deviceString.length()<=0) return false;
		boolean isValid=false;
		// The match is exact and case-sensitive: "Tablet" is accepted, while "tablet" returns
		// false and leaves DEVICE_TYPE unchanged.
		for(String s:DEVICE_TYPE_LIST){
			if(s.equals(deviceString)){
				isValid=true;
				DEVICE_TYPE=deviceString;
				break;
			}
		}
		if(isValid){
			return true;
		}
		else{
			return false;
		}
	}
	
	
	
}
