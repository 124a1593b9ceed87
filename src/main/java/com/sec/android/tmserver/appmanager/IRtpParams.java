/*
 * Reports supported RTP payloads and accepts audio Ipl and Mpl settings.
 */
package com.sec.android.tmserver.appmanager;

import java.util.ArrayList;

public interface IRtpParams {
	ArrayList<Integer> getServerSupportedRtpPayloads();
	void setIplAndMpl(int audioIpl, int audioMpl);
}
