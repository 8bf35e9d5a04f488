/*
 * Caches audio fetched from a URL as a file in the service's cache directory, named by the
 * URL-encoded URL, and reports the outcome as custom events tagged with the data ID. SetFromURL
 * either reuses an existing cached file, bumping a use counter kept in default SharedPreferences
 * as a serialized AudioDataStructure, or starts a background thread that downloads and stores the
 * file. The thread posts its result back through a Handler made in the constructor, so m_oThread
 * is cleared and the events fire on the constructing thread. While a download runs, only the
 * latest requested URL is kept, and it is loaded once that download ends. Get returns the cached
 * path.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * qz_AudioData audio component.
 * This class manages only Local Audio File (Remote audio file download).
 *
 */
public class qz_AudioData extends qz_Base
{
	//***************************************************************
	//--------------- AudioStructure----------------------------
	//***************************************************************
	
	static class AudioDataStructure implements Serializable{
	    
		private static final long serialVersionUID = 1L;
		
		
		private String url="";
		private String FileName="";
		/**
		 * Number of times this URL was served, from a fresh download or from the cache; it is
		 * stored with the object in preferences.
		 */
		private int iCounter=0;
		
		public AudioDataStructure()
		{}
		
		public void SetUrl(String n_strUrl)
		{
			url = n_strUrl;
		}
		
		public void SetFilename(String n_strFileName)
		{
			FileName = n_strFileName;
		}
		
		public void IncreaseCounter()
		{
			iCounter++;
		}
		
		public String GetUrl()
		{
			return url;
		}
		public String GetFilename()
		{
			return FileName;
		}
		
		public int GetCounter()
		{
			return iCounter;
		}
	}

	//***************************************************************
	//--------------- qz_AudioData Functions----------------
	//***************************************************************
	
	/**
	 * Data ID of audio data
	 */
	private String m_strAudioDataID = null;
	
	/**
	 * local Path of downloaded file
	 */
	private String m_strCachedFilePath = null;
	
	
	/**
	 * File Name of Downloaded File
	 */
	private String m_strFileName = "";
	
	/**
	 * For Background thread use
	 */
	private String m_strDownloadedFileName = null;
		
	/**
	 * For Internal handler
	 */
	private Handler m_oHandler = null;
	
	/**
	 * For Background tread use
	 */
	private Thread m_oThread=null;
	
	/**
	 * In cas multiple Url are fired for same object
	 */
	private String m_strAudioURLInQueue = null;
	
	/**
	 * For Storing in Preferences use
	 */
	private AudioDataStructure m_oAudioDs = null;
	
	
	
	/**
	 * Functional Constructor 
	 */
	public qz_AudioData( String n_strAudioDataID )
	{
		super();
		// This ID tags every OnAudioDataLoaded and OnAudioDataLoadFailed event this object sends.
		m_strAudioDataID = n_strAudioDataID;
		// The Handler binds to the looper of the constructing thread, so construction needs a
		// thread with a Looper; the download thread posts here so state changes and events run on
		// that thread.
		m_oHandler = new Handler();
	}

	
	
	/**
	 * In case of Perssistent
	 */
	@Override
	public void Init()
	{
		// A missing "audio" property gives an empty string from GetProperty, not null.
		m_strCachedFilePath = GetProperty("audio");
	}
	
	/**
	 * In case of Local Audio updated on UI and need to get updated property
	 */
	public void Set( qz_AudioData n_oAudioData )
	{
		// Only the other object's path is copied, not its queue, thread or preference state.
		m_strCachedFilePath = n_oAudioData.Get();
	}
	
	/**
	 * Set audio data
	 */
	public void Set( String n_strFileName )
	{
		m_strCachedFilePath = n_strFileName;
	}
	
	/**
	 * Set the audio data from file
	 */
	public void SetAudioDataFromFile( String n_strFileName)
	{
		m_strCachedFilePath = n_strFileName;
		// Unlike Set, this fires OnAudioDataLoaded at once, without checking that the file exists.
		qz_ApplicationLogic.HandleCustomEvents(m_strAudioDataID, "OnAudioDataLoaded", null);
	}
	
	/**
	 * Set audio data from url
	 */
	public void SetAudioDataFromUrl( String n_strAudioURL )
	{
		SetFromURL(n_strAudioURL);
	}	
	
	
	public void SetFromURL(String n_strAudioURL)
	 {
		
			// A download is running: only this URL is remembered, and a later call overwrites it,
			// so for requests A, B and C made during one download only C is loaded afterwards.
			if(m_oThread != null)
			{
				m_strAudioURLInQueue = n_strAudioURL;
				return;
			}
		
			 try
			 {
				 m_strFileName = URLEncoder.encode(n_strAudioURL, "UTF-8");
			 } 
			 catch (UnsupportedEncodingException e1)
			 {
				e1.printStackTrace();
			 }
			 
			 
			//check does Audio already exist in Cache	 
		   	m_strCachedFilePath = Utils.g_oService.getCacheDir().getAbsolutePath() + "/" + m_strFileName;
			File file = new File(m_strCachedFilePath);
			
			//Audio already cached
			if(file.exists())
			{
				// The counter is bumped only when a stored record comes back non-null; the record
				// is written back either way.
				m_oAudioDs = GetFromPreferences(m_strFileName);
				
				if(m_oAudioDs!=null)
					m_oAudioDs.IncreaseCounter();
				
				SaveToPreferences(m_strFileName);	
				// On a cache hit the loaded event fires synchronously, inside the caller's call.
				qz_ApplicationLogic.HandleCustomEvents(m_strAudioDataID, "OnAudioDataLoaded", null);
			}
			//Got to Download
			else
			{
				// A fresh record starts at counter 0; the download thread sets its file name and
				// bumps it to 1.
				m_oAudioDs = new AudioDataStructure();
				m_oAudioDs.SetUrl(n_strAudioURL);
				GoForDownload(n_strAudioURL);
			}			
	 }
	
