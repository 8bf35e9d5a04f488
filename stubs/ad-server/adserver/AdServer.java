// Stand-in for the outside services that search and ads reach: the search SDK's portal (its
// results pages and its banner ads) and the fone search screen's web search and sponsored-result
// feed. Plain JDK code that builds each answer from the request; the tests start it in-process,
// README's start command runs it on its own: java stubs/ad-server/adserver/AdServer.java [port]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer
{
	/**
	 * The port that the app's settings (vsw_settings.xml, foneclay.ini) name.
	 */
	public static final int PORT = 8991;

	/**
	 * Listens on localhost at the port; HttpServer.stop(0) ends it.
	 */
	public static HttpServer Start(int n_iPort) throws IOException
	{
		HttpServer oServer = HttpServer.create(new InetSocketAddress("localhost", n_iPort), 0);
		oServer.createContext("/", AdServer::Handle);
		oServer.start();
		return oServer;
	}

	public static void main(String[] args) throws IOException
	{
		int iPort = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		Start(iPort);
		System.out.println("Ad server on localhost:" + iPort);
	}

	/**
	 * POST / is the sponsored-result feed; GET /search/mobilead/{appId}?q= a banner ad;
	 * /search?p= and /findwell/search/mobile/{appId}?q= (or a POSTed q=) a results page; /ad?q= an
	 * ad's own page.
	 */
	private static void Handle(HttpExchange n_oExchange) throws IOException
	{
		String strPath = n_oExchange.getRequestURI().getPath();
		String strBody = new String(n_oExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> oParams = Params(n_oExchange.getRequestURI().getRawQuery());
		if(n_oExchange.getRequestMethod().equals("POST") && !strPath.equals("/"))
			oParams.putAll(Params(strBody));
		String strSite = "http://" + n_oExchange.getRequestHeaders().getFirst("Host");

		if(strPath.equals("/") && n_oExchange.getRequestMethod().equals("POST"))
			Feed(n_oExchange, strBody, strSite);
		else if(strPath.startsWith("/search/mobilead/") && oParams.containsKey("q"))
			Reply(n_oExchange, 200, "text/html", "<html><body style=\"background:#FFF59D\"><a href=\"" + strSite + "/ad?q=" + Encode(oParams.get("q"))
				+ "\">" + Html(oParams.get("q")) + ": offers near you</a> <a href=\"tel:+15550100\">Call</a> <a href=\"about:blank\">Close</a></body></html>");
		else if(strPath.equals("/search") && oParams.containsKey("p"))
			Results(n_oExchange, strSite + strPath + "?p=", oParams.get("p"), strSite);
		else if(strPath.startsWith("/findwell/search/mobile/") && oParams.containsKey("q"))
			Results(n_oExchange, strSite + strPath + "?q=", oParams.get("q"), strSite);
		else if(strPath.equals("/ad") && oParams.containsKey("q"))
			Reply(n_oExchange, 200, "text/html", "<html><body><h1>" + Html(oParams.get("q")) + "</h1><p>The offer for " + Html(oParams.get("q"))
				+ ".</p><a href=\"tel:+15550100\">Call +1 555 0100</a></body></html>");
		else
			Reply(n_oExchange, 404, "text/plain", "Not found");
	}

	/**
	 * Answers the feed's JSON request ({"app":{"id","domain","ext":{"search"}},"device":{"ip"}})
	 * with {"web":{"web":[{"title","url","description"}]}}: three rows for its search and app.
	 */
	private static void Feed(HttpExchange n_oExchange, String n_strRequest, String n_strSite) throws IOException
	{
		String strSearch = JsonString(n_strRequest, "search");
		String strApp = JsonString(n_strRequest, "id");
		if(strSearch == null || strApp == null)
		{
			Reply(n_oExchange, 400, "text/plain", "Bad request");
			return;
		}
		StringBuilder oRows = new StringBuilder();
		for(int iRow = 1; iRow <= 3; iRow++)
		{
			oRows.append(iRow > 1 ? "," : "").append("{\"title\":\"<b>").append(strSearch).append("</b> offer ").append(iRow).append(" for ").append(strApp)
				.append("\",\"url\":\"").append(n_strSite).append("/ad?q=").append(Encode(strSearch + " " + iRow))
				.append("\",\"description\":\"Sponsored by ").append(JsonString(n_strRequest, "domain")).append(" for ").append(JsonString(n_strRequest, "ip")).append("\"}");
		}
		Reply(n_oExchange, 200, "application/json", "{\"web\":{\"web\":[" + oRows + "]}}");
	}

	/**
	 * A results page for the query: a link to its next page (at n_strPage) and three results on the
	 * ad pages of this server.
	 */
	private static void Results(HttpExchange n_oExchange, String n_strPage, String n_strQuery, String n_strSite) throws IOException
	{
		StringBuilder oPage = new StringBuilder("<html><head><title>" + Html(n_strQuery) + "</title></head><body><h1>Results for " + Html(n_strQuery) + "</h1><ol>");
		for(int iResult = 1; iResult <= 3; iResult++)
			oPage.append("<li><a href=\"").append(n_strSite).append("/ad?q=").append(Encode(n_strQuery + " " + iResult)).append("\">").append(Html(n_strQuery)).append(" ").append(iResult).append("</a></li>");
		oPage.append("</ol><a href=\"").append(n_strPage).append(Encode(n_strQuery)).append("&amp;page=2\">More results</a></body></html>");
		Reply(n_oExchange, 200, "text/html", oPage.toString());
	}

	private static Map<String, String> Params(String n_strQuery)
	{
		Map<String, String> oParams = new HashMap<String, String>();
		if(n_strQuery != null && !n_strQuery.isEmpty())
		{
			for(String strPair : n_strQuery.split("&"))
			{
				int iEquals = strPair.indexOf('=');
				if(iEquals > 0)
					oParams.put(URLDecoder.decode(strPair.substring(0, iEquals), StandardCharsets.UTF_8), URLDecoder.decode(strPair.substring(iEquals + 1), StandardCharsets.UTF_8));
			}
		}
		return oParams;
	}

	/**
	 * The first "name":"value" string of the JSON text, as it stands there (escapes kept).
	 */
	private static String JsonString(String n_strJson, String n_strName)
	{
		Matcher oMatcher = Pattern.compile("\"" + n_strName + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(n_strJson);
		return oMatcher.find() ? oMatcher.group(1) : null;
	}

	private static String Encode(String n_strText)
	{
		return URLEncoder.encode(n_strText, StandardCharsets.UTF_8);
	}

	private static String Html(String n_strText)
	{
		return n_strText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void Reply(HttpExchange n_oExchange, int n_iStatus, String n_strType, String n_strBody) throws IOException
	{
		byte[] arrBody = n_strBody.getBytes(StandardCharsets.UTF_8);
		n_oExchange.getResponseHeaders().set("Content-Type", n_strType + "; charset=utf-8");
		n_oExchange.sendResponseHeaders(n_iStatus, arrBody.length);
		try(OutputStream oStream = n_oExchange.getResponseBody())
		{
			oStream.write(arrBody);
		}
	}
}
