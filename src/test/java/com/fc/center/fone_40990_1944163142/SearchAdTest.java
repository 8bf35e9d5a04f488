/*
 * Runs the fone's search and ad features through Robolectric-built activities, with a local ad
 * server on AdServer.PORT in the tests that start one. StartWithSearchAd launches the fone,
 * registers a search object under "searchad", sets its engine property and calls Init. Tests then
 * read what the search screens' WebViews load. BannerAds collects the banner-ad callbacks, Await
 * polls a condition while idling the main looper, and StopServer stops the server when one was
 * started. The failing-server test starts no server at all.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.sdk.NtentLib;
import com.fennenex.sdk.ad.BannerAdDialogFragment;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import adserver.AdServer;

/**
 * The search and ad jobs from the started fone, against the stand-in in stubs/ad-server.
 */
public class SearchAdTest extends FoneTestCase
{
	/**
	 * Stays null in tests that start no server, which StopServer checks.
	 */
	private HttpServer m_oServer;

	@After
	public void StopServer()
	{
		if(m_oServer != null)
			m_oServer.stop(0);
	}

	/**
	 * Idles the main looper until the condition holds, while the app's worker threads run.
	 */
	static void Await(Callable<Boolean> n_oCondition) throws Exception
	{
		// 20 second deadline. Each pass sleeps 20 ms so worker threads can progress, then idles so
		// their posted main-looper work runs.
		long lEnd = System.currentTimeMillis() + 20000;
		while(!n_oCondition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			Thread.sleep(20);
			Idle();
		}
	}

	/**
	 * A search object as the script would create it, on the started fone.
	 */
	private qz_SearchAd StartWithSearchAd(String n_strSearchEngine) throws Exception
	{
		StartFone.Launch();
		qz_SearchAd oSearchAd = new qz_SearchAd("searchad");
		Utils.gObjStoreHash.put("searchad", oSearchAd);
		// The engine property is set before Init is called.
		oSearchAd.SetProperty("searchEngine", n_strSearchEngine);
		oSearchAd.Init();
		return oSearchAd;
	}

