/*
 * A GET, a POST, an empty answer and a refused connection are run through qz_HttpService against a
 * local HttpServer. Its handler sends back the method, the raw query, the X-City header and the
 * decoded body, separated by spaces; /empty answers 204 with no body. Submit returns the first run
 * of the event the test waits for, OnResponse or OnFail.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class HttpServiceTest extends FoneTestCase
{
	/**
	 * Clears the list first so the entry read below belongs to this submit, then runs the main
	 * looper until the event posts its arguments.
	 */
	private static qz_Argument Submit(qz_HttpService n_oHttp, String n_strUrlId, List<qz_Argument> n_oRuns) throws Exception
	{
		n_oRuns.clear();
		n_oHttp.Submit(n_strUrlId);
		WaitFor(n_oRuns);
		assertEquals(n_strUrlId, n_oRuns.get(0).GetData("urlid"));
		return n_oRuns.get(0);
	}

	@Test
	public void getAndPostAnswerOnResponseAndARefusedRequestOnFail() throws Exception
	{
		StartFone.Launch();
		HttpServer oServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		oServer.createContext("/", oExchange ->
		{
			byte[] arrBody = (oExchange.getRequestMethod() + " " + oExchange.getRequestURI().getRawQuery() + " " + oExchange.getRequestHeaders().getFirst("X-City") + " "
				+ URLDecoder.decode(new String(oExchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			boolean bEmpty = oExchange.getRequestURI().getPath().equals("/empty");
			oExchange.sendResponseHeaders(bEmpty ? 204 : 200, bEmpty ? -1 : arrBody.length);
			oExchange.getResponseBody().write(bEmpty ? new byte[0] : arrBody);
			oExchange.close();
		});
		oServer.start();
		String strServer = "http://localhost:" + oServer.getAddress().getPort();
		// The port is bound and closed again at once, so connecting to it is refused.
		ServerSocket oClosed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		oClosed.close();

		qz_HttpService oHttp = CloudTest.Add("application", "http", new qz_HttpService("http"));
		List<qz_Argument> oResponses = Events("http", "OnResponse");
		List<qz_Argument> oFails = Events("http", "OnFail");
		oHttp.SetUrl("get", strServer + "/times?city=Mecca");
		oHttp.AddArguments("get", "day", "1");
		oHttp.AddHeader("get", "X-City", "Medina");
		// The added argument is appended to the URL's own query after '&'; the body is empty, so
		// the answer ends in a space.
		assertEquals("GET city=Mecca&day=1 Medina ", Submit(oHttp, "get", oResponses).GetData("response"));
		assertEquals("200", oHttp.GetResponseCode("get"));

		oHttp.SetUrl("post", strServer + "/form");
		oHttp.SetRequestMethod("post", "POST");
		oHttp.AddArguments("post", "greeting", "رمضان كريم");
		// POST sends its arguments as a form body, not a query, and the header added only to "get"
		// is not sent, so the query and header print as null.
		assertEquals("POST null null greeting=رمضان كريم", Submit(oHttp, "post", oResponses).GetData("response"));

		oHttp.SetUrl("empty", strServer + "/empty");
		assertEquals("", Submit(oHttp, "empty", oResponses).GetData("response"));
		assertEquals("204", oHttp.GetResponseCode("empty"));

		oHttp.SetUrl("refused", "http://localhost:" + oClosed.getLocalPort() + "/times");
		Submit(oHttp, "refused", oFails);
		assertEquals("3", oHttp.GetResponseCode("refused"));
		oServer.stop(0);
	}
}
