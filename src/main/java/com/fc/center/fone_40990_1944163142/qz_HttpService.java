/*
 * Keeps a table of named HTTP requests, each set up by id through SetUrl, AddArguments, AddHeader
 * and SetRequestMethod, and then sent by Submit on an AsyncTask. The task runs the request in the
 * background and stores the status code and body on the shared qz_RequestResponse entry. On the UI
 * thread it then raises "OnResponse" (with urlid and response) or "OnFail" (with urlid) through
 * qz_ApplicationLogic.HandleCustomEvents under this service's id. Setup calls must come before
 * Submit. No call that looks up the table may follow ReleaseResources, because the table is then
 * null.
 */
package com.fc.center.fone_40990_1944163142;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class qz_HttpService extends qz_Base
{

	/**
	 * These three states share one int with real HTTP status codes. HTTP codes are 100 or higher,
	 * so they never collide with 1, 2 or 3.
	 */
	static int REQUEST_NOT_SUBMITTED = 1;
	static int REQUEST_IN_PROGRESS = 2;
	static int REQUEST_FAILED = 3;
	private String m_strID = "";
	/**
	 * Holds one entry per url id, and that entry is reused for every later submission of the same
	 * id.
	 */
	public Hashtable<String, qz_RequestResponse> m_oRequestResponses = null;

	public qz_HttpService( String n_strId )
	{
		m_strID = n_strId;
		m_oRequestResponses = new Hashtable<String, qz_RequestResponse>();
	}

	/**
	 * cancel(true) may interrupt a running request. AsyncTask then skips onPostExecute, so a
	 * cancelled request raises no event.
	 */
	@Override
	public void ReleaseResources()
	{
		if ( m_oRequestResponses != null )
		{
			for ( qz_RequestResponse oRequestResponse : m_oRequestResponses.values() )
			{
				if ( oRequestResponse != null )
				{
					if ( oRequestResponse.m_oExecuteHttpRequest != null )
					{
						oRequestResponse.m_oExecuteHttpRequest.cancel( true );
					}
				}
			}
			m_oRequestResponses.clear();
			m_oRequestResponses = null;
		}
	}

	/**
	 * The entry is created here if absent, so setup calls may come in any order.
	 */
	public void SetUrl( String n_strUrlId , String n_strUrl )
	{
		qz_RequestResponse oRequestResponse = GetRequestResponse( n_strUrlId , true );
		oRequestResponse.SetUrl( n_strUrl );

	}

	/**
	 * Arguments are appended, so a key added twice is sent twice.
	 */
	public void AddArguments( String n_strUrlId , String n_strkey , String n_strValue )
	{
		qz_RequestResponse oRequestResponse = GetRequestResponse( n_strUrlId , true );
		oRequestResponse.AddArguments( n_strkey , n_strValue );
	}

	/**
	 * Headers are appended rather than replaced, so a repeated name is sent once per call.
	 */
	public void AddHeader( String n_strUrlId , String n_strkey , String n_strValue )
	{
		qz_RequestResponse oRequestResponse = GetRequestResponse( n_strUrlId , true );
		oRequestResponse.AddHeaders( n_strkey , n_strValue );
	}

	/**
	 * Returns the HTTP status as text, for example "404", or "3" for a failure. It returns
	 * "NO_DATA" for an unknown id, a request not yet submitted, or one still running.
	 */
	public String GetResponseCode( String n_strUrlId )
	{
		qz_RequestResponse oRequestResponse = GetRequestResponse( n_strUrlId , false );
		if ( oRequestResponse != null )
		{
			int iResponseCode = oRequestResponse.GetResponseCode();
			if ( iResponseCode != REQUEST_IN_PROGRESS && iResponseCode != REQUEST_NOT_SUBMITTED )
				return "" + iResponseCode;
		}
		return "NO_DATA";
	}

	/**
	 * Only "post", in any case, selects POST. Any other value, or none, sends GET.
	 */
	public void SetRequestMethod( String n_strUrlID , String n_strType )
	{
		qz_RequestResponse oRequestResponse = GetRequestResponse( n_strUrlID , true );
		oRequestResponse.SetRequestType( n_strType );
	}

	/**
	 * Unlike the setup calls, this never creates an entry, so an id that was never set up is
	 * ignored.
	 */
	public void Submit( String n_strUrlID )
	{
		qz_RequestResponse oRequestResponse = GetRequestResponse( n_strUrlID , false );
		if ( oRequestResponse != null )
		{
			oRequestResponse.Submit();
		}
	}

	qz_RequestResponse GetRequestResponse( String n_strURLID , boolean n_bCreateIfNotExists )
	{
		qz_RequestResponse oRequestResponse = m_oRequestResponses.get( n_strURLID );
		if ( oRequestResponse == null && n_bCreateIfNotExists )
		{
			oRequestResponse = new qz_RequestResponse( n_strURLID );
			m_oRequestResponses.put( n_strURLID , oRequestResponse );
		}
		return oRequestResponse;
	}

	/**
	 * Returns null if reading fails. The text is decoded with the platform's default charset.
	 */
	public String InputStreamToString( InputStream n_oInputStream )
	{
		ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
		String strResult;
		if ( !CopyStream( n_oInputStream , oOutputStream ) ) {
			strResult = null;
		} else {
			strResult = oOutputStream.toString();
			try {
				oOutputStream.close();
			} catch (IOException e) {
				strResult = null;
			}
		}
		return strResult;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, then returns true. Any exception gives
	 * false. Neither stream is closed.
	 */
	public boolean CopyStream( InputStream n_oInputStream, OutputStream n_oOutputStream )
	{
		try {
			byte[] oBytes = new byte[1024];
			while (true) {
				int iCount = n_oInputStream.read(oBytes, 0, 1024);
				if (iCount == -1) {
					return true;
				}
				n_oOutputStream.write(oBytes, 0, iCount);
			}
		} catch (Exception e) {
		}
		return false;
		
	}

	/**
	 * Carries both the request setup and its outcome. The background task writes m_iResponseCode
	 * and m_strResponse directly.
	 */
	class qz_RequestResponse implements Serializable
	{

		private static final long serialVersionUID = 4160089806685507058L;
		private String m_strURLID = null;
		private String m_strURL = null;
		private String m_strRequestType = null;
		private Vector<Header> m_oHttpHeaders = null;
		/**
		 * Starts as REQUEST_NOT_SUBMITTED. It becomes REQUEST_IN_PROGRESS on Submit, then an HTTP
		 * status or REQUEST_FAILED when the task ends.
		 */
		private int m_iResponseCode = REQUEST_NOT_SUBMITTED;
		private ExecuteHttpRequest m_oExecuteHttpRequest = null;
		/**
		 * Created once on first use and shared by every submission of this entry.
		 */
		private DefaultHttpClient m_oDefaultHttpClient = null;
		private String m_strResponse = null;
		private List<NameValuePair> m_arrParams = null;

		public qz_RequestResponse( String n_strURLID )
		{
			m_strURLID = n_strURLID;
		}

		public void SetUrl( String n_strUrl )
		{
			m_strURL = n_strUrl;
		}

		public void AddArguments( String n_strKey , String n_strValue )
		{
			if ( m_arrParams == null )
			{
				m_arrParams = new ArrayList<NameValuePair>();
			}

			m_arrParams.add( new BasicNameValuePair( n_strKey , n_strValue ) );
		}

		public void AddHeaders( final String n_strKey , final String n_strValue )
		{
			// Only name and value are supplied. getElements returns null, so the header is usable
			// only where just the raw value is read.
			Header oHeader = new Header() {

				@Override
				public String getValue() {
					return n_strValue;
				}

				@Override
				public String getName() {
					return n_strKey;
				}

				@Override
				public HeaderElement[] getElements() throws ParseException {
					return null;
				}
			};

			if ( m_oHttpHeaders == null )
			{
				m_oHttpHeaders = new Vector<Header>();
			}

			m_oHttpHeaders.add( oHeader );

		}

		public void SetRequestType( String n_strRequestType )
		{
			m_strRequestType = n_strRequestType;
		}

		public int GetResponseCode()
		{
			return m_iResponseCode;
		}

		/**
		 * A second Submit while a task is running is ignored. A Submit after completion sends the
		 * same setup again. Without a URL, nothing is sent and the state stays as it was.
		 */
		public void Submit()
		{
			if ( m_oExecuteHttpRequest != null )
			{
				if ( m_iResponseCode == REQUEST_IN_PROGRESS )
				{
					return;
				}
			}

			if ( m_strURL != null )
			{
				m_iResponseCode = REQUEST_IN_PROGRESS;
				m_oExecuteHttpRequest = new ExecuteHttpRequest();
				// Passes this entry as params[0] to doInBackground.
				m_oExecuteHttpRequest.execute( this );
			}
		}
		
		public DefaultHttpClient GetDefaultHttpClient()
		{
			if ( m_oDefaultHttpClient == null )
			{
				m_oDefaultHttpClient = new DefaultHttpClient();
			}
			
			return m_oDefaultHttpClient;
				
		}
		
		public String GetRequestType()
		{
			return m_strRequestType;
			
		}

		public String GetURL()
		{
			return m_strURL;
		}

		public List<NameValuePair> GetArguments()
		{
			return m_arrParams;
		}
	}

	/**
	 * doInBackground runs off the UI thread and returns the same entry it was given. onPostExecute
	 * then runs on the UI thread to raise the event.
	 */
	public class ExecuteHttpRequest extends AsyncTask<qz_RequestResponse, Void, qz_RequestResponse>
	{

		@Override
		protected qz_RequestResponse doInBackground( qz_RequestResponse... params )
		{
			qz_RequestResponse oRequestResponse = params[0];
			oRequestResponse.m_iResponseCode = REQUEST_IN_PROGRESS;
			oRequestResponse.m_strResponse = null;
			DefaultHttpClient oHttpClient = oRequestResponse.GetDefaultHttpClient();
			HttpPost oHttpPost = null;
			HttpGet oHttpGet = null;
			String strURL = oRequestResponse.GetURL();

			try
			{
				// POST sends the arguments as a UTF-8 form body instead of in the URL.
				if ( oRequestResponse.m_strRequestType != null && oRequestResponse.m_strRequestType.equalsIgnoreCase( "post" ) )
				{
					oHttpPost = new HttpPost( strURL );
					if ( oRequestResponse.GetArguments() != null )
					{
						oHttpPost.setEntity( new UrlEncodedFormEntity( oRequestResponse.GetArguments() , "UTF-8" ) );
					}
				}
				else
				{
					if ( oRequestResponse.GetArguments() != null )
					{
						// The arguments start the query, or join the URL's own: "a?x=1" with k=v
						// becomes "a?x=1&k=v".
						if ( strURL.endsWith( "?" ) == false )
						{
							strURL += strURL.contains( "?" ) ? "&" : "?";
						}
						// Encodes each pair as key=value joined by "&", for example "a?x=1" plus
						// k=v gives "a?x=1&k=v".
						strURL += URLEncodedUtils.format( oRequestResponse.GetArguments() , "utf-8" );
					}
					oHttpGet = new HttpGet( strURL );
				}
			}
			catch ( Exception ex )
			{
				// A URL the request constructor rejects, such as a null or malformed one, ends
				// here as REQUEST_FAILED before anything is sent.
				oRequestResponse.m_iResponseCode = REQUEST_FAILED;
				return oRequestResponse;
			}

			if ( oRequestResponse.m_oHttpHeaders != null )
			{
				// Exactly one of oHttpGet and oHttpPost is non-null here, so each header goes to
				// the request that was built.
				for ( int iIndex = 0; iIndex < oRequestResponse.m_oHttpHeaders.size(); iIndex++ )
				{
					if ( oHttpGet != null )
						oHttpGet.addHeader( oRequestResponse.m_oHttpHeaders.get( iIndex ) );
					else
						oHttpPost.addHeader( oRequestResponse.m_oHttpHeaders.get( iIndex ) );
				}
			}

			HttpResponse oResponse;
			try
			{
				if ( oHttpGet != null )
				{
					oResponse = oHttpClient.execute( oHttpGet );
				}
				else
				{
					oResponse = oHttpClient.execute( oHttpPost );
				}
			}
			catch ( Exception e1 )
			{
				// Network or protocol errors during execute also mark the request as failed.
				oRequestResponse.m_iResponseCode = REQUEST_FAILED;
				return oRequestResponse;
			}

			StatusLine oStatusLine = oResponse.getStatusLine();
			// Error statuses such as 500 are kept as the code, and their body is still read and
			// reported through OnResponse.
			oRequestResponse.m_iResponseCode = oStatusLine.getStatusCode();

			try
			{
				HttpEntity oResponseEntity = oResponse.getEntity();
				// A response with no body (204, 304) has no entity: its response is "".
				oRequestResponse.m_strResponse = oResponseEntity == null ? "" : InputStreamToString( oResponseEntity.getContent() );
				// A null result means the body copy failed. That overrides the HTTP status already
				// stored.
				if ( oRequestResponse.m_strResponse == null )
				{
					oRequestResponse.m_iResponseCode = REQUEST_FAILED;
				}
			}
			catch ( IllegalStateException e )
			{
				oRequestResponse.m_iResponseCode = REQUEST_FAILED;
			}
			catch ( IOException e )
			{
				oRequestResponse.m_iResponseCode = REQUEST_FAILED;
			}

			return oRequestResponse;
		}

		@Override
		protected void onPostExecute( qz_RequestResponse n_oRequestResponse )
		{
			if ( n_oRequestResponse != null )
			{
				// A result that still reads REQUEST_IN_PROGRESS never reached a final state, so it
				// is reported as a failure too.
				if ( n_oRequestResponse.m_iResponseCode == REQUEST_FAILED ||  n_oRequestResponse.m_iResponseCode == REQUEST_IN_PROGRESS )
				{
					qz_Argument oArgs = new qz_Argument();
					oArgs.SetData( "urlid" , n_oRequestResponse.m_strURLID );
					qz_ApplicationLogic.HandleCustomEvents( m_strID , "OnFail" , oArgs );
				}
				else
				{
					qz_Argument oArgs = new qz_Argument();
					oArgs.SetData( "urlid" , n_oRequestResponse.m_strURLID );
					if ( n_oRequestResponse.m_strResponse == null )
					{
						qz_ApplicationLogic.HandleCustomEvents( m_strID , "OnFail" , oArgs );
					}
					else
					{
						oArgs.SetData( "response" , n_oRequestResponse.m_strResponse );
						qz_ApplicationLogic.HandleCustomEvents( m_strID , "OnResponse" , oArgs );
					}
				}
				// Clearing the task lets the next Submit on this id start a new request.
				n_oRequestResponse.m_oExecuteHttpRequest = null;
			}
		}
	}
}
