/*
 * Loads a JSON object of named properties from the app's assets when constructed, then answers
 * lookups of each property's "type" and "value" fields, returning "NO_DATA" for anything missing
 * or unreadable. Refresh replaces that object with JSON fetched over HTTP on an AsyncTask.
 * doInBackground buffers the response body, and onPostExecute parses it on the UI thread, clears
 * the task reference so another refresh can start, and fires an "OnRefresh" custom event carrying
 * this object's ID. Values typed String or URL are URL-decoded as UTF-8 when read.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class qz_Properties  extends qz_Base
{
	private static final String PROPERTIES_DATA_FILE = "properties.json";
	/**
	 * Static, so it is shared by every instance and overwritten by each constructor with the
	 * context held in Utils.
	 */
	private static Context m_oContext = null;
	/**
	 * Stays null until a parse succeeds; lookups catch the resulting NullPointerException and
	 * return "NO_DATA".
	 */
	private JSONObject m_oProperties = null;
	
	/**
	 * Non-null while a refresh is in flight; Refresh uses it to refuse overlapping requests.
	 */
	private AsyncHttpConnection oAsyncHttpConnection = null;
	/**
	 * Sent back as the source ID of the OnRefresh event.
	 */
	private String m_strID = "";
	
	public qz_Properties(String n_strID)
	{
		m_strID = n_strID;
		// Must be assigned before Init, which opens the asset through this context.
		m_oContext = Utils.g_oBaseContext;
		Init();
	}
	
	@Override
	public void Init() {
		
		//--- Initialize Properties localDB with Resources\Assets\properties.json file
		StringBuilder oStringBuilder = new StringBuilder(); 
		try
		{
			// readLine drops line terminators, so the lines are joined with no separator; if the
			// asset cannot be opened or read, the previous properties stay in place.
			BufferedReader oBufferedReader = new BufferedReader(new InputStreamReader(m_oContext.getAssets().open(PROPERTIES_DATA_FILE)));
			String strLine = null;
			while ((strLine = oBufferedReader.readLine()) != null)
			{
				oStringBuilder.append(strLine);
			}
			
			StringToJson(oStringBuilder.toString());
		} 
		catch (IOException oEx){}		
	}
	
	/**
	 * A parse failure keeps the previous object; for example, a failed refresh yields an empty
	 * string, which throws JSONException and leaves the old properties unchanged.
	 */
	private void StringToJson(String n_strData)
	{
		try
		{
			m_oProperties = new JSONObject(n_strData);		
		} 
		catch (JSONException e) {e.printStackTrace();}		
	}

	@Override
	public void ReleaseResources() 
	{
		// After this, every lookup returns "NO_DATA" until Init or a refresh parses new data.
		m_oProperties = null;
	}
	
	public String GetType(String n_strPropertyName)
	{
		return getValue(n_strPropertyName, "type");
	}
	
	public String GetValue(String n_strPropertyName)
	{
		return getValue(n_strPropertyName, "value");
	}
	
	/**
	 * Reads field n_strFieldName of the property's JSON object; a missing property, a missing
	 * field or no loaded data leaves "NO_DATA". For example,
	 * {"title":{"type":"String","value":"a%20b"}} gives "a b" for title's value.
	 */
	public String getValue(String n_strPropertyName, String n_strFieldName)
	{
		String strValue = "NO_DATA";
		try
		{
			JSONObject oProperty = m_oProperties.getJSONObject(n_strPropertyName);
			strValue = oProperty.getString(n_strFieldName);
		}
		catch (JSONException e) {} 
		catch (IndexOutOfBoundsException e) {}
		catch (NullPointerException e) {}
		
		if (n_strFieldName.equalsIgnoreCase("value"))
		{
			// The nested call asks for "type", so it does not recurse again.
			String strFieldType = getValue(n_strPropertyName, "type");
			if (!strFieldType.equalsIgnoreCase("NO_DATA"))
			{
				if ((strFieldType.equalsIgnoreCase("String")) || (strFieldType.equalsIgnoreCase("URL")))
				{
					try 
					{
						// Only String and URL values are decoded, so "+" becomes a space and %XX
						// escapes become characters.
						strValue = URLDecoder.decode(strValue,"utf-8");
					} 
					catch (UnsupportedEncodingException e) 
					{
						strValue = "NO_DATA";
					}					
					
				}
			}
		}
		
		// Any value equal to "null", ignoring case, is reported as "NO_DATA".
		if (strValue == null || strValue.equalsIgnoreCase("null"))
		{
			strValue = "NO_DATA";
		}
		
		return strValue;
	}
	
	/**
	 * A call while a request is pending does nothing; the pending request still fires OnRefresh
	 * when it ends.
	 */
	public void Refresh()
	{
		if (oAsyncHttpConnection == null)
		{
			oAsyncHttpConnection = new AsyncHttpConnection();
			oAsyncHttpConnection.execute("");
		}
	}
	
	
 
    
    /**
     * Reports online when no service is registered; it is false only when there is no active
     * network or the active one is unavailable or not connected.
     */
    public boolean isOnline() 
    {
 	   	boolean bOnline = true;
 	   	if (Utils.g_oService != null) {
 	   		ConnectivityManager cm = (ConnectivityManager) Utils.g_oService.getSystemService(Context.CONNECTIVITY_SERVICE);
 	   		NetworkInfo netInfo = cm.getActiveNetworkInfo();
 	   		if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
 	   		    bOnline = false;
 	   		}
 	   	}
 	   	return bOnline;
 	}
    
    /**
     * A null stream gives "", line terminators are dropped, and a read error returns whatever was
     * read before it.
     */
    public String inputStreamToString(InputStream n_oInputStream)
    {
    	if (n_oInputStream == null)
    	{
    		return "";
    	}
    	
  	    StringBuilder oStringBuilder = new StringBuilder();

  	    BufferedReader oBufferedReader = new BufferedReader(new InputStreamReader(n_oInputStream));
  	    String strLine = null;
  	    
  	    try 
  	    {
  	        while ((strLine = oBufferedReader.readLine()) != null) 
  	        {
  	        	oStringBuilder.append(strLine);
  	        }
  	    } 
  	    catch (IOException e) 
  	    {
  	        e.printStackTrace();
  	    }
    
    	return oStringBuilder.toString();
    }
	
	/**
	 * doInBackground runs off the UI thread; its stream is handed to onPostExecute on the UI
	 * thread.
	 */
	private class AsyncHttpConnection extends AsyncTask<Object, Void, InputStream> 
	{
		String 			m_strErrorMessage = null;
		String 			m_strURL = null;
		private InputStream 	m_oInputStream = null;	    
	    
	    public AsyncHttpConnection()
	    {
	    	super();
    	}
	
	    /**
	     * Returns the response body, read in full here, as a stream, or null on timeout or
	     * connection failure. A non-200 status still returns the body, and only 503 sets a
	     * specific message.
	     */
	    protected InputStream doInBackground(Object... params) 
	    {
	    	InputStream oInputStream = null;
    	    // Server address, source and pid all come from Utils for the current service.
    	    m_strURL = "http://"+Utils.GetServerIP(Utils.g_oService)+"/action/qzproject/"+Utils.GetFoneSource(Utils.g_oService)+"/20111015/getpsp?pid="+Utils.GetFonePid(Utils.g_oService);	    	    	
	    	HttpResponse oHttpResponse 	= null;
	    	int 	iStatusCode 	= 0;
	    	HttpGet oHttp = new HttpGet(m_strURL);	    	
	    	oHttp.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,* /*;q=0.8");
	    	oHttp.setHeader("Cookie","fclang=www;");
	    	HttpParams oHttpParams = new BasicHttpParams();
	    	// 15 seconds to connect, and separately 15 seconds for each socket read.
	    	HttpConnectionParams.setConnectionTimeout(oHttpParams, 15*1000); //--- Timeout Limit

	    	HttpConnectionParams.setSoTimeout(oHttpParams, 15*1000); //--- Socket Read Timeout	    	
    	    DefaultHttpClient oDefaultHttpClient = new DefaultHttpClient(oHttpParams);
	    	
			try 
			{
				oHttpResponse 	= oDefaultHttpClient.execute(oHttp);
	          } 
			catch(SocketTimeoutException e)
	          {
				m_strErrorMessage = "Check connection settings";
				return oInputStream;	          
			  }
			catch(ConnectTimeoutException e)
	           {		        
				m_strErrorMessage = "Check connection settings";
				return oInputStream;
				}
	        catch (Exception e) 
				{
	        	  // Other failures record a message and fall through with a null response, so no
	        	  // entity is read and null is returned.
	        	  if(!isOnline()) 
	        	  {
		        	  m_strErrorMessage = "NEtwork Unavailable";
	        	  } 
	        	  else 
	        	  {
	        		  m_strErrorMessage = "Can not connect to server";
	        	  }
			}
			
	    	HttpEntity 		oHttpEntity 	= null;
	    	StatusLine 		oStatusLine		= null;
			if (oHttpResponse != null)
			{ 
		    	oHttpEntity 	= oHttpResponse.getEntity();    	
		    	oStatusLine 	= oHttpResponse.getStatusLine();
		    } 
	    	iStatusCode 	= (oStatusLine != null) ? oStatusLine.getStatusCode() : 0 ;

			if (oHttpEntity != null)
			{
				try 
				{
					// BufferedHttpEntity reads the whole body into memory, so the stream stays
					// readable after the connection manager is shut down below.
					m_oInputStream 	= new BufferedHttpEntity(oHttpEntity).getContent();
				} 
				catch (IllegalStateException e) 
				{
					m_strErrorMessage = "Can not connect to server";
					return oInputStream;
				} 
				catch (IOException e) 
				{
					m_strErrorMessage = "Can not connect to server";
					return oInputStream;
				}
			}
			
			// Non-200 bodies are still returned and parsed.
			if (iStatusCode!= 200)
			{
				if(iStatusCode== 503){
					m_strErrorMessage = "Server Unavialble";
				}
			}	    	
			oInputStream = m_oInputStream;
			oDefaultHttpClient.getConnectionManager().shutdown();
	    	
	    	return oInputStream;
	    }	    
	    
	    protected void onPostExecute(InputStream n_oInputStream)
	    {
	    	try 
	    	{
				// Exceptions are caught so that clearing the task reference and sending the event
				// always happen.
				StringToJson(inputStreamToString(n_oInputStream));
			} 
	    	catch (Exception e) 
	    	{
				e.printStackTrace();
			}
	    	// Cleared before the event, so an OnRefresh handler can call Refresh again.
	    	oAsyncHttpConnection = null;
	    	//--- Send Command Result
			qz_ApplicationLogic.HandleCustomEvents(m_strID,"OnRefresh",null);	    	
	    }		
	}
}
