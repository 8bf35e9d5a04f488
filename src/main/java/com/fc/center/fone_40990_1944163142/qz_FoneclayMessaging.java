/*
 * Registers the app for Google Cloud Messaging pushes and turns the local broadcasts that carry
 * payloads, registration ids, unregistration and errors into custom events raised under m_strID.
 * Register installs the broadcast receiver first and checks the device and manifest. It then
 * either asks GCM for an id or, when one is already cached, treats registration as done at once. A
 * successful registration sends the device id, pid, registration id and source to the server in a
 * signed background GET, then raises WhenRegistered. Incoming payloads are XML and raise
 * WhenMessageReceived only when their project_id matches the app's pid. An unregistered broadcast
 * removes the receiver, so Register must run again before events flow.
 */
package com.fc.center.fone_40990_1944163142;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class qz_FoneclayMessaging extends qz_Base 
{

	/**
	 * Action strings matched in PushMessagingReceiver.onReceive; the data and reg actions read
	 * their extras under the two keys that follow.
	 */
	public static final String USER_C2DM_DATA = "user_c2dm_data";
	public static final String USER_C2DM_REG = "user_c2dm_register";
	public static final String USER_C2DM_UNREGISTERED = "user_c2dm_unregistered";
	public static final String USER_C2DM_ERROR = "user_c2dm_error";

	public static final String	EXTRA_C2DM_PUSH_DATA = "c2dm_push_data";
	public static final String	EXTRA_C2DM_REG_ID = "c2dm_reg_id";

	private final String PUSHCONFIGFILE			= "foneclay.ini";

	/**
	 * GCM sender key, read once in the constructor and passed to GCMRegistrar.register.
	 */
	private String m_strGCMKey					= "";

	private String m_strDeviceID				= null;
	/**
	 * Set either from GCMRegistrar's cache in Register or from the reg broadcast extra; it is sent
	 * to the server and passed as ID with WhenRegistered.
	 */
	private String m_strC2DMRegID				= null;

	/**
	 * Component id under which every custom event from this class is raised.
	 */
	private String m_strID						= "";

	private PushMessagingReceiver	m_oPushMessagingReceiver	= null;

	/**
	 * Argument keys: Type and value go with WhenMessageReceived, ID goes with WhenRegistered.
	 */
	private static final String MESSAGE_TYPE = "Type";
	private static final String MESSAGE = "value";
	private static final String ID = "ID"; 

	public qz_FoneclayMessaging(String n_strID) {
		m_strID = n_strID;

		m_strGCMKey = Utils.GetGCMKey(Utils.g_oBaseContext);
	}

	public String GetPushMessageDeviceID() {
		// Re-read from Utils on each call rather than cached, and stored in m_strDeviceID as a
		// side effect.
		m_strDeviceID = Utils.GetDeviceID(Utils.g_oBaseContext);

		return m_strDeviceID;
	}

	public void Register() {

		// Done before any GCM call, so the receiver is in place for whatever broadcasts arrive
		// during or after registration.
		RegisterC2DMReceiver();

		//
		//	check if the device has the proper dependencies.
		//
		GCMRegistrar.checkDevice(Utils.g_oBaseContext);
		// check if the application has the right permissions.
		GCMRegistrar.checkManifest(Utils.g_oBaseContext);

		m_strC2DMRegID = GCMRegistrar.getRegistrationId(Utils.g_oBaseContext);
		// Null or empty means no cached id, so registration is requested and the result arrives
		// later as USER_C2DM_REG; with a cached id, every Register call re-sends it to the server
		// and raises WhenRegistered again.
		if (m_strC2DMRegID == null || "".equals(m_strC2DMRegID)) {
			// Automatically registers application on startup.
			GCMRegistrar.register(Utils.g_oBaseContext, m_strGCMKey);
		} else {
			// Device is already registered on GCM.
			handleRegistrationSuccess();
		}
	}

	public void UnRegister() {

		// Only GCM is asked here; the receiver stays registered until the USER_C2DM_UNREGISTERED
		// broadcast is handled.
		GCMRegistrar.unregister(Utils.g_oBaseContext);
	}


	private void RegisterC2DMReceiver()
	{
		//Register C2DM Receiver
		IntentFilter oFilter = new IntentFilter(USER_C2DM_DATA);
		oFilter.addAction(USER_C2DM_REG);
		oFilter.addAction(USER_C2DM_UNREGISTERED);
		oFilter.addAction(USER_C2DM_ERROR);

		m_oPushMessagingReceiver = new PushMessagingReceiver();
		// Only senders holding the application's GCM permission (checked by GCMRegistrar.checkManifest) may deliver.
		String strPermission = Utils.g_oBaseContext.getPackageName() + ".permission.C2D_MESSAGE";
		Utils.g_oBaseContext.registerReceiver(m_oPushMessagingReceiver, oFilter, strPermission, null);
	}

	/**
	 * Runs once the unregistered reply has been handled; the field is then cleared, so the
	 * receiver is unregistered once.
	 */
	private void UnRegisterC2DMReceiver()
	{
		if(m_oPushMessagingReceiver != null)
		{
			Utils.g_oBaseContext.unregisterReceiver(m_oPushMessagingReceiver);
			m_oPushMessagingReceiver = null;
		}
	}

	/**
	 * Returns the text of the first element named n_strTagName, or null when parsing fails, the
	 * payload is missing or the tag is missing or empty.
	 */
	private String getTagValue(String n_strPushMessage, String n_strTagName) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Reject DTDs so that push payloads cannot pull in external entities.
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder db;

		String strReturn = null;

		try {
			db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(n_strPushMessage));

			Document doc = db.parse(is);
			// Normalizing merges adjacent text nodes, so getFirstChild below returns a tag's whole
			// text rather than a fragment.
			doc.getDocumentElement().normalize();
			Node oNode = doc.getDocumentElement();
			// Only direct children of the root are touched; text inside the wanted tags is left
			// intact for getNodeValue.
			removeWhiteSpaceNodes(oNode);

			// item(0) is null when the tag is absent, and getFirstChild is null when the element
			// is empty; both end in the NullPointerException caught below, leaving null.
			Node oNodeTag = doc.getElementsByTagName(n_strTagName).item(0).getFirstChild();
			strReturn = oNodeTag.getNodeValue();

		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (NullPointerException e) {
		}

		return strReturn;
	}

	// remove lines/nodes with only white spaces
	private void removeWhiteSpaceNodes(Node n_oNodeParent) {
		// Remove unwanted whitespaces
		try {
			if (n_oNodeParent.getChildNodes() != null) {
				int intChilds = n_oNodeParent.getChildNodes().getLength();

				for (int i = 0; i < intChilds; i++) {
					// A child is removed because it is a text node, whatever its content, not only
					// when it is blank.
					if (n_oNodeParent.getChildNodes().item(i) != null && n_oNodeParent.getChildNodes().item(i).getNodeType() == Node.TEXT_NODE) {
						n_oNodeParent.removeChild(n_oNodeParent.getChildNodes().item(i));
					}
				}
			}
		} catch (NullPointerException en) {

		}
	}

	/**
	 * The payload is parsed twice, once per tag, and is dispatched only when project_id matches
	 * the app's pid ignoring case; a missing project_id drops the message silently, a missing
	 * messagetype gives the type "".
	 */
	private void handlePushMessage(String n_strPushMessage) {
		String strProjectID		=	getTagValue(n_strPushMessage, "project_id");
		String strMessageType = getTagValue(n_strPushMessage, "messagetype");

		String strPID = Utils.GetFonePid(Utils.g_oBaseContext);


		if(strProjectID != null && strProjectID.equalsIgnoreCase(strPID)) {

			qz_Argument oArgs = new qz_Argument();
			// The raw XML payload is passed as value, so handlers receive every tag, not only the
			// two read here.
			oArgs.SetData(MESSAGE, n_strPushMessage);
			oArgs.SetData(MESSAGE_TYPE, strMessageType != null ? strMessageType : "");
			qz_ApplicationLogic.HandleCustomEvents(m_strID, "WhenMessageReceived", oArgs);
		}
	}

	public String Wakeup()
	{
		return "wakeup";
	}

	public String ConfigUpdate()
	{
		return "config";
	}

	private void handleRegistrationFailure() {

	}

	private void handleRegistrationSuccess() {
		try {
			// This only builds the request and starts the task, so network failures happen inside
			// the task and never reach these catch blocks; WhenRegistered is raised whether or not
			// building the request threw.
			SendInfoToServer();
		} catch (ClientProtocolException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		qz_Argument oArgs = new qz_Argument();
		oArgs.SetData(ID, m_strC2DMRegID);
		qz_ApplicationLogic.HandleCustomEvents(m_strID, "WhenRegistered", oArgs);
	}

	private void handleUnRegisteredMessage() {
		qz_ApplicationLogic.HandleCustomEvents(m_strID, "WhenUnRegistered", null);
	}

	private void SendInfoToServer() throws ClientProtocolException, IOException {

		String strPid		=	Utils.GetFonePid(Utils.g_oBaseContext);
		String strSource	=	Utils.GetFoneSource(Utils.g_oBaseContext);

		String strKey		=	strPid+strSource;
		String strDeviceID	=	GetPushMessageDeviceID();

		ArrayList<String> oArrKeys = new ArrayList<String>();
		oArrKeys.add(URLEncoder.encode("deviceID", "utf-8"));
		oArrKeys.add(URLEncoder.encode("pid", "utf-8"));
		oArrKeys.add(URLEncoder.encode("registrationID", "utf-8"));
		oArrKeys.add(URLEncoder.encode("source", "utf-8"));

		// The four key names are already in alphabetical order, which is why the values below,
		// added in a fixed order, still line up index by index after the sort; a new key's value
		// must go at its sorted position.
		Collections.sort(oArrKeys);

		ArrayList<String> oArrValues = new ArrayList<String>();
		oArrValues.add(URLEncoder.encode(strDeviceID, "utf-8"));
		oArrValues.add(URLEncoder.encode(strPid, "utf-8"));
		oArrValues.add(URLEncoder.encode(m_strC2DMRegID, "utf-8"));
		oArrValues.add(URLEncoder.encode(strSource, "utf-8"));

		// For example deviceID=abc&pid=7&registrationID=r1&source=s; this exact string is both
		// HMAC-SHA1 signed with pid+source as key and appended to the URL, so the two must stay
		// identical.
		String strArg = "";
		for(int iIndex=0;iIndex<oArrValues.size();iIndex++)
		{
			if(iIndex == 0)
			{
				strArg += oArrKeys.get(iIndex) + "=" + oArrValues.get(iIndex);	
			}
			else
			{
				strArg += "&" + oArrKeys.get(iIndex) + "=" + oArrValues.get(iIndex);
			}



		}

		// The URL ends with ?, so the query string appended below follows directly.
		String strUrlStoreFoneInfo = "http://"+Utils.GetServerIP(Utils.g_oBaseContext)+"/action/qzproject/common/20111015/storephoneinfo?";


		String strSignature			=	Utils.getHmacSHA1Signature(strKey, strArg);

		// The task sends this value in X-Foneclay-Auth, padded with a space on each side.
		String strHeaderValue = "FoneclayV1 "+strSignature;
		strUrlStoreFoneInfo +=  strArg; 

		// doInBackground reads its arguments by position: URL first, header value second.
		new AsyncHttpConnection().execute(strUrlStoreFoneInfo,strHeaderValue);

	} 

	/**
	 * Returns true when Utils.g_oService is null, so offline can only be detected once a service
	 * is set; otherwise a network must be active, available and connected.
	 */
	public boolean isOnline() {
		boolean isOnline = true;
		if(Utils.g_oService!=null) {

			ConnectivityManager oConnectivityManager =
					(ConnectivityManager) Utils.g_oService.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = oConnectivityManager.getActiveNetworkInfo();

			if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
				isOnline = true;
			} else {
				isOnline = false;	
			}
		}

		return isOnline;
	} 

	private class PushMessagingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context n_oContext, Intent n_oIntent) 
		{
			String strAction	=	n_oIntent.getAction();

			Bundle oBundle		=	n_oIntent.getExtras();

			// Data and reg actions need the extras bundle and do nothing without it; unregistered
			// and error use no extras.
			if(strAction.compareTo(USER_C2DM_DATA) == 0) 
			{
				if(oBundle != null) {
					String strPushMessage	=	oBundle.getString(EXTRA_C2DM_PUSH_DATA);

					handlePushMessage(strPushMessage);
				}
			} else if(strAction.compareTo(USER_C2DM_REG) == 0) {

				if(oBundle != null) {
					m_strC2DMRegID	=	oBundle.getString(EXTRA_C2DM_REG_ID);

					// send messages to the server.
					handleRegistrationSuccess();
				}
			} else if(strAction.compareTo(USER_C2DM_UNREGISTERED) == 0) {
				// The event is raised before the receiver is removed; after that no further
				// broadcasts reach this object.
				handleUnRegisteredMessage();
				UnRegisterC2DMReceiver();
			} else if(strAction.compareTo(USER_C2DM_ERROR) == 0) {
				qz_ApplicationLogic.HandleCustomEvents(m_strID, "OnError", null);
			}
		}
	}

	/**
	 * Runs the signed GET off the main thread; the response body is never read, and only the
	 * outcome message is kept in m_strErrorMessage.
	 */
	private class AsyncHttpConnection extends AsyncTask<Object, Void, Integer> {

		String m_strErrorMessage			=	null;

		String m_strURL						=	null;
		String m_strHeader					=	null;

		@Override
		protected Integer doInBackground(Object... n_arrArguments) {

			if(n_arrArguments.length>0) {
				m_strURL		=	(String) n_arrArguments[0];
			}

			if(n_arrArguments.length>1) {
				m_strHeader		=	(String) n_arrArguments[1];
			}

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient oDefaultHttpClient	= new DefaultHttpClient(httpParameters);

			HttpResponse response = null;
			// Stays 0 when no response arrived, which falls to the default case below.
			int iStatusCode	= 0;

			HttpGet oHttp	= new HttpGet(m_strURL);
			oHttp.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,* /*;q=0.8");
			oHttp.addHeader("X-Foneclay-Auth", " "+ m_strHeader +" ");
			try {
				response = oDefaultHttpClient.execute(oHttp);
			} catch( SocketTimeoutException e) {
				m_strErrorMessage = "Check connection settings";
			} catch( ConnectTimeoutException e ) {      
				m_strErrorMessage = "Check connection settings";
			} catch( Exception e) {

				// Any other failure is classed with isOnline: offline and online give different
				// messages.
				if(!isOnline()) {
					m_strErrorMessage = "NEtwork Unavailable";
				} else {
					m_strErrorMessage = "Can not connect to server";
				}
			}

			StatusLine oStatusLine =	null;

			HttpEntity oEntity	=	null;     

			if(response != null) {

				oEntity				= response.getEntity();

				oStatusLine = response.getStatusLine();
			}

			if(oStatusLine != null) {
				iStatusCode = oStatusLine.getStatusCode();				
			}

			switch (iStatusCode) {
			case HttpStatus.SC_OK:

				break;	        	

			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				m_strErrorMessage = "Server Unavialble";
				break;

			default:
				break;
			}


			return 0;
		}
	}
}
