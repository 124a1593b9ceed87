/*
 * Holds the metadata of one media file: its FileType, fixed at construction, plus text fields,
 * sizes, URIs and database ids. Most text setters pass the value through XML.escapeXMLChars before
 * storing it, so the matching getters return text that is already escaped for XML output. The data
 * path, album art URI and ids are stored exactly as given.
 */
package com.samsung.upnp.media.server.directory.doa;

import android.net.Uri;

import com.samsung.xml.XML;

public class DOARecordedInfo {
	/**
	 * Assigned only in the constructor and never changed, so an object's file type is fixed for
	 * its whole life.
	 */
	private FileType TYPE;
	private String mimeType = null;
	private String durationTime = null;
	private int width = 0;
	private int height = 0;
	private String resolution = null;
	private long size = 0L;
	
	/**
	 * Defaults to an empty string rather than null, so getDataPath returns "" until setDataPath is
	 * called.
	 */
	private String path				= "";
	/**
	 * Stays -1 until setImageDB_ID is called.
	 */
	private int imageDB_id			= -1;
	private String audioAlbum_id	= "";
	private String date				= "";
	private String category			= null;
	private String description 		= null;
	private long endTime			= 0L;
	private String recGroup			= null;
	private int recordID	 		= -1;
	private long startTime			= 0L;
	private String title			= null;
	private String creator			= null;
	private String subTitle			= null;
	private String artist 			= null;
	private String album			= null;
	private String albumArtUri		= null;
	
	private Uri uri = null;

	private Uri thumbnailUri = null;
	/**
	 * The thumbnail width and height start at -1 and the size at 0.
	 */
	private long thumbnailWidth = -1;
	private long thumbnailHeight = -1;
	private int thumbnailSize = 0;

	public DOARecordedInfo(FileType fileType) {
		TYPE = fileType;
	}

	public long getSize(){
		return size;
	}
	public void setSize(long size){
		this.size = size;
	}

	public FileType getTYPE() {
		return TYPE;
	}

	public String getDataPath(){
		return path;
	}
	public void setDataPath(String path){
		this.path = path;
	}

	public String getMimeType(){
		return mimeType;
	}
	public void setMimeType(String mimeType){
		// The stored value is already escaped (for example "&" becomes an entity), so callers must
		// not escape getMimeType's result again.
		this.mimeType = XML.escapeXMLChars(mimeType);
	}

	public String getDurationTime(){
		return durationTime;
	}
	public void setDurationTime(String durationTime){
		this.durationTime = XML.escapeXMLChars(durationTime);
	}

	public int getWidth(){
		return width;
	}
	public int getHeight(){
		return height;
	}

	public String getResolution(){
		return resolution;
	}
	public void setResolution(String resolution){
		this.resolution = XML.escapeXMLChars(resolution);
	}

	/**
	 * Set uri of the file
	 * @param uri uri of the file
	 */
	public void setUri(Uri uri) { this.uri = uri; }

	/**
	 * Get uri of the file
	 * @return uri of the file
	 */
	public Uri getUri() { return uri; }
	public void setCategory(String category){
		this.category = XML.escapeXMLChars(category);
	}

	public void setTitle(String title){
		this.title = XML.escapeXMLChars(title);
	}
	public String getTitle(){
		return title;
	}

	public void setCreator(String creator){
		this.creator = XML.escapeXMLChars(creator);
	}
	public String getCreator(){
		return creator;
	}

	public void setSubTitle(String subTitle){
		this.subTitle = XML.escapeXMLChars(subTitle);
	}
	public String getSubTitle(){
		return subTitle;
	}

	public String getArtist(){
		return artist;
	}
	public void setArtist(String artist){
		this.artist = XML.escapeXMLChars(artist);
	}
	
	public void setAlbum(String album){
		this.album = XML.escapeXMLChars(album);
	}
	
	public String getAlbumArtUri() { return albumArtUri; }
	/**
	 * Stored without XML escaping, unlike the text setters above.
	 */
	public void setAlbumArtUri(String albumArtUri) { this.albumArtUri = albumArtUri; }

	/**
	 * Get thumbnails Uri
	 * @return Uri
	 */
	public Uri getThumbnailsUri(){
		return thumbnailUri;
	}
	public long getThumbnailsWidth(){
		return thumbnailWidth;
	}
	public long getThumbnailsHeight(){
		return thumbnailHeight;
	}
	public int getThumbnailsSize(){
		return thumbnailSize;
	}
	public int getImageDB_ID(){
		return imageDB_id;
	}
	public void setImageDB_ID(int value){
		this.imageDB_id = value;
	}

	/**
	 * Writes the same field that getAudioDB_ID reads, despite the differing names.
	 */
	public void setAudioAlbum_ID(String value){
		this.audioAlbum_id = value;
	}
	
	public String getAudioDB_ID() {
		return audioAlbum_id;
	}

}// DOARecordedInfo
