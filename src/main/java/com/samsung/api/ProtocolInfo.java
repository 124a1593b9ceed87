/*
 * Parses a protocol string of four colon-separated fields and splits the fourth field on
 * semicolons into name=value features. Three of these features have their own getters.
 */
package com.samsung.api;

import java.util.HashMap;
import java.util.StringTokenizer;

/*
 * 
 * ProtocolInfo Class
 * ProtocolInfo Data Format
 * <1stField>:<2ndField>:<3rdField>:<4thfield>
 * 
 */
public class ProtocolInfo {

	
	public static final String DLNA_ORG_FLAGS = "DLNA.ORG_FLAGS";
	public static final String DLNA_ORG_OP ="DLNA.ORG_OP";
	public static final String DLNA_ORG_PN= "DLNA.ORG_PN";
	
	public static ProtocolInfo ParseProtocolInfo(String strProtocolInfo){
		StringTokenizer tokenizer = new StringTokenizer(strProtocolInfo, ":", false);
		// Exactly four tokens are required, otherwise the result is null. StringTokenizer skips
		// empty fields, so "a::c:d" yields three tokens and returns null, and a colon inside the
		// fourth field also changes the count and returns null.
		if(tokenizer.countTokens()!=4) return null;
		final ProtocolInfo protocolInfo = new ProtocolInfo();
		protocolInfo.mProtocol = strProtocolInfo;
		protocolInfo.mFirst = tokenizer.nextToken();
		protocolInfo.mSecond = tokenizer.nextToken();
		protocolInfo.mThird = tokenizer.nextToken();
		protocolInfo.mFourth = tokenizer.nextToken();
		
		tokenizer = new StringTokenizer(protocolInfo.mFourth, ";", false);
		while(tokenizer.hasMoreTokens()){
			String dlnaFeatureToken = tokenizer.nextToken();
			final String[] features = dlnaFeatureToken.split("=");
			// A feature that does not split into exactly two parts is skipped, for example "FLAG",
			// "A=B=C" or "X=", since split drops trailing empty strings.
			if(features.length != 2) continue;
			// A repeated name keeps its last value, and the getters return null for a name that
			// never appeared.
			protocolInfo.mDlnaFeatures.put(features[0], features[1]);
		}
		return protocolInfo;
	}
	
	private String mProtocol;
	private HashMap<String, String> mDlnaFeatures = new HashMap<String, String>();
	private String mFirst;
	private String mSecond;
	private String mThird;
	private String mFourth;
	private ProtocolInfo(){
		
	}
	
	public String getProtocol(){
		return mProtocol;
	}
	
	public String get1stField(){
		return mFirst;
	}
	
	public String get2ndField(){
		return mSecond;
	}
	
	public String get3rdField(){
		return mThird;
	}
	
	public String get4thField(){
		return mFourth;
	}
	
	public String getDlnaFlags(){
		return mDlnaFeatures.get(DLNA_ORG_FLAGS);
	}
	
	public String getDlnaOP(){
		return mDlnaFeatures.get(DLNA_ORG_OP);
	}
	
	public String getDlnaPN(){
		return mDlnaFeatures.get(DLNA_ORG_PN);
	}
}
