/*
 * Reads "appinfoxml.xml" from the app's private files with SAX into appInfoFromXml, a map from
 * package name to TMSAppInfo. Each app element opens one TMSAppInfo. Text of each child element
 * goes into the matching field; hex fields are parsed after their first two characters are
 * dropped, and unknown elements go into mExtraEleList. The end of the app element stores the entry
 * under its package name. Results stay in the public fields for callers to read after parse
 * returns, and an error ends parsing while keeping what was already stored.
 */
package com.sec.android.tmserver.appmanager;

import android.content.Context;

import com.sec.android.tmserver.portinginterface.AcsLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FillAppInfoFromXml {


	/**
	 * Created at the first app element, so it stays null if the file is missing or holds no app
	 * element.
	 */
	public HashMap<String,TMSAppInfo> appInfoFromXml;
	private DefaultHandler handler;
	private SAXParser sp;
	/**
	 * Name of the element whose text is awaited; characters clears it once that text is stored,
	 * so whitespace after a closing tag is ignored.
	 */
	private String chkElement=null;
	/**
	 * The parser may deliver an element's text in several chunks (around an escaped ampersand,
	 * for example); they gather here from the element's start, and endElement hands the whole
	 * text to characters.
	 */
	private StringBuilder chkText=null;
	/**
	 * The entry being filled between the start and end of an app element; reset to null once it is
	 * stored.
	 */
	public TMSAppInfo appInfo=null;
	private static String TAG = "TMSAppMngr";
	private Context mCnxt;
	public FillAppInfoFromXml(Context cntxt) {
		mCnxt = cntxt;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handler matches elements by localName, which only a namespace-aware parser fills in.
		spf.setNamespaceAware(true);
		// Do not resolve external entities
		try {
			// Turns off external entity resolution; if the factory refuses, the failure is logged
			// and the parser is still created.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			AcsLog.d(TAG, "FillAppInfoFromXml entity features not supported " + e);
		}
		try {
			// If creation fails, sp stays null and parse's call on it lands in the generic
			// Exception handler.
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
	}
	void parse(){
		AcsLog.d(TAG, "FillAppInfoFromXml.parse enter");

		handler = new DefaultHandler() {

			public void startElement(String uri, String localName, String qName,
					Attributes atts) throws SAXException {
				if(localName.equals("app")){
					if(appInfoFromXml==null)
						appInfoFromXml=new HashMap<String, TMSAppInfo>();
					if(appInfo==null)
						appInfo=new TMSAppInfo();
				}
				chkElement=localName;
				chkText=new StringBuilder();
			}

			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if(chkText!=null){
					String text = chkText.toString();
					chkText=null;
					characters(text.toCharArray(), 0, text.length());
				}
				if(localName.equals("app")){
					// Keyed by the pkgname text, so a later app with the same package replaces the
					// earlier one, and one without pkgname is stored under the null key.
					appInfoFromXml.put(appInfo.mPackageName, appInfo);
					appInfo=null;
				}
			}

			public void characters(final char ch[], final int start,
					final int length) throws SAXException {

				if(chkText!=null){
					chkText.append(ch, start, length);
					return;
				}
				String str = new String(ch, start, length);
				// Text directly inside the root and app elements, such as indentation, is not
				// stored.
				if(chkElement != null && !chkElement.equals("AppInfos") && !chkElement.equals("app") ){
					if(chkElement.equals("pkgname")){
						appInfo.mPackageName=str;
					}else if(chkElement.equals("Description")){
						appInfo.mDescription=str;
					}else if(chkElement.equals("mProviderName")){
						appInfo.mProviderName=str;
					}else if(chkElement.equals("mVariant")){
						appInfo.mVariant=str;
					}else if(chkElement.equals("mProviderURL")){
						appInfo.mProviderURL=str;
					}else if(chkElement.equals("mResourceStatus")){
						appInfo.mResourceStatus=str;
					}else if(chkElement.equals("mAppCertifcateUrl")){
						appInfo.mAppCertifcateUrl=str;
					}else if(chkElement.equals("mAppCategory")){
						// Strips a leading "0x" and parses through long, so "0x80000000" becomes
						// 2147483648 and is cast to Integer.MIN_VALUE instead of overflowing.
						String strLessthan0x = str.substring(2);
						appInfo.mAppCategory = (int)Long.parseLong(strLessthan0x,16);
					}else if(chkElement.equals("mTrustLevel")){
						String strLessthan0x = str.substring(2);
						// Parsed as int, so a value above 0x7FFFFFFF or text shorter than two
						// characters throws, ending the whole parse through the generic handler in
						// parse.
						appInfo.mTrustLevel = Integer.parseInt(strLessthan0x,16);
					}else if(chkElement.equals("mAudioInfoContentCategory")){
						String strLessthan0x = str.substring(2);
						appInfo.mAudioInfoContentCategory = Integer.parseInt(strLessthan0x,16);
					}else if(chkElement.equals("mAudioInfoContentRules")){
						String strLessthan0x = str.substring(2);
						appInfo.mAudioInfoContentRules = Integer.parseInt(strLessthan0x,16);
					}else if(chkElement.equals("mAudioInfoTustLevel")){
						String strLessthan0x = str.substring(2);
						appInfo.mAudioInfoTustLevel = Integer.parseInt(strLessthan0x,16);
					}else if(chkElement.equals("mAudioType")){
						appInfo.mAudioType = str;
					}else if(chkElement.equals("mDisplayInfoContentCategory")){
						String strLessthan0x = str.substring(2);
						appInfo.mDisplayInfoContentCategory = Integer.parseInt(strLessthan0x,16);
					}else if(chkElement.equals("mDisplayInfoContentRules")){
						String strLessthan0x = str.substring(2);
						appInfo.mDisplayInfoContentRules = Integer.parseInt(strLessthan0x,16);
					}else if(chkElement.equals("mDisplayInfoTustLevel")){
						String strLessthan0x = str.substring(2);
						appInfo.mDisplayInfoTustLevel = Integer.parseInt(strLessthan0x,16);
					}else if(chkElement.equals("mOrientation")){
						appInfo.mOrientation = str;
					}else if(chkElement.equals("show")){
						appInfo.mShow = str;
					}else{

						// List is created on first use, so entries with no unknown elements keep
						// it null.
						if(appInfo.mExtraEleList==null)
							appInfo.mExtraEleList=new LinkedList<ExtraAppInfoElements>();
						appInfo.mExtraEleList.add(new ExtraAppInfoElements(chkElement, str));
					}
					chkElement=null;
				}
			}

		};
		FileInputStream in=null;
		try {
			// A bare name resolved by openFileInput within the app's private files directory.
			String filename = "appinfoxml.xml";
			in = mCnxt.openFileInput(filename);
			sp.parse(in, handler);//parse the document specified as a stream
		} catch (SAXException e) {
			AcsLog.d(TAG, "FillAppInfoFromXml.parse SAXException "+e);
			e.printStackTrace();
		} catch (IOException e) {
			AcsLog.d(TAG, "FillAppInfoFromXml.parse IOException "+e);
			e.printStackTrace();
		} catch (Exception e) {
			AcsLog.d(TAG, "FillAppInfoFromXml.parse exception"+e);
			e.printStackTrace();
		}
		// Closes the stream after success or any failure, as long as the file was opened.
		if(in!=null)try {
			in.close();
		} catch (IOException e) {
			AcsLog.d(TAG, "FillAppInfoFromXml.parse close exception"+e);
			e.printStackTrace();
		}
		AcsLog.d(TAG, "FillAppInfoFromXml.parse exit ");
	}

}
