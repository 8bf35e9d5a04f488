/*
 * Fills table cells from remote data according to each value's type. Image cells are downloaded
 * into the cache directory on background threads, with at most MAX_LOADING_IMAGES in progress and
 * the rest queued. Each finished thread stores the picture path, or "NO_DATA", removes itself from
 * the in-progress list, and posts to a Handler. That posted task either starts the next queued
 * download or, once nothing is left, calls NotifyRemoteTableLoaded. The Handler belongs to the
 * thread that built the table, so queued downloads are started there.
 */
package com.fc.center.fone_40990_1944163142;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class qz_RemoteTable extends qz_Table {
	
	/**
	 * With 10 downloads in progress, an eleventh image goes to the queue instead of getting a
	 * thread.
	 */
	private static int MAX_LOADING_IMAGES = 10;

	public String remoteTableId = null;
	public String remoteTableName = null;

	private ArrayList<CellImageUrl> m_arrImageUrlsQueue = null;
	private List<CellImageUrl> m_arrDownloadingImageUrls = null;
	/**
	 * Created without a Looper argument, so the constructor must run on a thread that has one.
	 */
	private Handler m_oUrlHandler = null;
	
	public qz_RemoteTable(String n_strID, String n_strTableName) {
		super(n_strID);
		
		remoteTableId = n_strID;		
		remoteTableName = n_strTableName;
		
		m_oUrlHandler = new Handler();
		m_arrDownloadingImageUrls = new ArrayList<CellImageUrl>();
		m_arrImageUrlsQueue = new ArrayList<CellImageUrl>();
	}

	/**
	 * Known constants pass through unchanged, lowercase "string" and "image" map to constants, and
	 * any other text falls back to STRING_TYPE.
	 */
	public String getTypeConstant(String n_strType) {

		if (n_strType.equals(qz_Table.STRING_TYPE) ||
				n_strType.equals(qz_Table.NUMBER_TYPE) ||
				n_strType.equals(qz_Table.IMAGE_TYPE) ||
				n_strType.equals(qz_Table.AUDIO_TYPE)) {
			return n_strType;
		} else if (n_strType.equals("string")) {
			return qz_Table.STRING_TYPE;
		} else if (n_strType.equals("image")) {
			return qz_Table.IMAGE_TYPE;
		} 

        return qz_Table.STRING_TYPE;
    }

	/**
	 * Forgets queued and in-progress downloads; threads already running are not stopped.
	 */
	public void resetImageUrlArrays() {
		m_arrDownloadingImageUrls = new ArrayList<CellImageUrl>();
		m_arrImageUrlsQueue = new ArrayList<CellImageUrl>();
	}

	public void setElement(String n_strDataType, String n_strRowIndex, String n_strColName, String n_strValue) {

		if (n_strDataType.equals(qz_Table.NUMBER_TYPE)) {
			super.SetNumber(n_strRowIndex, n_strColName, n_strValue);
		} else if (n_strDataType.equals(qz_Table.IMAGE_TYPE)) {
			String serverUrl = Utils.GetServerIP(Utils.g_oService);
			// The value is appended directly after the server address, so it must be a path such
			// as "/img/a.png".
			String res = "http://" + serverUrl + n_strValue;
			downloadAndStoreImages(n_strRowIndex, n_strColName, res);	
		} else if (n_strDataType.equals(qz_Table.AUDIO_TYPE)) {
			super.SetAudio(n_strRowIndex, n_strColName, n_strValue);	
		} else {
			super.SetString(n_strRowIndex, n_strColName, n_strValue);	
		}
	}

    /**
     * Counts only downloads in progress, not queued ones.
     */
    public boolean DidLoadAllRemoteData() {
    	return m_arrDownloadingImageUrls.size() == 0;
	}
    
    private void notifyRemoteTableDataLoaded() {
    	Utils.g_oCloudStorage.NotifyRemoteTableLoaded(remoteTableId, this);
    	
    }
    
	private void downloadAndStoreImages(final String n_strRowIndex, final String n_strColName, final String n_strImageURL) {

		final String cellId = n_strRowIndex + ":" + n_strColName;
		// Table ID, row and column form the cache file name, for example "t1:3:photo", so each
		// cell gets its own file.
		final String strImageID = m_strID+":"+cellId;
		
		// The wrapper puts the workers' removals and the posting thread's add and size checks
		// under a lock.
		m_arrDownloadingImageUrls = Collections.synchronizedList(m_arrDownloadingImageUrls); // thread safe
		final CellImageUrl oCellImageUrl = new CellImageUrl(n_strImageURL, n_strRowIndex, n_strColName);
		if (m_arrDownloadingImageUrls.size() >= MAX_LOADING_IMAGES) {
			Log.i("TRACE", "Inserting Image " + cellId + " in download queue.");
			m_arrImageUrlsQueue.add(oCellImageUrl);
		} else {

			// count the download before the thread starts so the limit above holds
			m_arrDownloadingImageUrls.add(oCellImageUrl);
			Thread oThread = new Thread() {
				
				public void run() {
					
					Log.i("TRACE", "Starting Thread for downloading Image " + cellId);
					if (UtilsImage.DownloadAndStoreImage(n_strImageURL, strImageID, new StringBuilder())) {

						Log.i("TRACE", "Image " + cellId + " successfully downloaded, removing it from DownloadingArray");
					   String strImageName = Utils.g_oService.getCacheDir().getAbsolutePath() + "/" + strImageID;
					   // The picture is recorded from the worker thread.
					   SetPicture(n_strRowIndex, n_strColName, strImageName);
					   
					} else { 

                        Log.i("TRACE", "Image " + cellId + " download failed, removing it from DownloadingArray");
						SetPicture(n_strRowIndex, n_strColName, "NO_DATA");
					}
					
					// Removed before the checks below, so the size test no longer counts this
					// download.
					m_arrDownloadingImageUrls.remove(oCellImageUrl);
					
					
					// The next queued download is started through the Handler, so the new thread
					// is launched from the table's own thread.
					if (m_arrImageUrlsQueue.size() > 0) {

						m_oUrlHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Another download that ended at the same time may have taken the
								// last queued item.
								if (m_arrImageUrlsQueue.isEmpty())
									return;
								CellImageUrl oImageUrl = m_arrImageUrlsQueue.get(0);
								final String strImageUrl = oImageUrl.m_strImageUrl;
								final String strRowIndex = oImageUrl.m_strRowIndex;
								final String strColName = oImageUrl.m_strColName;
								m_arrImageUrlsQueue.remove(0);
								downloadAndStoreImages(strRowIndex, strColName, strImageUrl);
							}							
						});
						
					} else if (m_arrDownloadingImageUrls.size() == 0) {
					   Log.i("TRACE", "All images downloaded, scheduling Notification...");
						
						m_oUrlHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Rows added after this download ended may have started others.
								if (DidLoadAllRemoteData())
									notifyRemoteTableDataLoaded();								
							}
						});
					}
					
				}
			};
			oThread.start();
		}
}
	
	/**
	 * Removal from the in-progress list matches instances by identity, because equals is not
	 * overridden.
	 */
	private class CellImageUrl {
		
		//class to hold properties of cells containing image urls
		
		public String m_strImageUrl = null;
		public String m_strRowIndex = null;
		public String m_strColName = null;
		
		public CellImageUrl(String n_strImageUrl, String n_strRowIndex, String n_strColName) {
			m_strImageUrl = n_strImageUrl;
			m_strRowIndex = n_strRowIndex;
			m_strColName = n_strColName;
		}
	}
	

}
