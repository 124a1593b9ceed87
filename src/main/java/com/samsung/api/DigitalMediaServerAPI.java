/*
 * Wraps one shared MediaServer behind a lazily created singleton and exposes start, stop,
 * identity, icon, upload-path and listener settings, plus sharing of three fixed category
 * directories. The constructor fetches the server and builds the audio, video and image
 * directories once. The int-category methods look a directory up through getDirectory and delegate
 * to the directory-object overloads, so the same three instances are added, removed, renamed and
 * checked for the lifetime of the singleton. startMediaServer must succeed before stopMediaServer
 * does anything. Most methods return false, an empty string or do nothing when mServer is null.
 */
package com.samsung.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.samsung.upnp.device.InvalidDescriptionException;
import com.samsung.upnp.media.server.MediaServer;
import com.samsung.upnp.media.server.directory.doa.DOACategoryDirectory;
import com.samsung.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.upnp.media.server.object.format.DefaultFormat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Main class of API for Samsung Digital Media Server service.
 * mInstance is singleton object for this API.
 */
public class DigitalMediaServerAPI {
	private static final String TAG="Samsung DMS";
	/**********************************************************************************************
	 * Volatile Static Fields (Singleton Object)
	 **********************************************************************************************/
	private static volatile DigitalMediaServerAPI mInstance=null;
	/**
	 * Lock object for the second null check in getInstance; it is only contended while the first
	 * instance is being created.
	 */
	private static Object mMutex=new Object();
	
	/**
	 * @brief Returns the singleton instance, creating it on first use.
	*/
	public static DigitalMediaServerAPI getInstance(Context ctx){
		// Double-checked locking: the unsynchronized check skips the lock once the instance
		// exists, and because mInstance is volatile other threads see a fully constructed object.
		// Only the call that creates the instance uses ctx; later calls ignore it.
		if(mInstance==null) 
			synchronized(mMutex){
				if(mInstance==null) 
					mInstance=new DigitalMediaServerAPI(ctx);
			}
		return mInstance;
	}
	
	
	/**********************************************************************************************
	 * Static Fields
	 **********************************************************************************************/
	public static final String IMAGE_DIR_NAMe="Image";
	public static final String VIDEO_DIR_NAME="Video";
	public static final String AUDIO_DIR_NAME="Audio";
	/**
	 * Category codes accepted by the int overloads: getDirectory maps 0 to image, 1 to audio and 2
	 * to video, and any other value to null.
	 */
	public static final int IMAGE_CATEGORY=0;
	public static final int VIDEO_CATEOGRY=2;
	public static final int AUDIO_CATEGORY=1;
	
	/**
	 * Icon type codes for setServerIcon; each is passed to the server with the same numeric value.
	 */
	public static final int MACROICON_JPEG=0;
	public static final int MACROICON_PNG=1;
	public static final int SMALLICON_JPEG=2;
	public static final int SMALLICON_PNG=3;
	
	/**********************************************************************************************
	 * Fields
	 **********************************************************************************************/
	private MediaServer mServer=null;
	
	/**
	 * These are created once in the constructor and never replaced, so setDirectoryName and
	 * updateDirectory act on the same objects that addDirectory and removeDirectory share.
	 */
	private DOACategoryDirectory mImageDir=null;
	private DOACategoryDirectory mAudioDir=null;
	private DOACategoryDirectory mVideoDir=null;

	/**********************************************************************************************
	 * Method for Initialization
	 **********************************************************************************************/
	
	/**
	 * @brief constructor of DigitalMediaServerAPI
	*/
	private DigitalMediaServerAPI(Context context){
		mServer=MediaServer.getMediaServerInstatnce(context);
		mAudioDir=new DOACategoryDirectory(AUDIO_DIR_NAME, AUDIO_CATEGORY);
		mVideoDir=new DOACategoryDirectory(VIDEO_DIR_NAME, VIDEO_CATEOGRY);
		mImageDir=new DOACategoryDirectory(IMAGE_DIR_NAMe, IMAGE_CATEGORY);
	}
	
	
	
