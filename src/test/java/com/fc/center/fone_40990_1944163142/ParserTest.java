/*
 * Exercises the parser object on XML and JSON text. Each Parse call raises a completed or failed
 * event carrying its request ID. Each parsed document is kept under its request ID so it can be
 * navigated by tag, index, path and bookmark. XML results are awaited with WaitFor, while JSON
 * results are already in place after a plain Idle, or even without one. The last test releases the
 * parser while an XML result is still pending and expects no event.
 */
package com.fc.center.fone_40990_1944163142;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ParserTest extends FoneTestCase
{
	@Test
	public void xmlAndJsonParseAndInvalidTextFails() throws Exception
	{
		StartFone.Launch();
		qz_Parser oParser = CloudTest.Add("application", "parser", new qz_Parser("parser"));
		List<qz_Argument> oCompleted = Events("parser", "WhenParseCompleted");
		List<qz_Argument> oFailed = Events("parser", "WhenParseFailed");

		// A root with a city attribute and two prayer children, used by every lookup below.
		oParser.Parse("times", "<prayers city=\"Mecca\">\n <prayer name=\"Fajr\">04:10</prayer>\n <prayer name=\"Maghrib\">18:45</prayer>\n</prayers>");
		WaitFor(oCompleted);
		assertEquals("times", oCompleted.get(0).GetData("requestID"));
		qz_Parser.NodeEndPoint oTop = (qz_Parser.NodeEndPoint)oParser.GetTopLevelNode("times");
		assertEquals("Mecca", oParser.GetAttributeOfNode(oTop, "city"));
		qz_Parser.NodeEndPoint oPrayers = oParser.GetNodeByTagName(oTop, "prayer");
		// Counts come back as strings.
		assertEquals("2", oParser.GetCount(oPrayers));
		// Indexes are zero-based: "1" picks the second prayer, Maghrib.
		assertEquals("Maghrib", oParser.GetAttributeOfNode(oParser.GetNodeAtFromNode(oPrayers, "1"), "name"));
		assertEquals("04:10", oParser.GetValueOfNode(oParser.GetNodeByXPath(oTop, "prayer[@name='Fajr']")));
		// Bookmarking stores the node list under a name, so GetNodeAt can reach it later without
		// the top node.
		oParser.BookmarkNode("prayers", oPrayers);
		assertEquals("18:45", oParser.GetValueOfNode((qz_Parser.NodeEndPoint)oParser.GetNodeAt("prayers", "1")));

		// The root is never closed, so the text is not well-formed XML and raises the failed
		// event.
		oParser.Parse("bad", "<prayers>");
		WaitFor(oFailed);
		assertEquals("bad", oFailed.get(0).GetData("requestID"));

		// Cleared so that entry 0 below is the JSON parse's event, not the earlier XML one.
		oCompleted.clear();
		oParser.Parse("json", "{\"city\":\"Mecca\",\"prayers\":[{\"name\":\"Fajr\"},{\"name\":\"Maghrib\"}]}", "JSON");
		Idle();
		assertEquals("json", oCompleted.get(0).GetData("requestID"));
		JSONObject oJson = (JSONObject)oParser.GetTopLevelNode("json");
		// A top-level string member comes back as the plain string.
		assertEquals("Mecca", oParser.GetNodeByTagName(oJson, "city"));
		JSONArray oList = (JSONArray)oParser.GetNodeByTagName(oJson, "prayers");
		assertEquals("2", oParser.GetCount(oList));
		oParser.BookmarkNode("list", oList);
		assertEquals("Maghrib", oParser.GetNodeByTagName((JSONObject)oParser.GetNodeAt("list", "1"), "name"));

		oFailed.clear();
		oParser.Parse("badjson", "{\"city\":", "JSON");
		Idle();
		// Still one completed event: the malformed JSON raised only the failed event.
		assertEquals(1, oCompleted.size());
		assertEquals("badjson", oFailed.get(0).GetData("requestID"));

		// The two-argument form parses as XML after a JSON parse.
		oCompleted.clear();
		// The two-argument form is called right after a three-argument JSON call, and it still
		// parses as XML.
		oParser.Parse("medina", "<prayers city=\"Medina\"/>");
		WaitFor(oCompleted);
		assertEquals("Medina", oParser.GetAttributeOfNode((qz_Parser.NodeEndPoint)oParser.GetTopLevelNode("medina"), "city"));
	}

	@Test
	public void jsonRequestsKeepTheirDocumentsAndTextGettersReadNestedValues() throws Exception
	{
		StartFone.Launch();
		qz_Parser oParser = CloudTest.Add("application", "parser", new qz_Parser("parser"));
		// Neither JSON call is idled here, yet both documents can be read back immediately under
		// their own request IDs.
		oParser.Parse("mecca", "{\"city\":\"Mecca\",\"qibla\":{\"deg\":0},\"times\":{\"fajr\":\"04:10\"}}", "JSON");
		oParser.Parse("medina", "{\"city\":\"Medina\"}", "JSON");
		JSONObject oMecca = (JSONObject)oParser.GetTopLevelNode("mecca");
		assertEquals("Mecca", oParser.GetNodeByTagName(oMecca, "city"));
		// A key found below the top level comes back as JSON text, with quotes, unlike the
		// unquoted top-level city.
		assertEquals("\"04:10\"", oParser.GetNodeByTagName(oMecca, "fajr"));
		// Read through GetAttributeOfNode, the same nested value comes back unquoted.
		assertEquals("04:10", oParser.GetAttributeOfNode(oParser.GetNodeByXPath(oMecca, "times"), "fajr"));
		// A plain string is no node, so the getter answers "NO_DATA".
		assertEquals("NO_DATA", oParser.GetAttributeOfNode("Fajr", "name"));
	}

	@Test
	public void anXmlParseEndingAfterAReleaseIsDropped() throws Exception
	{
		StartFone.Launch();
		Idle();
		qz_Parser oParser = CloudTest.Add("application", "parser", new qz_Parser("parser"));
		List<qz_Argument> oCompleted = Events("parser", "WhenParseCompleted");
		oParser.Parse("times", "<prayers city=\"Mecca\"/>");
		// Waits until the parse has posted work to the main looper, then releases the parser
		// before that work runs.
		while(shadowOf(Looper.getMainLooper()).isIdle())
			Thread.sleep(10);
		oParser.ReleaseResources();
		Idle();
		assertEquals(0, oCompleted.size());
	}
}