	private void GoForDownload(final String n_strUrl)
	 {
		 m_oThread = new Thread()
		 {
				@Override
				public void run()
				{	
					StringBuilder oStringBuilder = new StringBuilder();
					boolean bRetVal = DownloadAndStoreAudio( n_strUrl, oStringBuilder );
					// The builder holds the name from the response headers, or stays empty when
					// none was found or the request failed before reading headers.
					m_strDownloadedFileName = oStringBuilder.toString();
					m_oAudioDs.SetFilename(m_strDownloadedFileName);
					m_oAudioDs.IncreaseCounter();
					// The record is saved whether or not the download succeeded.
					SaveToPreferences(m_strFileName);	
					
					// Check is there any audio waiting in Queue for Download? 
					if(m_strAudioURLInQueue != null)
					{
						m_oHandler.post(	new Runnable()
											{
												@Override
												public void run()
												{
													// Cleared on the handler's thread first, so the
													// SetFromURL call below starts a new download
													// instead of queuing again.
													m_oThread = null;
													String strAudioURL = m_strAudioURLInQueue;
													m_strAudioURLInQueue = null;
													SetFromURL(strAudioURL);
												}
											}
						);
					}
					else
					{
						if(bRetVal)
						{
							
							m_oHandler.post(	new Runnable()
												{
													@Override
													public void run()
													{
														m_oThread = null;
														// Rebuilt from m_strFileName, giving the same path
														// SetFromURL computed before the download.
														m_strCachedFilePath = Utils.g_oService.getCacheDir().getAbsolutePath() + "/" + m_strFileName;
														qz_ApplicationLogic.HandleCustomEvents(m_strAudioDataID, "OnAudioDataLoaded", null);
														// Picks up a URL queued after the download thread
														// had already checked the queue.
														LoadAudioURLInQueue();
													}
												}
							);
						}
						else
						{
							
							m_oHandler.post(	new Runnable()
												{
													@Override
													public void run()
													{
														m_oThread = null;
														// On failure m_strCachedFilePath still holds the
														// path SetFromURL computed.
														qz_ApplicationLogic.HandleCustomEvents(m_strAudioDataID, "OnAudioDataLoadFailed", null);
														LoadAudioURLInQueue();
													}
												}
							);
						}
					}
				}
		};
	
		m_oThread.start();
	 }
	
	/**
	 * Loads a URL asked for after the download's thread checked the queue.
	 */
	private void LoadAudioURLInQueue()
	{
		String strAudioURL = m_strAudioURLInQueue;
		m_strAudioURLInQueue = null;
		if(strAudioURL != null)
			SetFromURL(strAudioURL);
	}
	
	/**
	 * Get audio data
	 */
	public String Get()
	{
		return m_strCachedFilePath;
	}
	
	private void SaveToPreferences(String n_strKey)
	{
		// Default preferences of the service; the key is the encoded URL, so each URL has one
		// record.
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(Utils.g_oService);
		SharedPreferences.Editor edit=preferences.edit();
		
		String strObject=Utils.SerializeObject(m_oAudioDs);
		edit.putString(n_strKey,strObject);
		// commit writes synchronously, and this runs both on the caller's thread and on the
		// download thread.
		edit.commit();
	}
	
	
	private AudioDataStructure GetFromPreferences(String n_strKey)
	{
		SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(Utils.g_oService);
		String strSerializedObject = settings.getString(n_strKey,"");
		return (AudioDataStructure)Utils.DeserializeObject(strSerializedObject);
	}
	
	private boolean DownloadAndStoreAudio( String n_strURL, StringBuilder n_oBuilder )
	{
		File oCacheDir = Utils.g_oService.getBaseContext().getCacheDir();
		// Same encoded name as in SetFromURL, so this is the file its exists check looks for next
		// time.
		File oCacheFile = new File( oCacheDir, m_strFileName );
		InputStream oInputStream = null;

		HttpResponse oHttpResponse = Utils.OpenHttpConnection(n_strURL);
		
		try
		{
			// Any exception here, such as from a missing response or entity, counts as failure
			// before any file is created.
			oInputStream = oHttpResponse.getEntity().getContent();
		}
		catch (Exception e)
		{
			return false;
		}
		
		Header [] oResponseHeaders = oHttpResponse.getAllHeaders();

		try
		{
			if (oInputStream != null)
			{
				// Appended only when non-null, leaving the builder empty otherwise.
				String strFilename = Utils.GetFilenameFromContentDispositionHeader( oResponseHeaders, n_strURL );
				
				if(strFilename != null)
					n_oBuilder.append( strFilename );
				
				FileOutputStream oOutputStream = new FileOutputStream(oCacheFile);
				// Copies the body in 1024-byte chunks until read returns -1.
				byte[] bytes = new byte[1024];
				int iRead;

				while ((iRead = oInputStream.read(bytes)) != -1)
				{
					oOutputStream.write(bytes, 0, iRead);
				}

				oInputStream.close();
				oOutputStream.flush();
				oOutputStream.close();
				oInputStream.close();

			}
			else
				return false;
		}
		catch (IOException e)
		{
			// A download cut short leaves no file to be taken for the cached audio.
			oCacheFile.delete();
			return false;
		}

		return true;
	}

}