	/**
	 * @brief Initializes and starts the media server unless it is already running.
	*/
	public boolean startMediaServer(Context context, InputStream descBis, InputStream cdsBis,
            												InputStream cmsBis, String userAgent, String uuid, String hostAddress){
		
		if(mServer==null) return false;
		// A second start while running returns false instead of initializing the server again.
		if(isServerStarted()) return false;
		
		try{
			// Initialization and plug-in registration come before start(). An
			// InvalidDescriptionException from this block is logged and returns false, before the
			// database context is set or the server is started.
			mServer.initailize(descBis, cdsBis, cmsBis, userAgent, uuid, hostAddress);
			mServer.addPlugIn(new DefaultFormat());
		}catch(InvalidDescriptionException e){
			e.printStackTrace();
			Debugs.error(TAG, "there is some error in initialize " + e.getMessage());
			return false;
		}
		// The DOADatabase singleton gets the context only after initialization has succeeded, and
		// just before start(), whose result is returned.
		DOADatabase db=DOADatabase.getInstance();
		db.setContext(context);
		return mServer.start();
	}
	
	/**
	 * @brief Stops the media server if it is running.
	*/
	public boolean stopMediaServer(){
		if(mServer==null) return false;
		
		// Stopping a server that is not running returns false without calling stop().
		if(isServerStarted()) return mServer.stop();
		else return false;
	}
	
	/**
	 * @brief Sets the server icon of the given icon type.
	*/
	public boolean setServerIcon(ByteArrayOutputStream byteout, int ICON_TYPE){
		if(mServer==null || byteout==null) return false;
		
		// TYPE stays -1 for any code outside 0 to 3. For example, 7 returns false without touching
		// the server.
		int TYPE=-1;
		switch(ICON_TYPE){
		case MACROICON_JPEG:
			TYPE=MediaServer.MACROICON_JPEG;
			break;
		case MACROICON_PNG:
			TYPE=MediaServer.MACROICON_PNG;
			break;
		case SMALLICON_JPEG:
			TYPE=MediaServer.SMALLICON_JPEG;
			break;
		case SMALLICON_PNG:
			TYPE=MediaServer.SMALLICON_PNG;
			break;
		
		}
		if(TYPE<0) return false;
		mServer.setIcon(byteout, TYPE);
		return true;
	}
	
	/**
	 * @brief Sets the small and macro server icons.
	*/
	public void setIcon(Bitmap smallBitmap, Bitmap macroBitmap){
		mServer.setIcon(smallBitmap,macroBitmap);
	}
	
	/**
	 * @brief Returns whether the media server is running.
	*/
	public boolean isServerStarted(){
		if(mServer==null) return false;
		else
		return mServer.isServerStarted();
	}
	
	/**
	 * @brief setUploadFinishedListener
	*/
	public void setUploadFinishedListener(UploadFinished listener){
		mServer.setUploadFinishedListener(listener);
	}
	
	/**
	 * @brief Shares the given directory.
	*/
	@Deprecated
	public boolean addDirectory(DOACategoryDirectory directory){
		if(mServer==null || directory==null) return false;
		else return mServer.addContentDirectory(directory);
	}
	
	/**
	 * @brief Stops sharing the given directory.
	*/
	@Deprecated
	public boolean removeDirectory(DOACategoryDirectory directory){
		if(mServer==null || directory==null) return false;
		else return mServer.removeContentDirectory(directory);
	}
	
	/**
	 * @brief getFriendlyName
	*/
	public String getFriendlyName(){
		// Returns an empty string rather than null when there is no server.
		String retval="";
		if(mServer!=null) retval=mServer.getFriendlyName();
		return retval;
	}
	
	/**
	 * @brief getUDN
	*/
	public String getUDN(){
		String retval="";
		if(mServer!=null) retval=mServer.getUDN();
		return retval;
	}
	
	/**
	 * @brief setFriendlyName, server start/stop
	*/
	public boolean setFriendlyName(String friendlyName){
		if(mServer==null || friendlyName==null) return false;
		// The second argument is the current running state, which is false when the server reports
		// not started.
		return mServer.setFriendlyName(friendlyName, isServerStarted());
	}
	
