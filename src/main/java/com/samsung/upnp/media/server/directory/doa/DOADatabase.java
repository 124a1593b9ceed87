/*
 * Builds arrays of DOARecordedInfo records for the video, audio and image items in the Android
 * MediaStore external tables. Each query filters rows by MIME type and file path and fills in the
 * title, content URI, size, duration and related fields. Each public get*RecordedInfos call runs a
 * fresh query through a DoaCursor wrapper, which turns null strings into empty ones, and stores
 * the raw row count in a per-type counter. Video scans also write JPEG thumbnails to a fixed
 * external-storage directory and reuse them on later scans. One shared instance comes from
 * getInstance, and setContext must be called before any scan or stream lookup, because those paths
 * call getContentResolver on the stored Context without checking it.
 */
package com.samsung.upnp.media.server.directory.doa;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.samsung.api.Debugs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DOADatabase {
	private static final String DB_NAME = "sat_DMS";
	/**
	 * Lazily created shared instance, assigned only inside the synchronized getInstance.
	 */
	private static DOADatabase instance = null;

	/**
	 * Set by setContext. The scans and InputStreamCache call methods on it directly, so they fail
	 * if it is still null. The thumbnail methods instead skip the lookup and return null.
	 */
	private Context androidContext = null;

	/**
	 * Row counts from the last query of each type. They are taken from the raw cursor before any
	 * row is filtered, so they can exceed the number of records returned.
	 */
	private int imageNumOnDB;
	private int audioNumOnDB;
	private int videoNumOnDB;

	/**
	 * Per-instance memo from a content URI to the File named in its DATA column, filled on first
	 * lookup.
	 */
	InputStreamCache isCache = new InputStreamCache();

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DOADatabase getInstance() {
		if (instance == null) {
			instance = new DOADatabase();
		}
		return instance;
	}

	private DOADatabase() {
	}

	public void setContext(Context context) {
		this.androidContext = context;
	}

	/**
	 * Opens a new FileInputStream on the file cached for uri. It returns null when no path was
	 * found or the file can't be opened, because the IOException, which includes
	 * FileNotFoundException, is swallowed. The caller owns the stream and must close it.
	 */
	public InputStream getInputStream(Uri uri) {
		FileInputStream stream = null;
		try {
			File f = isCache.get(uri);
			stream = f == null ? null : new FileInputStream(f);
		} catch (IOException e) {
		}

		return stream;
	}

	// Raises the sample size until the thumbnail fits within 160x160.
	private Bitmap getBitmap(long id) {
		Bitmap bitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		// For example, if the decode at sample size 3 comes back 170 pixels wide, it fails the 160
		// check, is recycled, and the loop retries at size 4.
		for (int sampleSize = 3; sampleSize <= 10; sampleSize++) {
			option.inSampleSize = sampleSize;
			// Without a context no decode happens, bitmap stays null, and the check below returns
			// null.
			if (androidContext != null) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						androidContext.getContentResolver(), id,
						MediaStore.Images.Thumbnails.MINI_KIND, option);
			}

			// A null decode ends the search at once instead of trying larger sample sizes.
			if (bitmap == null) {
				return null;
			}
			if (bitmap.getWidth() <= 160 && bitmap.getHeight() <= 160) {
				break;
			}
			// The oversized result is released before the next, smaller decode replaces the
			// reference.
			bitmap.recycle();
		}
		return bitmap;
	}

	/**
	 * The id is the trailing numeric segment of the URI, and parseId throws if that segment is not
	 * a number. MINI_KIND returns the store's mini thumbnail as decoded, MICRO_KIND goes through
	 * the size-bounded getBitmap, and any other kind returns null.
	 */
	public Bitmap getThumbnail(Uri media_store_uri, int kind) {
		Bitmap bitmap = null;
		long id = ContentUris.parseId(media_store_uri);

		switch (kind) {
		case MediaStore.Images.Thumbnails.MINI_KIND:
			if (androidContext != null) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						androidContext.getContentResolver(), id,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
			break;
		case MediaStore.Images.Thumbnails.MICRO_KIND:
			bitmap = getBitmap(id);
			break;
		}

		return bitmap;
	}
	
	/**
	 * No resources are held between calls: each scan opens and closes its own cursor, so open
	 * always reports success and close does nothing.
	 */
	public boolean open() {
		return true;
	}

	public void close() {
	}

	/**
	 * Appends one record per accepted video row to vec. A row is skipped when its MIME type or
	 * path contains any listed fragment.
	 */
	private void getVideoMediFromDB(CopyOnWriteArrayList<DOARecordedInfo> vec) {
		String mime, data, title, resolution, duration, album;
		Cursor media_c, tempCur;

		long size;
		int size_infos, db_id, thumb_magic;

		Uri mediaUri;

		ContentResolver resolver;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Sample size 1 decodes the mini thumbnail at full size before it is compressed to the
		// cache file.
		opt.inSampleSize = 1;

		resolver = androidContext.getContentResolver();
		tempCur = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				null, null, null);
		// The wrapper makes getString return "" for null columns and tolerates a null query
		// result. In that case getCount is 0 and moveToNext is false, so the loop never runs.
		media_c = new DoaCursor(tempCur);
		
		if (media_c != null) {
			int mimeIndex = media_c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
			int dataIndex = media_c.getColumnIndex(MediaStore.Video.Media.DATA);
			int titleIndex = media_c.getColumnIndex(MediaStore.Video.Media.TITLE);
			int idIndex = media_c.getColumnIndex(MediaStore.Video.Media._ID);
			int resolutionIndex = media_c.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
			int durationIndex = media_c.getColumnIndex(MediaStore.Video.Media.DURATION);
			int sizIndex = media_c.getColumnIndex(MediaStore.Video.Media.SIZE);
			int albumIndex = media_c.getColumnIndex(MediaStore.Video.Media.ALBUM);
			int thumbmagicIndex = media_c.getColumnIndex(MediaStore.Video.Media.MINI_THUMB_MAGIC);
			
			setVideoNumOnDB(media_c.getCount());
			// mkdirs returns false when the directory already exists, so in that case the call is
			// repeated for each row until one call creates it.
			boolean isDirectory = false;
			while (media_c.moveToNext()) {

				DOARecordedInfo satInfo = new DOARecordedInfo(
						FileType.Video);

				// contains matches anywhere in the string, so a path with "dm" inside any folder
				// name, for example, is skipped as well.
				if ((mime = media_c.getString(mimeIndex)) != null) {
					if (mime.contains("pyv") || mime.contains("dcf")
							|| mime.contains("dm") || mime.contains("pvv")
							|| mime.contains("ogg")
							|| mime.contains("application")) {
						continue;
					}
					satInfo.setMimeType(mime);
				} else {
					continue;
				}
				if ((data = media_c.getString(dataIndex)) != null) {
					if (data.contains("pyv") || data.contains("dcf")
							|| data.contains("dm") || data.contains("pvv")
							|| data.contains("ogg")
							|| data.contains("application")) {
						continue;
					}

					satInfo.setDataPath(data);
					// Video records use the file path as the subtitle, whereas audio and image
					// records use the title.
					satInfo.setSubTitle(data);
				} else {
					continue;
				}
				title = media_c.getString(titleIndex);
				satInfo.setTitle(title);
				satInfo.setCategory("category");

				db_id = media_c.getInt(idIndex);
				mediaUri = ContentUris.withAppendedId(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, db_id);
				satInfo.setUri(mediaUri);

				resolution = media_c.getString(resolutionIndex);
				
				satInfo.setResolution(resolution);

				duration = media_c.getString(durationIndex);
				// A missing duration arrives as "" through DoaCursor. Otherwise milliseconds are
				// truncated to whole seconds, so "125500" becomes 125 and is formatted as
				// 00:02:05.
				if (duration == null || duration.equals("")) {
					satInfo.setDurationTime("00:00:00");
				} else {
					satInfo.setDurationTime(formatTime(Integer
							.parseInt(duration) / 1000));
				}

				AssetFileDescriptor file = null;

				// A stored size of 0 triggers a fallback that opens the item and uses the
				// descriptor's length, cast to int. If opening fails, the size is left unset.
				if ((size = media_c.getLong(sizIndex)) == 0) {
					try {
						file = resolver
								.openAssetFileDescriptor(mediaUri, "r");
						size_infos = (int) file.getLength();
						satInfo.setSize(size_infos);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (file != null) {
							try {
								file.close();
							} catch (IOException e) {

							}
						}
					}
				} else {
					satInfo.setSize(size);
				}

				album = media_c.getString(albumIndex);
				satInfo.setAlbum(album);

				// The record is added before the thumbnail step, so a missing or failed thumbnail
				// still leaves it in the result, only without an album-art URI.
				vec.add(satInfo);
				// The row ID and the thumb magic name the cache file, so rows that share a magic
				// value still get files of their own.
				thumb_magic = media_c.getInt(thumbmagicIndex);

				FileOutputStream fos = null;
				if (isDirectory == false) {
					isDirectory = new File(
							"/sdcard/android/data/com.sec.android.app.dlna/thumbs").mkdirs();
				}
				
				// Thumbnails are cached on disk by row ID and mini thumb magic.
				File thumbFile = new File("/sdcard/android/data/com.sec.android.app.dlna/thumbs/"
						+ db_id + "_" + thumb_magic + ".thumb");
				
				// A file left by an earlier scan is reused without decoding, and continue skips
				// the write below.
				if (thumbFile.exists()) {
					satInfo.setAlbumArtUri(thumbFile.getAbsolutePath());
					continue;
				}

				// Decoded with opt, that is at sample size 1.
				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
						resolver, db_id, MediaStore.Video.Thumbnails.MINI_KIND,
						opt);

				// JPEG quality 80. The album-art URI is set only after compress and flush
				// complete. Any I/O error is swallowed, leaving the record without a URI and
				// possibly leaving a partial file on disk.
				if (bitmap != null) {
					try {
						fos = new FileOutputStream(thumbFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						bitmap.recycle();
						fos.flush();
						satInfo.setAlbumArtUri(thumbFile.getAbsolutePath());
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
			media_c.close();
		}
	}

	/**
	 * Follows the same pattern as the video scan, but with a wider skip list, no size fallback, no
	 * thumbnail work, and the title used as the subtitle.
	 */
	private void getAudioMediFromDB(CopyOnWriteArrayList<DOARecordedInfo> vec) {
		String creator, mime, data, title, album, artist, albumId, duration;
		Cursor media_c, tempCur;

		int size, db_id;

		Uri mediaUri;

		ContentResolver resolver;

		resolver = androidContext.getContentResolver();
		tempCur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				null, null, null);
		media_c = new DoaCursor(tempCur);

		if (media_c != null) {
			int mimeIndex = media_c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
			int dataIndex = media_c.getColumnIndex(MediaStore.Audio.Media.DATA);
			int titleIndex = media_c.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int idIndex = media_c.getColumnIndex(MediaStore.Audio.Media._ID);
			int durationIndex = media_c.getColumnIndex(MediaStore.Audio.Media.DURATION);
			int sizIndex = media_c.getColumnIndex(MediaStore.Audio.Media.SIZE);
			int artistIndex = media_c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int composerIndex = media_c.getColumnIndex(MediaStore.Audio.Media.COMPOSER);
			int albumIndex = media_c.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int albumIdIndex = media_c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			
			setAudioNumOnDB(media_c.getCount());

			while (media_c.moveToNext()) {
				DOARecordedInfo satInfo = new DOARecordedInfo(
						FileType.Audio);

				if ((mime = media_c.getString(mimeIndex)) != null) {
					if (mime.contains("pyv") || mime.contains("dcf")
							|| mime.contains("imelody") || mime.contains("dm")
							|| mime.contains("pvv") || mime.contains("midi")
							|| mime.contains("amr") || mime.contains("ogg")
							|| mime.contains("application")) {
						continue;
					}
					satInfo.setMimeType(mime);
				} else {
					continue;
				}
				if ((data = media_c.getString(dataIndex)) != null) {

					if (data.contains("pyv") || data.contains("dcf")
							|| data.contains("imelody") || data.contains("dm")
							|| data.contains("pvv") || data.contains("midi")
							|| data.contains("amr") || data.contains("ogg")
							|| data.contains("application")) {
						continue;
					}
					satInfo.setDataPath(data);
				} else {
					continue;
				}
				title = media_c.getString(titleIndex);
				satInfo.setTitle(title);
				satInfo.setSubTitle(title);

				db_id = media_c.getInt(idIndex);
				mediaUri = ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db_id);
				satInfo.setUri(mediaUri);

				duration = media_c.getString(durationIndex);
				if (duration == null || duration.equals("")) {
					satInfo.setDurationTime("00:00:00");
				} else {
					satInfo.setDurationTime(formatTime(Integer
							.parseInt(duration) / 1000));
				}
				
				// Read as an int with no fallback, so a stored 0 stays 0.
				size = media_c.getInt(sizIndex);
				satInfo.setSize(size);

				// The store's "<unknown>" marker is replaced by "unknown". An empty value passes
				// through unchanged because DoaCursor returns "" rather than null. Composer and
				// album below follow the same rule.
				if ((artist = media_c.getString(artistIndex)) == null
						|| artist.equals("<unknown>")) {
					artist = "unknown";
				}
				satInfo.setArtist(artist);

				if ((creator = media_c.getString(composerIndex)) == null
						|| creator.equals("<unknown>")) {
					creator = "unknown";
				}
				
				satInfo.setCreator(creator);
				if ((album = media_c.getString(albumIndex)) == null
						|| album.equals("<unknown>")) {
					album = "unknown";
				}

				satInfo.setAlbum(album);
				
				// The album id is kept as the string read from the column.
				albumId = media_c.getString(albumIdIndex);
				satInfo.setAudioAlbum_ID(albumId);
				vec.add(satInfo);
			}
			media_c.close();
		}
	}

	/**
	 * The image scan checks the path before the MIME type, skips any value containing application,
	 * gif or bmp, and also records the numeric row id through setImageDB_ID.
	 */
	private void getImageMediFromDB(CopyOnWriteArrayList<DOARecordedInfo> vec) {
		String mime, data, title;
		Cursor media_c, tempCur;

		int db_id, size;
		long size_infos;

		Uri mediaUri;

		ContentResolver resolver;

		resolver = androidContext.getContentResolver();
		tempCur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				null, null, null);
		media_c = new DoaCursor(tempCur);

		if (media_c != null) {
			int dataIndex = media_c.getColumnIndex(MediaStore.Images.Media.DATA);
			int mimeIndex = media_c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
			int titleIndex = media_c.getColumnIndex(MediaStore.Images.Media.TITLE);
			int idIndex = media_c.getColumnIndex(MediaStore.Images.Media._ID);
			int sizeIndex = media_c.getColumnIndex(MediaStore.Images.Media.SIZE);
			
			setImageNumOnDB(media_c.getCount());

			while (media_c.moveToNext()) {
				DOARecordedInfo satInfo = new DOARecordedInfo(
						FileType.Image);

				if ((data = media_c.getString(dataIndex)) != null) {
					if (data.contains("application") || data.contains("gif")
							|| data.contains("bmp")) {
						continue;
					}
					satInfo.setDataPath(data);
				} else {
					continue;
				}
				if ((mime = media_c.getString(mimeIndex)) != null) {
					if (mime.contains("application") || mime.contains("gif")
							|| mime.contains("bmp")) {
						continue;
					}
					satInfo.setMimeType(mime);
				} else {
					continue;
				}
				title = media_c.getString(titleIndex);
				satInfo.setTitle(title);
				satInfo.setSubTitle(title);
				satInfo.setCategory("category");
				
				db_id = media_c.getInt(idIndex);
				satInfo.setImageDB_ID(db_id);
				mediaUri = ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db_id);
				satInfo.setUri(mediaUri);

				// The size is cast to int before the zero test. A zero falls back to the
				// descriptor length, and errors are printed only when Debugs.isOn() is true.
				if ((size = (int) media_c.getLong(sizeIndex)) == 0) {
					AssetFileDescriptor file = null;
					try {
						file = resolver
								.openAssetFileDescriptor(mediaUri, "r");
						size_infos = file.getLength();
						satInfo.setSize((int) size_infos);
						file.close();
					} catch (FileNotFoundException e) {
						if (Debugs.isOn()) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						if (Debugs.isOn()) {
							e.printStackTrace();
						}
					}
				} else {
					satInfo.setSize(size);
				}

				vec.add(satInfo);
			}
			media_c.close();
		}
	}

	/**
	 * Every call runs a new query and builds new records. Nothing is kept between calls except the
	 * per-type counter.
	 */
	public DOARecordedInfo[] getVideoRecordedInfos() {

		CopyOnWriteArrayList<DOARecordedInfo> recVec = new CopyOnWriteArrayList<DOARecordedInfo>();
		getVideoMediFromDB(recVec);
		return arrayListToRecordedInfo(recVec);

	}

	public DOARecordedInfo[] getAudioRecordedInfos() {

		CopyOnWriteArrayList<DOARecordedInfo> recVec = new CopyOnWriteArrayList<DOARecordedInfo>();
		getAudioMediFromDB(recVec);

		return arrayListToRecordedInfo(recVec);
	}

	public DOARecordedInfo[] getImageRecordedInfos() {

		CopyOnWriteArrayList<DOARecordedInfo> recVec = new CopyOnWriteArrayList<DOARecordedInfo>();
		getImageMediFromDB(recVec);
		
		return arrayListToRecordedInfo(recVec);
	}

	/**
	 * Copies the list into an array of exact size. An empty list gives a zero-length array, never
	 * null.
	 */
	private DOARecordedInfo[] arrayListToRecordedInfo(
			CopyOnWriteArrayList<DOARecordedInfo> recVec) {

		int recCnt = recVec.size();
		DOARecordedInfo recArray[] = new DOARecordedInfo[recCnt];

		for (int n = 0; n < recCnt; n++) {
			recArray[n] = recVec.get(n);
		}

		return recArray;
	}

	public int getImageNumOnDB() {
		return imageNumOnDB;
	}

	public void setImageNumOnDB(int imageNumOnDB) {
		this.imageNumOnDB = imageNumOnDB;
	}

	public void setAudioNumOnDB(int audioNumOnDB) {
		this.audioNumOnDB = audioNumOnDB;
	}

	public void setVideoNumOnDB(int videoNumOnDB) {
		this.videoNumOnDB = videoNumOnDB;
	}

	/**
	 * Splits whole seconds into hours, minutes and seconds, each padded to at least two digits.
	 * For example, 3725 gives 01:02:05 and 0 gives 00:00:00. Hours are not capped, so 360000 gives
	 * 100:00:00.
	 */
	public static String formatTime(int time) {
		String retTimeStr = "00:00:00";
		if (time != 0) {
			String secs = toDateString(time % 60);
			String mins = toDateString((time % 3600) / 60);
			String hours = toDateString(time / 3600);

			retTimeStr = hours + ":" + mins + ":" + secs;
		}
		return retTimeStr;
	}

	/**
	 * Prefixes a zero to values below 10, so 5 becomes "05" while 12 stays "12".
	 */
	private static String toDateString(long i) {
		if (i < 10) {
			return "0" + Long.toString(i);
		}
		return Long.toString(i);
	}

	/**
	 * Cursor adapter over a possibly null cursor. When the wrapped cursor is null, the forwarding
	 * methods return 0, false or null. getString also maps null to "", the update and deleteRow
	 * methods return true without forwarding anything, and getType always returns 0 without
	 * consulting the wrapped cursor.
	 */
	private class DoaCursor implements Cursor {
		private Cursor cursor;

		public DoaCursor(Cursor cursor) {
			this.cursor = cursor;
		}

		public void close() {
			if (this.cursor != null) {
				this.cursor.close();
			}
		}

		public void copyStringToBuffer(int index, CharArrayBuffer buffer) {
			if (this.cursor != null) {
				this.cursor.copyStringToBuffer(index, buffer);
			}
		}

		public int getType(int columnIndex) {
			return 0;
		}

		public void deactivate() {
			if (this.cursor != null) {
				this.cursor.deactivate();
			}
		}

		public byte[] getBlob(int index) {
			if (this.cursor != null) {
				return this.cursor.getBlob(index);
			} else {
				return null;
			}
		}

		public int getColumnCount() {
			if (this.cursor != null) {
				return this.cursor.getColumnCount();
			} else {
				return 0;
			}
		}

		/**
		 * With no wrapped cursor this returns 0. The getters then ignore the index and return
		 * their defaults, so the scans still see no rows.
		 */
		public int getColumnIndex(String name) {
			if (this.cursor != null) {
				return this.cursor.getColumnIndex(name);
			} else {
				return 0;
			}
		}

		public int getColumnIndexOrThrow(String name)
				throws IllegalArgumentException {
			if (this.cursor != null) {
				return this.cursor.getColumnIndexOrThrow(name);
			} else {
				return 0;
			}
		}

		public String getColumnName(int index) {
			if (this.cursor != null) {
				return this.cursor.getColumnName(index);
			} else {
				return null;
			}
		}

		public String[] getColumnNames() {
			if (this.cursor != null) {
				return this.cursor.getColumnNames();
			} else {
				return null;
			}
		}

		public int getCount() {
			if (this.cursor != null) {
				return this.cursor.getCount();
			} else {
				return 0;
			}
		}

		public boolean deleteRow() {
			return true;
		}

		public void abortUpdates() {

		}

		public boolean supportsUpdates() {
			return true;
		}

		public boolean hasUpdates() {
			return true;
		}

		public boolean updateBlob(int columnIndex, byte[] value) {
			return true;
		}

		public boolean updateString(int columnIndex, String value) {
			return true;
		}

		public boolean updateShort(int columnIndex, short value) {
			return true;
		}

		public boolean updateInt(int columnIndex, int value) {
			return true;
		}

		public boolean updateLong(int columnIndex, long value) {
			return true;
		}

		public boolean updateFloat(int columnIndex, float value) {
			return true;
		}

		public boolean updateDouble(int columnIndex, double value) {
			return true;
		}

		public boolean updateToNull(int columnIndex) {
			return true;
		}

		public boolean commitUpdates() {
			return true;
		}

		public boolean commitUpdates(
				Map<? extends Long, ? extends Map<String, Object>> values) {
			return true;
		}

		public double getDouble(int index) {
			if (this.cursor != null) {
				return this.cursor.getDouble(index);
			} else {
				return 0;
			}
		}

		public void setExtras(Bundle extras) {
			if (this.cursor != null) {
				this.cursor.setExtras(extras);
			}
		}

		public Uri getNotificationUri() {
			if (this.cursor != null) {
				return this.cursor.getNotificationUri();
			} else {
				return null;
			}
		}

		public Bundle getExtras() {
			if (this.cursor != null) {
				return this.cursor.getExtras();
			} else {
				return null;
			}
		}

		public float getFloat(int index) {
			if (this.cursor != null) {
				return this.cursor.getFloat(index);
			} else {
				return 0;
			}
		}

		public int getInt(int index) {
			if (this.cursor != null) {
				return this.cursor.getInt(index);
			} else {
				return 0;
			}
		}

		public long getLong(int index) {
			if (this.cursor != null) {
				return this.cursor.getLong(index);
			} else {
				return 0;
			}
		}

		public int getPosition() {
			if (this.cursor != null) {
				return this.cursor.getPosition();
			} else {
				return 0;
			}
		}

		public short getShort(int index) {
			if (this.cursor != null) {
				return this.cursor.getShort(index);
			} else {
				return 0;
			}
		}

		/**
		 * The scans rely on this mapping: null columns come back as "", which is why checks such
		 * as duration.equals("") cover missing values.
		 */
		public String getString(int index) {
			if (this.cursor != null) {
				String ret = this.cursor.getString(index);
				return ret == null ? "" : ret;
			} else {
				return "";
			}
		}

		public boolean getWantsAllOnMoveCalls() {
			if (this.cursor != null) {
				return this.cursor.getWantsAllOnMoveCalls();
			} else {
				return false;
			}
		}

		public boolean isAfterLast() {
			if (this.cursor != null) {
				return this.cursor.isAfterLast();
			} else {
				return false;
			}
		}

		public boolean isBeforeFirst() {
			if (this.cursor != null) {
				return this.cursor.isBeforeFirst();
			} else {
				return false;
			}
		}

		public boolean isClosed() {
			if (this.cursor != null) {
				return this.cursor.isClosed();
			} else {
				return false;
			}
		}

		public boolean isFirst() {
			if (this.cursor != null) {
				return this.cursor.isFirst();
			} else {
				return false;
			}
		}

		public boolean isLast() {
			if (this.cursor != null) {
				return this.cursor.isLast();
			} else {
				return false;
			}
		}

		public boolean isNull(int columnIndex) {
			if (this.cursor != null) {
				return this.cursor.isNull(columnIndex);
			} else {
				return false;
			}
		}

		public boolean move(int offset) {
			if (this.cursor != null) {
				return this.cursor.move(offset);
			} else {
				return false;
			}
		}

		public boolean moveToFirst() {
			if (this.cursor != null) {
				return this.cursor.moveToFirst();
			} else {
				return false;
			}
		}

		public boolean moveToLast() {
			if (this.cursor != null) {
				return this.cursor.moveToLast();
			} else {
				return false;
			}
		}

		public boolean moveToNext() {
			if (this.cursor != null) {
				return this.cursor.moveToNext();
			} else {
				return false;
			}
		}

		public boolean moveToPosition(int position) {
			if (this.cursor != null) {
				return this.cursor.moveToPosition(position);
			} else {
				return false;
			}
		}

		public boolean moveToPrevious() {
			if (this.cursor != null) {
				return this.cursor.moveToPrevious();
			} else {
				return false;
			}
		}

		public void registerContentObserver(ContentObserver observer) {
			if (this.cursor != null) {
				this.cursor.registerContentObserver(observer);
			}
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			if (this.cursor != null) {
				this.cursor.registerDataSetObserver(observer);
			}
		}

		public boolean requery() {
			if (this.cursor != null) {
				return this.cursor.requery();
			} else {
				return false;
			}
		}

		public Bundle respond(Bundle extras) {
			if (this.cursor != null) {
				return this.cursor.respond(extras);
			} else {
				return null;
			}
		}

		public void setNotificationUri(ContentResolver cr, Uri uri) {
			if (this.cursor != null) {
				this.cursor.setNotificationUri(cr, uri);
			}
		}

		public void unregisterContentObserver(ContentObserver observer) {
			if (this.cursor != null) {
				this.cursor.unregisterContentObserver(observer);
			}
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (this.cursor != null) {
				this.cursor.unregisterDataSetObserver(observer);
			}
		}
	}
	
	/**
	 * Maps a content URI to the File named in its DATA column. get is synchronized, so two threads
	 * missing the same key run only one query. On a miss it queries just that column and stores
	 * the path from the first row. When the query returns no row it returns null and leaves the
	 * key absent, so the next call queries again.
	 */
	private class InputStreamCache extends ConcurrentHashMap<Uri, File> {
		public synchronized File get(Object key) {
			if(super.get(key) == null) {
				Cursor c = androidContext.getContentResolver().query((Uri) key,
					new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				
				if(c != null && c.moveToFirst()) {
					String path = c.getString(0);
					c.close();
					
					File f = new File(path);
					super.put((Uri)key, f);
				} else {
					if(c != null) {
						c.close();
					}
					return super.get(key);
				}
			}
			return super.get(key);
		}		
	}
}
