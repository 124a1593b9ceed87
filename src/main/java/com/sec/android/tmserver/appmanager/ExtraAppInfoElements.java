/*
 * Pairs an element name with its text as FillAppInfoFromXml collects it into
 * TMSAppInfo.mExtraEleList; the constructor logs both values and stores them unchanged.
 */
package com.sec.android.tmserver.appmanager;

import com.sec.android.tmserver.portinginterface.AcsLog;

// Holds the name and text of an xml element that has no dedicated TMSAppInfo field
public class ExtraAppInfoElements {
	private static final String LOG_TAG = "TMSAppMngr";
	public String mName;
	public String mVal;
    public ExtraAppInfoElements(String chkElement, String string) {
    	AcsLog.d(LOG_TAG, "ExtraAppInfoElements.ExtraAppInfoElements chkElement = " + chkElement
    			+ "String = " +string);
        mName = chkElement;
        mVal = string;
    }
}