	@Test
	public void aSearchTypedInTheSearchScreenLoadsItsResultsAndShowsSponsoredRows() throws Exception
	{
		m_oServer = AdServer.Start(AdServer.PORT);
		qz_SearchAd oSearchAd = StartWithSearchAd("");
		oSearchAd.SetSearchProvider("YAHOO");
		oSearchAd.SetAdProvider("PREVIUM");
		oSearchAd.LoadSearch();
		Idle();
		// LoadSearch leaves a started-activity intent, which is then built into a real activity
		// with its full lifecycle.
		Intent oStarted = shadowOf(m_oApp).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), oStarted.getComponent().getClassName());
		final SearchActivity oActivity = Robolectric.buildActivity(SearchActivity.class, oStarted).setup().get();

		EditText oSearchBar = (EditText)oActivity.findViewById(R.id.searchbar);
		oSearchBar.setText("dates & figs");
		// The GO action starts the search; the text is URL-encoded, with the space as '+' and '&'
		// as "%26".
		oSearchBar.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://localhost:8991/search?p=dates+%26+figs", shadowOf((WebView)oActivity.findViewById(R.id.webviewad)).getLastLoadedUrl());

		final ListView oList = (ListView)oActivity.findViewById(R.id.ListView);
		// Sponsored rows arrive asynchronously, so the test waits for three before checking them.
		Await(() -> oList.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, oList.getVisibility());
		// With rows shown, the second web view's layout weight is 0.8.
		assertEquals(0.8f, ((LinearLayout.LayoutParams)oActivity.findViewById(R.id.SecondWebView).getLayoutParams()).weight, 0);
		View oRow = oList.getAdapter().getView(0, null, oList);
		assertEquals("SEARCH offer 1 for ExampleApp", ((TextView)oRow.findViewById(R.id.Title)).getText().toString());
		assertTrue(((TextView)oRow.findViewById(R.id.Description)).getText().toString().startsWith("Sponsored by https://mobile.app.example for "));
		String strUrl = ((TextView)oRow.findViewById(R.id.Url)).getText().toString();
		assertEquals("http://localhost:8991/ad?q=SEARCH+1", strUrl);

		// Clicking a row loads its URL in the same WebView.
		oList.performItemClick(oRow, 0, 0);
		assertEquals(strUrl, shadowOf((WebView)oActivity.findViewById(R.id.webviewad)).getLastLoadedUrl());
	}

	@Test
	public void theSearchScreenWithoutEnginesShowsTheListAndLoadsTheTextAsTyped() throws Exception
	{
		StartFone.Launch();
		// Built directly, without the intent LoadSearch would send.
		SearchActivity oActivity = Robolectric.buildActivity(SearchActivity.class, new Intent(m_oApp, SearchActivity.class)).setup().get();
		assertNotNull(oActivity.findViewById(R.id.ListView));
		((EditText)oActivity.findViewById(R.id.searchbar)).setText("http://localhost:8991/ad?q=dates");
		// Text that is already a URL is loaded unchanged.
		oActivity.performSearch(null);
		assertEquals("http://localhost:8991/ad?q=dates", shadowOf((WebView)oActivity.findViewById(R.id.webviewad)).getLastLoadedUrl());
	}

	@Test
	public void searchTextOpensTheSdkSearchScreenWhichLoadsTheResultsOfTheText() throws Exception
	{
		qz_SearchAd oSearchAd = StartWithSearchAd("NTENT");
		oSearchAd.SearchText("dates");
		WebView oWebView = SdkSearchScreenWebView();
		// The user-agent tail varies, so it is cut off before comparing. Without a location, ulat
		// and ulong default to 0.0.
		assertEquals("http://localhost:8991/findwell/search/mobile/YOUR_NTENT_APP_ID?ulat=0.0&ulong=0.0&q=dates&referrer=YOUR_NTENT_APP_ID&useragent=",
			shadowOf(oWebView).getLastLoadedUrl().replaceAll("useragent=.*", "useragent="));
		// The URL ends with the app's label, with its space encoded as %20.
		assertTrue(shadowOf(oWebView).getLastLoadedUrl().endsWith("Ramadan%20Fone"));

		oSearchAd.SearchTextByLocation("dates", "21.42", "39.83");
		// The location variant puts the given coordinates into ulat and ulong.
		assertTrue(shadowOf(SdkSearchScreenWebView()).getLastLoadedUrl().contains("?ulat=21.42&ulong=39.83&q=dates&"));
	}

	@Test
	public void anEmptySearchTextOpensTheSdkSearchScreenWithItsFieldFocused() throws Exception
	{
		qz_SearchAd oSearchAd = StartWithSearchAd("NTENT");
		oSearchAd.SearchText("");
		WebView oWebView = SdkSearchScreenWebView();
		// With empty text nothing is loaded, and focus sits in the screen's EditText instead.
		assertNull(shadowOf(oWebView).getLastLoadedUrl());
		assertTrue(oWebView.getRootView().findFocus() instanceof EditText);

		oSearchAd.SetSearchProvider("YAHOO");
		oSearchAd.SearchText("dates");
		// Once the search provider is switched, SearchText starts no activity.
		assertNull(shadowOf(m_oApp).getNextStartedActivity());
	}

	/**
	 * Keeps what getBannerAd reports.
	 */
	private static class BannerAds implements NtentLib.BannerAdCallbacks
	{
		/**
		 * Every fragment passed to obtainedBannerAd, in order.
		 */
		final List<BannerAdDialogFragment> m_oObtained = new ArrayList<BannerAdDialogFragment>();
		/**
		 * Counts unableToObtainBannerAd calls.
		 */
		int m_iUnable = 0;

		@Override
		public void obtainedBannerAd(BannerAdDialogFragment n_oFragment)
		{
			m_oObtained.add(n_oFragment);
		}

		@Override
		public void unableToObtainBannerAd()
		{
			m_iUnable++;
		}
	}

	@Test
	public void aBannerAdIsObtainedFromTheAdServerShownAndItsLinksRoute() throws Exception
	{
		m_oServer = AdServer.Start(AdServer.PORT);
		StartWithSearchAd("NTENT");
		final BannerAds oAds = new BannerAds();
		NtentLib.getInstance().getBannerAd(oAds, "dates");
		StartFone.Host(m_oApp);
		// Either callback ends the wait, so a failure cannot stall the test; the assert then
		// checks which one came.
		Await(() -> oAds.m_oObtained.size() + oAds.m_iUnable > 0);
		assertEquals(1, oAds.m_oObtained.size());

		FragmentActivity oActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BannerAdDialogFragment oBanner = oAds.m_oObtained.get(0);
		oBanner.show(oActivity.getSupportFragmentManager(), "banner");
		// Running the pending transaction synchronously creates the fragment's view before it is
		// read.
		oActivity.getSupportFragmentManager().executePendingTransactions();
		WebView oWebView = (WebView)((ViewGroup)oBanner.getView()).getChildAt(0);
		String strHtml = shadowOf(oWebView).getLastLoadDataWithBaseURL().data;
		List<String> oLinks = new ArrayList<String>();
		// Collects every href value in document order; the banner's HTML holds three.
		for(Matcher oLink = Pattern.compile("href=\"([^\"]*)\"").matcher(strHtml); oLink.find();)
			oLinks.add(oLink.group(1));
		assertEquals(3, oLinks.size());
		assertEquals("http://localhost:8991/ad?q=dates", oLinks.get(0));
		assertTrue(strHtml.contains(">dates: offers near you<"));

		// The phone type is set to GSM before the tel link is tried.
		shadowOf((android.telephony.TelephonyManager)m_oApp.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setPhoneType(android.telephony.TelephonyManager.PHONE_TYPE_GSM);
		// The second link is handled by opening the dialer with its number.
		assertTrue(shadowOf(oWebView).getWebViewClient().shouldOverrideUrlLoading(oWebView, oLinks.get(1)));
		Intent oDial = shadowOf(oActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, oDial.getAction());
		assertEquals("tel:+15550100", oDial.getDataString());
		// A bare "tel:12" is not handled and starts nothing.
		assertFalse(shadowOf(oWebView).getWebViewClient().shouldOverrideUrlLoading(oWebView, "tel:12"));
		assertNull(shadowOf(oActivity).getNextStartedActivity());

		// The first link opens a "FullAdView" fragment that loads the same URL.
		assertTrue(shadowOf(oWebView).getWebViewClient().shouldOverrideUrlLoading(oWebView, oLinks.get(0)));
		oActivity.getSupportFragmentManager().executePendingTransactions();
		android.support.v4.app.Fragment oFullAd = oActivity.getSupportFragmentManager().findFragmentByTag("FullAdView");
		assertEquals(oLinks.get(0), shadowOf((WebView)oFullAd.getView().findViewById(m_oApp.getResources().getIdentifier("full_adview_webview", "id", m_oApp.getPackageName()))).getLastLoadedUrl());

		// The third link closes the banner: after idling, its WebView is destroyed and the
		// fragment is gone.
		shadowOf(oWebView).getWebViewClient().shouldOverrideUrlLoading(oWebView, oLinks.get(2));
		Idle();
		assertTrue(shadowOf(oWebView).wasDestroyCalled());
		assertNull(oActivity.getSupportFragmentManager().findFragmentByTag("banner"));
	}

	@Test
	public void aFailingAdServerCallsUnableToObtainBannerAd() throws Exception
	{
		// No ad server is started here, so the banner request cannot succeed.
		StartWithSearchAd("NTENT");
		final BannerAds oAds = new BannerAds();
		NtentLib.getInstance().getBannerAd(oAds, "dates");
		StartFone.Host(m_oApp);
		Await(() -> oAds.m_oObtained.size() + oAds.m_iUnable > 0);
		assertEquals(1, oAds.m_iUnable);
		assertEquals(0, oAds.m_oObtained.size());
	}

	private WebView SdkSearchScreenWebView()
	{
		// Consumes the next started activity and checks that it is the SDK's search screen.
		Intent oStarted = shadowOf(m_oApp).getNextStartedActivity();
		assertEquals(com.fennenex.sdk.search.SearchActivity.class.getName(), oStarted.getComponent().getClassName());
		FragmentActivity oActivity = Robolectric.buildActivity(com.fennenex.sdk.search.SearchActivity.class, oStarted).setup().get();
		// The container id belongs to the SDK's resources, so it is looked up by name; the WebView
		// is its first child.
		View oContainer = oActivity.findViewById(oActivity.getResources().getIdentifier("search_results_webview_container", "id", m_oApp.getPackageName()));
		return (WebView)((ViewGroup)oContainer).getChildAt(0);
	}
}
