/*
 * Tests qz_AudioData's sources: an audio property, a local file path and URLs served by a JDK
 * HttpServer on a free local port. A downloaded file is stored in the cache directory under its
 * URL-encoded URL and is loaded from there afterwards without a new request. The preferences keep
 * a per-URL record whose counter the test reads. A 404 reply, a body shorter than its
 * Content-Length and a stopped server each raise OnAudioDataLoadFailed and cache nothing. A URL
 * asked for while an earlier download's completion is still waiting to be handled is loaded after
 * that completion, so the value set last is the one kept.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import android.preference.PreferenceManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class AudioDataTest extends FoneTestCase
{
	private static void WaitFor(List<qz_Argument> n_oEvents, int n_iCount) throws InterruptedException
	{
		// Idles the main looper every 10 ms until the list holds n_iCount events or 10 s have
		// passed. It returns without failing, so the assertion that follows reports the shortfall.
		for(long lEnd = System.currentTimeMillis() + 10000; n_oEvents.size() < n_iCount && System.currentTimeMillis() < lEnd; Thread.sleep(10))
			Idle();
	}

	@Test
	public void audioComesFromItsResourceAFileOrAUrlThatIsDownloadedOnce() throws Exception
	{
		StartFone.Launch();
		qz_AudioData oAudio = new qz_AudioData("adhan");
		oAudio.SetProperty("audio", "sounds/adhan.mp3");
		Utils.gObjStoreHash.put("adhan", oAudio);
		// Making the object a child of application is how the script registers it; the events that
		// Events() collects come from the object in that position.
		Utils.gObjStoreHash.get("application").AddChildID("adhan");
		assertEquals("sounds/adhan.mp3", oAudio.Get());
		List<qz_Argument> oLoaded = Events("adhan", "OnAudioDataLoaded");
		List<qz_Argument> oFailed = Events("adhan", "OnAudioDataLoadFailed");

		oAudio.SetAudioDataFromFile("/sdcard/takbir.mp3");
		Idle();
		assertEquals(1, oLoaded.size());
		assertEquals("/sdcard/takbir.mp3", oAudio.Get());

		final byte[] arrAudio = "ID3 audio".getBytes();
		final AtomicInteger oRequests = new AtomicInteger();
		HttpServer oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context serves every path that no longer context matches, such as /audio. Each
		// request it serves increases the count.
		oServer.createContext("/", (HttpExchange oExchange) -> {
			oRequests.incrementAndGet();
			oExchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"adhan.mp3\"");
			oExchange.sendResponseHeaders(200, arrAudio.length);
			oExchange.getResponseBody().write(arrAudio);
			oExchange.close();
		});
		oServer.createContext("/cut", (HttpExchange oExchange) -> {
			// Declares 100 bytes but writes only the 9 bytes of arrAudio, so the client receives a
			// cut-short body.
			oExchange.sendResponseHeaders(200, 100);
			oExchange.getResponseBody().write(arrAudio);
			oExchange.close();
		});
		oServer.createContext("/missing", (HttpExchange oExchange) -> {
			// 17 is the byte length of "404 no such sound".
			oExchange.sendResponseHeaders(404, 17);
			oExchange.getResponseBody().write("404 no such sound".getBytes());
			oExchange.close();
		});
		oServer.start();
		String strUrl = "http://127.0.0.1:" + oServer.getAddress().getPort() + "/audio?id=7";
		try
		{
			oAudio.SetAudioDataFromUrl(strUrl);
			// The second load event follows the one from the file.
			WaitFor(oLoaded, 2);
			assertEquals(2, oLoaded.size());
			assertArrayEquals(arrAudio, Files.readAllBytes(new File(oAudio.Get()).toPath()));

			// Cached: loaded again without asking the server.
			oAudio.Set("");
			oAudio.SetFromURL(strUrl);
			Idle();
			assertEquals(3, oLoaded.size());
			assertArrayEquals(arrAudio, Files.readAllBytes(new File(oAudio.Get()).toPath()));
			// Still one request: the second SetFromURL was answered from the cache.
			assertEquals(1, oRequests.get());
			// The download and the cache's answer are counted in the preferences.
			assertEquals(2, ((qz_AudioData.AudioDataStructure)Utils.DeserializeObject(PreferenceManager.getDefaultSharedPreferences(m_oApp)
				.getString(URLEncoder.encode(strUrl, "UTF-8"), ""))).GetCounter());

			// A 404 page is no audio, and is not cached.
			oAudio.SetFromURL(strUrl.replace("audio", "missing"));
			WaitFor(oFailed, 1);
			assertEquals(3, oLoaded.size());
			assertEquals(1, oFailed.size());

			// A download cut short fails, and again when asked for again.
			oAudio.SetFromURL(strUrl.replace("audio", "cut"));
			WaitFor(oFailed, 2);
			oAudio.SetFromURL(strUrl.replace("audio", "cut"));
			WaitFor(oFailed, 3);
			assertEquals(3, oLoaded.size());
			assertEquals(3, oFailed.size());

			// A URL asked for while the last download's end waits to be handled is loaded after it.
			oAudio.SetFromURL(strUrl + "&first");
			String strFirst = URLEncoder.encode(strUrl + "&first", "UTF-8");
			// Waits until the first URL's record is in the preferences, that is, until its
			// download has been stored. The main looper is not idled, so the download's completion
			// is still waiting to be handled.
			for(long lEnd = System.currentTimeMillis() + 10000; !PreferenceManager.getDefaultSharedPreferences(m_oApp).contains(strFirst) && System.currentTimeMillis() < lEnd; Thread.sleep(10));
			// Gives the download thread time to post its completion before the second URL is asked
			// for.
			Thread.sleep(100);
			oAudio.SetFromURL(strUrl + "&second");
			// Both URLs load, which brings the total to 5 load events.
			WaitFor(oLoaded, 5);
			assertEquals(5, oLoaded.size());
			// The kept value is the second URL's cached file: the cache directory plus the
			// URL-encoded URL.
			assertEquals(new File(m_oApp.getCacheDir(), URLEncoder.encode(strUrl + "&second", "UTF-8")).getPath(), oAudio.Get());
		}
		finally
		{
			oServer.stop(0);
		}
		// The server is stopped and this URL is not cached, so the load fails for the fourth time.
		oAudio.SetFromURL(strUrl + "&next");
		WaitFor(oFailed, 4);
		assertEquals(4, oFailed.size());
	}
}
