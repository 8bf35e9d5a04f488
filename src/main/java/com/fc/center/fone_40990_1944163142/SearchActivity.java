/*
 * Shows a search screen that loads the query in a WebView and, unless the ad engine extra is NONE,
 * fills a list with result rows fetched as JSON from a feed. A search clears the list, resets the
 * layout, builds a request JSON and starts a thread that looks up the local host address. The
 * address comes back through m_oHandler as a package-scoped broadcast, and IpAddressReceiver then
 * adds it to the request and POSTs it. The reply reaches OnSendJsonSuccess by reflection and is
 * parsed into m_oVector for AdsListAdapter; tapping a row loads that row's URL in the same
 * WebView.
 */
package com.fc.center.fone_40990_1944163142;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener
{
	private ListView 				m_oListView 		= null;
	private WebView 				m_oWebViewAd 		= null; 
	private EditText 				m_oTextboxSearch 	= null;
	/**
	 * Result rows read directly by AdsListAdapter; init creates it only when the ad engine is not
	 * NONE, so in the no-ad layout it stays null.
	 */
	public  Vector<ViewDetails> 	m_oVector 			= null;
	AdsListAdapter 					m_oListAdapter 		= null;
	private ServiceStartedReceiver  m_oServiceStartedReceiver = null;
	private IpAddressReceiver 		m_oIpAddressReciever      = null;
	/**
	 * Set by CreateJson and read by IpAddressReceiver, which adds the address to these same
	 * objects; each new search replaces them.
	 */
	public JSONObject 				m_oDeviceJson 		= null;
	public JSONObject 				m_oRequestJson 		= null;
	private ProgressBar 			m_oProgressBar 		= null;
	public boolean 					m_bWebViewExpand    = false;
	
	private RelativeLayout 			m_oWebViewLayout 	= null;
	
	/**
	 * Both engine names come from the launching intent's extras and stay empty when it has none,
	 * which selects the ad layout and no search URL prefix.
	 */
	private String 	m_strSearchEngine 	= "";
	private String 	m_strAdEngine 		= "";
	private static final String AD_ENGINE_NONE    = "NONE";
	private static final String EVENT_TYPE_SEARCH = "SEARCH";
	/**
	 * Default prefix used when the "yahoosearch" setting is absent; performSearch appends the
	 * encoded query to it.
	 */
	private static final String SEARCH_ENGINE_YAHOO  = "http://search.yahoo.com/search?p=";
	
	/**
	 * Last search URL loaded; the WebView client compares each requested URL against it.
	 */
	private String m_strPrimaryUrl = null;
	
	// Relays the looked-up IP address from the worker thread as a broadcast
	public Handler m_oHandler = new Handler()
	{
		// The action is the package name plus ".IpAddress", matching the filter that onCreate
		// registers for IpAddressReceiver.
		@Override
		public void handleMessage(Message msg)
		{
			Bundle oData = msg.getData();
			if(oData != null)
			{
				String strIpAddress = oData.getString("IPAddress");
				Intent oIntent = new Intent(getPackageName() + ".IpAddress");
				oIntent.putExtra("IPAddress", strIpAddress);
				sendBroadcast(oIntent);
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView below, or the framework
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);								
		
		Bundle oBundle = getIntent().getExtras();
		if(oBundle != null)
		{
			m_strSearchEngine = oBundle.getString("searchEngine", "");
			m_strAdEngine     = oBundle.getString("adEngine", "");
		}
		// A case-insensitive match on NONE picks the layout without the list; init then leaves the
		// list fields null.
		if(m_strAdEngine.equalsIgnoreCase(AD_ENGINE_NONE))
			setContentView(R.layout.adview_no_ad);
		else
			setContentView(R.layout.adview_ad);
	
        // init looks views up in the layout just set, so it has to follow setContentView.
        init();
        
        if(m_oServiceStartedReceiver == null)
        	m_oServiceStartedReceiver = new ServiceStartedReceiver();        
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".ServiceStarted");
        // Both receivers listen for package-prefixed actions and are unregistered in onDestroy; a
        // ServiceStarted broadcast runs init again.
        registerReceiver(m_oServiceStartedReceiver,intentFilter);
        
        if(m_oIpAddressReciever == null)
        	m_oIpAddressReciever = new IpAddressReceiver();
        IntentFilter oIntentFilter = new IntentFilter(getPackageName() + ".IpAddress");
        registerReceiver(m_oIpAddressReciever,oIntentFilter);
    }
    
    @Override
	protected void onPause() 
    {
    	super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}


	/**
	 * Runs from the layout's search button and from the keyboard Go action, which passes a null
	 * view. The ad request starts through CreateJson before the search page begins loading.
	 */
	public void performSearch(View n_oView)
    {		
		if(m_oVector != null)
			m_oVector.removeAllElements();
		
		HideSoftKeyboard();
		CreateJson(EVENT_TYPE_SEARCH);
		
		String strActiveSearchEngine = "";
		String strQuery = m_oTextboxSearch.getText().toString();
		
		// Only the YAHOO engine gets a prefix and encoding: the query "a b" becomes the prefix
		// followed by "a+b". For any other engine value the raw query text alone becomes the URL.
		if(m_strSearchEngine.equalsIgnoreCase("YAHOO"))
		{
			strActiveSearchEngine = Utils.GetSetting(this, "yahoosearch", SEARCH_ENGINE_YAHOO);
			try
			{
				strQuery = URLEncoder.encode(strQuery, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
		m_strPrimaryUrl = strActiveSearchEngine + strQuery;
		
		ShowWebViewForUrl(m_strPrimaryUrl);
    }
    
    /**
     * Runs from onCreate and again on each ServiceStarted broadcast; a rerun replaces m_oVector
     * and the adapter with new empty ones and re-applies the WebView settings and listeners.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() 
    {
    	// CreateJson and ParseJsonString check the list for null before touching it, which covers
    	// this no-ad case.
    	if(m_strAdEngine.equalsIgnoreCase(AD_ENGINE_NONE))
    		m_oListView = null;
    	else
    	{
	    	m_oListView  = (ListView) findViewById(R.id.ListView);
			// The vector has to exist before the adapter is attached, because getCount reads it
			// directly.
			m_oVector     = new Vector<ViewDetails>();	
	        m_oListAdapter = new AdsListAdapter(this);
	        m_oListView.setAdapter(m_oListAdapter);
	        m_oListView.setOnItemClickListener(this);
    	}
        
        m_oProgressBar   = (ProgressBar) findViewById(R.id.progressbar);
        // Stays hidden until a row is tapped; onProgressChanged hides it again once a page
        // finishes.
        m_oProgressBar.setVisibility(View.GONE);
        
        m_oWebViewLayout = (RelativeLayout) findViewById(R.id.SecondWebView);
        
        m_oWebViewAd  = (WebView) findViewById(R.id.webviewad);
        m_oWebViewAd.getSettings().setJavaScriptEnabled(true);
        m_oWebViewAd.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        m_oWebViewAd.getSettings().setSupportMultipleWindows(true);
        m_oWebViewAd.getSettings().setAllowFileAccess(true);
       
        m_oWebViewAd.setWebViewClient(new WebViewClient()
       {
           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url)
           {
        	   
        	   // A URL that contains the current search URL returns true, so the WebView does not
        	   // load it; any other URL is loaded explicitly and false is returned.
        	   if(!url.contains(m_strPrimaryUrl))
        	   {
        		   view.loadUrl(url);
        		   return false;
        	   }
        	   return true;
           }
       }
       );
        
        
        m_oWebViewAd.setWebChromeClient(new WebChromeClient() 
        {
        		@Override
        		public void onProgressChanged(WebView view, int progress) 
        		{     		
           	    	// Only progress 100 swaps the spinner for the page; lower values leave the
           	    	// hidden state that onItemClick set.
           	    	if(progress == 100)
           	    	{
           	    		m_oProgressBar.setVisibility(View.GONE);
           	    		m_oWebViewAd.setVisibility(View.VISIBLE);
           	    	}
           	   }
        	}
        );
        
        m_oTextboxSearch = (EditText) findViewById(R.id.searchbar);
        m_oTextboxSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Only the Go action starts a search; any other action returns false so the
				// default editor handling still runs.
				if(actionId == EditorInfo.IME_ACTION_GO)
				{
					performSearch(null);
					return true;
				}
				
				return false;
			}
		});
    }
 
    /**
     * n_strKeyWord is stored under app.ext.search, for example "SEARCH". The request is not sent
     * here; sending waits for the IP broadcast, which adds the device part.
     */
    public void CreateJson(String n_strKeyWord) 
    {
    	if(m_oListView != null)
    		m_oListView.setVisibility(View.VISIBLE);
    	
    	// Reverses the full-height layout that ParseJsonString sets after a parse error, giving
    	// the web area height 0 and weight 0.8 so the list shares the space again.
    	if(m_oWebViewLayout != null && m_oWebViewLayout.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT)
    	{
    		ViewGroup.LayoutParams oParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,.8f);
    		m_oWebViewLayout.setLayoutParams(oParams);
    		
    	}
    		
    	// The result looks like
    	// {"app":{"id","domain","ext":{"search":...}},"ext":{"response_format":"json"}}; IpAddress
    	// later adds "device" with an "ip" field.
    	JSONObject Parentjson = new JSONObject();
    	JSONObject AppJson    = new JSONObject();
    	JSONObject DeviceJson = new JSONObject();
    	JSONObject ExternalJson = new JSONObject();
    	
    	try
		{
			AppJson.put("id", "ExampleApp");
			AppJson.put("domain", "https://mobile.app.example");
			JSONObject JsonSearchKeyWord = new JSONObject();
			JsonSearchKeyWord.put("search",n_strKeyWord);
			AppJson.put("ext",JsonSearchKeyWord);
			
			DeviceJson.put("didsha1","sdjhjsghjsd");
			// JSONObject.put replaces the value at an existing key, so only this second didsha1
			// value remains.
			DeviceJson.put("didsha1", "asefhusehgij");
			DeviceJson.put("ua", "vdshjbjndfknbfkbnk");
			ExternalJson.put("response_format", "json");
		} 
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
    	
    	try
		{
			Parentjson.put("app", AppJson);
			Parentjson.put("ext",ExternalJson);
			// IpAddressReceiver reads these fields, not the arguments passed on the next line, so
			// they must be set before the lookup thread starts.
			m_oDeviceJson = DeviceJson;
			m_oRequestJson = Parentjson;
			GetDeviceIpAddress(DeviceJson,Parentjson);
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
    }
    
	/**
	 * Adds the address as device.ip and the device object as request.device, then posts the whole
	 * request.
	 */
	public void IpAddress(String n_strIpAddress, JSONObject n_oDeviceJson,	JSONObject n_oRequestJson) 
	{
		try 
		{
			n_oDeviceJson.put("ip",n_strIpAddress);
			n_oRequestJson.put("device",n_oDeviceJson);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		SendJson(n_oRequestJson);
	}
	
	/**
	 * Posts to the "adfeed" setting or its default. The reply handlers are found by name through
	 * reflection on this activity, so renaming OnSendJsonSuccess produces no compile error and
	 * only a printed stack trace at run time.
	 */
	public void SendJson(JSONObject n_JsonObject)
	{
    	String strUrl = Utils.GetSetting(this, "adfeed", "http://feed.previum.com");
    	AsyncHttpCall(strUrl,n_JsonObject,"OnSendJsonSuccess","OnSendJsonFailure",this);
	}
	
	/**
	 * InvokeCallbackMethod calls this for both outcomes of the POST. After a failure the stream is
	 * null, CopyStream's catch leaves the buffer empty, and parsing "" fails into the branch that
	 * hides the list.
	 */
	public void OnSendJsonSuccess(InputStream n_oInputStream,String n_strURL)
	{
		String strJsonResponse = GetStringFromInputStream(n_oInputStream);
		ParseJsonString(strJsonResponse);
	}
	
	public void OnSendJsonFailure(String n_strMessage,String n_strURL,String n_strUniqueID)
	{
		Log.e("XXXX", "OnSendJsonFailure ");
	}
	
	/**
	 * Expects {"web":{"web":[{"title","url","description"}, ...]}}; for example, a title of
	 * "<b>A</b>" becomes the row text "A" after stripHtml.
	 */
	public void ParseJsonString(String n_strJsonResponse)
	{
		try 
		{	
			JSONObject oJsonObject = new JSONObject(n_strJsonResponse);			
			oJsonObject = oJsonObject.getJSONObject("web");
			JSONArray oArray = oJsonObject.getJSONArray("web");
			
			for(int i = 0;i < oArray.length();i++)
			{
				ViewDetails oViewDetails = new ViewDetails();
				JSONObject oJsonObjectSon = oArray.getJSONObject(i);
				oViewDetails.m_strTitle = oJsonObjectSon.getString("title");
				oViewDetails.m_strTitle = stripHtml(oViewDetails.m_strTitle);
				oViewDetails.m_strUrl   = oJsonObjectSon.getString("url");
				oViewDetails.m_strUrl   = stripHtml(oViewDetails.m_strUrl);
				oViewDetails.m_strDescription = oJsonObjectSon.getString("description");
				oViewDetails.m_strDescription = stripHtml(oViewDetails.m_strDescription);
				m_oVector.add(oViewDetails);
			}
		} 
		catch (JSONException e) 
		{		
			// On any parse error the list is hidden and the web area takes full height with weight
			// 1.0; CreateJson restores the 0.8 split on the next search.
			if(m_oListView != null)
			{
				m_oListView.setVisibility(View.GONE);
				ViewGroup.LayoutParams oParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
				if(m_oWebViewLayout != null)
					m_oWebViewLayout.setLayoutParams(oParams);
			}
			e.printStackTrace();
			return;
			
		}
		// Skipped on the error path because of the return, so rows added before a failure are not
		// shown until a later notify.
		m_oListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Buffers the whole stream in memory; ByteArrayOutputStream.toString decodes it with the
	 * platform default charset.
	 */
	public String GetStringFromInputStream(InputStream n_oInputStream) 
	{
		ByteArrayOutputStream oas = new ByteArrayOutputStream();
	   
	    CopyStream(n_oInputStream, oas);
	    
	    String strReturnString = oas.toString();
	    try 
	    {
			oas.close();
		} 
	    catch (IOException e) 
	    {
			e.printStackTrace();
		}
	    return strReturnString;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Any exception, including one from a null
	 * stream, ends the copy and keeps whatever was already written; neither stream is closed here.
	 */
	public void CopyStream(InputStream is, OutputStream os) 
	{
		try 
		{
		    final int buffer_size = 1024;
		    byte[] bytes = new byte[buffer_size];
		    while(true) 
		    {
		      int count = is.read(bytes, 0, buffer_size);
		      if(count == -1)
		        break;
		      os.write(bytes, 0, count);
		    }
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
	
	public String stripHtml(String html) 
	{
	    // Tags are rendered and entities decoded, so "&amp;" comes back as "&".
	    return Html.fromHtml(html).toString();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The null checks and resets prevent a second unregister, which throws for a receiver that
		// is no longer registered.
		if(m_oServiceStartedReceiver != null)
		{
			unregisterReceiver(m_oServiceStartedReceiver);
			m_oServiceStartedReceiver = null;
		}
		if(m_oIpAddressReciever != null)
		{
			unregisterReceiver(m_oIpAddressReciever);
			m_oIpAddressReciever = null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> n_oAdapterView, View n_oVie,	int n_iPosition, long n_iID) 
	{
    	// The page stays hidden with the spinner showing until onProgressChanged reports 100.
    	m_oWebViewAd.setVisibility(View.GONE);
    	m_oProgressBar.setVisibility(View.VISIBLE);
    	
		String strUrl = null;
		// Positions index m_oVector directly, matching the adapter, whose item ids are the
		// positions. With an empty or null vector the URL stays null.
		if(m_oVector != null && m_oVector.size() > 0)
			strUrl = m_oVector.get(n_iPosition).m_strUrl;
		ShowWebViewForUrl(strUrl);
	}
	
	public void ShowWebViewForUrl(String n_strUrl)
	{	 
		if(m_oWebViewAd != null)
      	   m_oWebViewAd.loadUrl(n_strUrl);
	}
	
	private class ServiceStartedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Case-insensitive check of the action; the filter from onCreate already limits
			// delivery to this action.
			if(intent.getAction().equalsIgnoreCase(getPackageName() + ".ServiceStarted"))
			{
				init();
			}
		}
	}
	
	private class IpAddressReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Missing extras pass a null address. The JSON objects are whichever ones the latest
			// CreateJson stored.
			if(intent.getAction().equalsIgnoreCase(getPackageName() + ".IpAddress"))
			{
				Bundle oExtras = intent.getExtras();
				String strIpAddress = null;
				if(oExtras != null)
					strIpAddress = oExtras.getString("IPAddress");
				IpAddress(strIpAddress,m_oDeviceJson,m_oRequestJson);
			}
		}
	}
	
    
	/**
	 * One parsed result row; the fields default to empty strings.
	 */
	public static class ViewDetails
	{
        public String m_strTitle 		= "";
        public String m_strDescription 	= "";
        public String m_strUrl 			= "";        
    }
	
	/**
	 * Reads the enclosing activity's m_oVector directly rather than its own copy, so it always
	 * shows the current vector's contents.
	 */
	public class AdsListAdapter extends BaseAdapter 
	{
    	Context oContext = null;
    	
		public AdsListAdapter(Context n_oContext) 
		{
			oContext = n_oContext;
		}

		@Override
		public int getCount() 
		{
			return m_oVector.size();
		}
		
		@Override
		public Object getItem(int n_iposition) 
		{
		  return m_oVector.get(n_iposition);
	    }
	
	    @Override
	    public long getItemId(int n_iposition) 
	    {
		  return n_iposition;
	    }
	    
	    /**
	     * Inflates a new row for every call and ignores convertView, so no row views are reused.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {

	    	RelativeLayout oRowLayout = null;
	    	TextView 	 oTitleTextView  = null;
	    	TextView 	 oDescription 	 = null;
	    	TextView 	 oUrl 			 = null;
	    		    	
	    	oRowLayout = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.listview, null);

	    	oTitleTextView = (TextView) oRowLayout.findViewById(R.id.Title);
	    	oDescription   = (TextView) oRowLayout.findViewById(R.id.Description);
	    	oUrl   		   = (TextView) oRowLayout.findViewById(R.id.Url);
	    	
	    	oTitleTextView.setText (m_oVector.get(position).m_strTitle);
	    	oDescription.setText (m_oVector.get(position).m_strDescription);
	    	oUrl.setText (m_oVector.get(position).m_strUrl);
	    	return oRowLayout;		        
	    }
	}	  
	private void HideSoftKeyboard() 
	 {
        // Acts only when an EditText has focus; the window token comes from the search box in
        // either case.
        if(getCurrentFocus() != null && getCurrentFocus() instanceof EditText) 
        {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                      Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_oTextboxSearch.getWindowToken(), 0);
        }
	 }
	 
	 
	 /**
	  * Sends the JSON as a UTF-8 body with a JSON content type and a timeout of 2*60*1000 = 120000
	  * ms; a null URL returns without any request. Both outcomes go to InvokeCallbackMethod,
	  * success with the response text and failure with null.
	  */
	 public void AsyncHttpCall(final String n_strURL,final JSONObject n_oJsonObject,final String n_strCallBackSuccess,final String n_strCallBackFailure,final Object n_oObject)
	 {
		 if(n_strURL == null)
			  return;
		 AsyncHttpClient oClient = new AsyncHttpClient();
		 oClient.setTimeout(2 * 60 * 1000);
		 
		 ByteArrayEntity entity = null;
		 try 
			{
				entity = new ByteArrayEntity(n_oJsonObject.toString().getBytes("UTF-8"));
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
		 oClient.addHeader("Content-type", "application/json");
		 oClient.post(getBaseContext(), n_strURL ,entity, null, new AsyncHttpResponseHandler()
		 {
		
		      @Override
		      public void onSuccess(int statusCode, String n_strResponse) 
		      {
		           InvokeCallbackMethod(n_oObject,n_strCallBackSuccess,n_strCallBackFailure,n_strURL,n_strResponse);
		      }
		
		      @Override
		      public void onFailure(Throwable error, String content) 
		      {
		           InvokeCallbackMethod(n_oObject,n_strCallBackSuccess,n_strCallBackFailure,n_strURL,null);
		      }
		 });
	}
	
	/**
	 * Runs the lookup on a new thread and returns at once. The result travels only through
	 * m_oHandler; if the lookup throws, no message is sent, so no request is posted for that
	 * search.
	 */
	public void GetDeviceIpAddress(final JSONObject n_oDeviceJson,final JSONObject n_oRequestJson)
	{		 
		Thread thread  = new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
				    InetAddress OwnIp = InetAddress.getLocalHost();
				    Message oCallBackMessage = new Message();
				    Bundle oCallbackBundle = new Bundle(); 
				    oCallbackBundle.putString("IPAddress",OwnIp.getHostAddress());
				    oCallBackMessage.setData(oCallbackBundle);
				    m_oHandler.sendMessage(oCallBackMessage);
				}
				catch(Exception e)
				{
					{
						try
						{
							e.printStackTrace();
						} 
						catch (Exception e1) 
						{
							e1.printStackTrace();
						}
					}
				}
			}
		});
	    thread.start();
	}
	
	// Calls the method named by n_strCallbackSuccess on n_oObject through reflection
	@SuppressWarnings("rawtypes")
	public void InvokeCallbackMethod(final Object n_oObject,final String n_strCallbackSuccess,final String n_strCallbackFailure,final String n_strURL,String n_strResponse)
	{
		Class oClass = null;
		InputStream oInputStream = null;
		try 
		{
			// A null response, which is the failure path, leaves the stream null, and the callback
			// still receives it.
			if(n_strResponse != null)
				oInputStream = new ByteArrayInputStream(n_strResponse.getBytes("UTF-8"));
		} 
		catch (UnsupportedEncodingException e1) 
		{
			e1.printStackTrace();
		}
		
		// Nothing is invoked when the target is null or the method name is null or empty.
		if(n_oObject != null && n_strCallbackSuccess != null && !n_strCallbackSuccess.equalsIgnoreCase(""))
		{			
			Method oCallBackMethod = null;
			oClass = n_oObject.getClass();			
			try 
			{
				// getMethod finds only public methods, so the callback must be public and take
				// exactly (InputStream, String).
				oCallBackMethod = oClass.getMethod(n_strCallbackSuccess, InputStream.class,String.class);
			}
			catch (NoSuchMethodException e2) 
			{
				e2.printStackTrace();
			}
			
    	    try 
			{
				try 
				{
					// Exceptions thrown inside the callback arrive wrapped in
					// InvocationTargetException and are only printed here.
					oCallBackMethod.invoke(n_oObject,oInputStream,n_strURL);
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalAccessException e) 
				{
					e.printStackTrace();
				} 
				catch (InvocationTargetException e) 
				{
					e.printStackTrace();
				}
			}
    	    catch (NoSuchMethodError e) 
			{			
				// On NoSuchMethodError the same lookup and invoke run once more; a second such
				// error is caught and ignored.
				try 
				{
					try 
					{
						oCallBackMethod = oClass.getMethod(n_strCallbackSuccess, InputStream.class,String.class);
					}
					catch (NoSuchMethodException e2) 
					{
						e2.printStackTrace();
					}
					try 
					{
						oCallBackMethod.invoke(n_oObject,oInputStream,n_strURL);
					} 
					catch (IllegalArgumentException e2) 
					{
						e2.printStackTrace();
					} 
					catch (IllegalAccessException e2) 
					{
						e2.printStackTrace();
					} 
					catch (InvocationTargetException e2) 
					{
						e2.printStackTrace();
					}
				}
				catch (NoSuchMethodError e1) 
				{			
				}				
			}
		}
	}
	
}