	/**
	 * @brief Returns whether the given directory is shared.
	*/
	@Deprecated
	public boolean isDirectoryShared(DOACategoryDirectory dir){
		if(mServer==null || dir==null) return false;
		else {
			return mServer.getContentDirectory().isContainedDirectory(dir);
		}
	}
	
	/**
	 * @brief setCreateObjectReceivedListener
	*/
	public boolean setCreateObjectReceivedListener(CreateObjectReceived listener){
		// A null listener is refused with false, so this method cannot clear a listener that is
		// already set.
		if(mServer==null || listener==null) return false;
		mServer.setCreateObjectReceivedListener(listener);
		return true;
	}
	
	/**
	 * @brief setUploadPath
	*/
	public boolean setUploadPath(String uploadPath){
		if(mServer==null || uploadPath==null) return false;
		else
		return mServer.setUploadPath(uploadPath);
	}
	
	/**
	 * @brief getUploadPath
	*/
	public String getUploadPath(){
		// Returns an empty string when no server exists.
		if(mServer==null) return "";
		else return mServer.getUploadPath();
	}
	
	/**********************************************************************************************
	 * Method for DOA Category
	 **********************************************************************************************/
	
	/**
	 * @brief Shares the directory of the given category.
	*/
	public boolean addDirectory(int CATEGORY){
		if(mServer==null) return false;
		else {
			DOACategoryDirectory dir=getDirectory(CATEGORY);
			// Delegates to the deprecated object overload, which repeats the null checks. For
			// example, addDirectory(2) resolves to mVideoDir and calls addContentDirectory on it,
			// while addDirectory(5) gets null and returns false.
			if(dir!=null) return addDirectory(dir);
			else
			return false;
			}
	}
	
	/**
	 * @brief Stops sharing the directory of the given category.
	*/
	public boolean removeDirectory(int CATEGORY){
		if(mServer==null)return false;
		else{
			DOACategoryDirectory dir=getDirectory(CATEGORY);
			// Uses the same lookup as addDirectory, so an unknown category returns false without
			// calling the server.
			if(dir!=null) return removeDirectory(dir);
			else
			return false;
		}
	}
	
	/**
	 * @brief Updates the directory of the given category.
	*/
	public void updateDirectory(int CATEGORY){
		if (mServer!=null){
			DOACategoryDirectory dir=getDirectory(CATEGORY);
			// An unknown category is ignored, and no return value reports it.
			if(dir!=null) dir.update();
		}
	}
	
	
	/**
	 * @brief Sets the title of the directory of the given category.
	*/
	public void setDirectoryName(int CATEGORY, String directoryName){
		// A null or empty name is ignored and the current title stays in place.
		if(mServer==null || directoryName==null || directoryName.length()==0) return;
		else{
			DOACategoryDirectory dir=getDirectory(CATEGORY);
			if(dir!=null) dir.setTitle(directoryName);
		}
	}
	
	
	/**
	 * @brief Returns whether the directory of the given category is shared.
	*/
	public boolean isDirectoryShared(int CATEGORY){
		if(mServer==null) return false;
		else{
			DOACategoryDirectory dir=getDirectory(CATEGORY);
			if(dir!=null){
				// Asks the server's content directory whether this category's directory instance
				// is among the shared ones.
				return mServer.getContentDirectory().isContainedDirectory(dir);
			}
			else{
				return false;
			}
		}
	}
	
	/**
	 * @brief Maps a category to its directory, or null for an unknown category.
	*/
	private DOACategoryDirectory getDirectory(int CATEGORY){
		DOACategoryDirectory dir=null;
		// The cases are not in numeric order: AUDIO_CATEGORY is 1 and VIDEO_CATEOGRY is 2. With no
		// default case, dir stays null for any other code.
		switch(CATEGORY){
		case IMAGE_CATEGORY:
			dir=mImageDir;
			break;
		case AUDIO_CATEGORY:
			dir=mAudioDir;
			break;
		case VIDEO_CATEOGRY:
			dir=mVideoDir;
			break;
		}
		return dir;
	}

}
