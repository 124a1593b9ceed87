/*
 * Holds a renderer's position report as strings and checks each value when it is set. Times go
 * through formatTime and counts through Integer.parseInt. An invalid value throws
 * DMCAPIException(2) before the field is assigned, so the previous value stays. getRelTimeInt
 * converts the stored relative time to seconds with the same parser.
 */
package com.samsung.api;

/**
 * This class provides the current operating status of DMR.
 */
public class ContentPositionInfo {
	/**
	 * Both markers pass the time check and count as 0 seconds, so the time setters accept them
	 * even though they are not times.
	 */
	private static final String END_OF_MEDIA = "END_OF_MEDIA";
	private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
	 
	private String mTrackDuration;  
	private String mRelTime;
	private String mAbsTime;
	private String mRelCount;
	private String mAbsCount;
	private String mTitle;
	
	public ContentPositionInfo() {
		mTrackDuration = "00:00:00";  
		mRelTime = "00:00:00";
		mAbsTime = "00:00:00";
	
		mRelCount = "0";
		mAbsCount = "0";
		mTitle = "";
	}
	
	/**
	 * Returns the length of the current track. Defaults to 00:00:00.
	 * @return The track duration. (/00:00:00/)
	 */
	public String getTrackDuration() {
		return mTrackDuration;
	}
	
	/**
	 * Sets the value of the CurrentTrackDuration.
	 * @param trackDuration The track duration. (/00:00:00/)
	 * @throws DMCAPIException if the value is not a valid time.
	 */
	public void setTrackDuration(String trackDuration) throws DMCAPIException {
		if (formatTime(trackDuration) == -1) {
			throw new DMCAPIException(2);
		}
		mTrackDuration = trackDuration;
	}
	
	/**
	 * Returns the time position of playback from the start of the current track.
	 * @return The relative time. (/00:00:00/)
	 */	
	public String getRelTime() {
		return mRelTime;
	}
	
	/**
	 * Sets the time position of playback from the start of the current track.
	 * @param relTime The relative time. (/00:00:00/)
	 * @throws DMCAPIException if the value is not a valid time.
	 */		
	public void setRelTime(String relTime) throws DMCAPIException{
		if (formatTime(relTime) == -1) {
			throw new DMCAPIException(2);
		}
		mRelTime = relTime;
	}
	
	/**
	 * Returns the absolute time position of playback.
	 * @return The absolute time. (/00:00:00/)
	 */		
	public String getAbsTime() {
		return mAbsTime;
	}
	
	/**
	 * Sets the absolute time position of playback.
	 * @param absTime The absolute time. (/00:00:00/)
	 * @throws DMCAPIException if the value is not a valid time.
	 */	
	public void setAbsTime(String absTime) throws DMCAPIException {
		if (formatTime(absTime) == -1) {
			throw new DMCAPIException(2);
		}
		mAbsTime = absTime;
	}
	
	/**
	 * Returns the relative counter position.
	 * @return An integer converted to a String format. ($<integer/>)
	 */
	public String getRelCount() {
		return mRelCount;
	}
	
	/**
	 * Sets the relative counter position.
	 * @param relCount An integer converted to a String format. ($<integer/>)
	 * @throws DMCAPIException if the value is not an integer.
	 */
	public void setRelCount(String relCount) throws DMCAPIException {
		// parseInt only checks the text; the given string itself is stored, so "+5" is kept as
		// "+5".
		try {
			Integer.parseInt(relCount);
			mRelCount = relCount;
		}
		catch(Exception e) {
			throw new DMCAPIException(2);
		}
	}
	
	/**
	 * Returns the absolute counter position.
	 * @return An integer converted to a String format. (~<integer/>)
	 */
	public String getAbsCount() {
		return mAbsCount;
	}
	
	/**
	 * Sets the absolute counter position.
	 * @param absCount An integer converted to a String format. (~<integer/>)
	 * @throws DMCAPIException if the value is not an integer.
	 */
	public void setAbsCount(String absCount) throws DMCAPIException{
		try {
			Integer.parseInt(absCount);
			mAbsCount = absCount;
		}
		catch(Exception e) {
			throw new DMCAPIException(2);
		}
	}
	
	/**
	 * Returns seconds, e.g. "00:01:30" gives 90 and a marker gives 0; mRelTime is only ever set
	 * after validation, so -1 cannot come back.
	 */
	public int getRelTimeInt() {
		return formatTime(mRelTime);
	}
	
	// Converts "h:m:s" or "m:s" to seconds; returns -1 when the value is invalid.
	private int formatTime(String format) {
		int result = -1;
		try {
			if (format != null && format.length() > 0) {
				// Fractional seconds are dropped first, so "01:02:03.500" is read as "01:02:03"
				// and gives 3723.
				int index = format.indexOf(".");
				if (index != -1) {
					format = format.substring(0, index);
				}
	
				String[] timeFormat = format.split(":");
				
				int hour = 0; 
				int minute = 0; 
				int second = 0;
				
				// Three or more fields are read as h:m:s, ignoring any extra fields; two are read
				// as m:s; a single field is valid only as one of the markers.
				if (timeFormat.length > 2) {
					hour = Integer.parseInt(timeFormat[0]);
					minute = Integer.parseInt(timeFormat[1]);
					second = Integer.parseInt(timeFormat[2]);	
				}	
				else if (timeFormat.length > 1) {
					minute = Integer.parseInt(timeFormat[0]);
					second = Integer.parseInt(timeFormat[1]);	
				}
				else {
					if (format.equals(END_OF_MEDIA) || format.equals(NOT_IMPLEMENTED)) {
						return 0;
					}
					else {
						return result;
					}
				}
	
				// Minutes and seconds must lie within 0..60 inclusive, and hours only need to be
				// non-negative; non-numeric parts end in the catch, and both cases give -1.
				if ( hour < 0 
						 		|| minute < 0 || minute > 60
						 		|| second < 0 || second > 60) {
							return result;
						}
				
				result = hour*60*60 + minute*60 + second;
			}
		}
		catch (NumberFormatException e) {
			return result;
		}
		
		return result;
	}
}
