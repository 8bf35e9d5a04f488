/*
 * Parses a hand-written ICE envelope with IceResponse.deserialize and checks the typed tree it
 * produces. The checks cover version, cell, results with their document fields, expanded queries
 * and the transaction id. A Result and a DocFld are then written to a Parcel and read back.
 */
package com.fennenex.sdk.ice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IceResponseTest {

    @Test
    public void anIceResponseParsesIntoItsResults() {
        // Attributes are keyed with "@" and element text with "#text". "Result" and "DocFld"
        // appear both as an array and as a single object, and Rank both as a string and as a
        // number, so both forms must parse.
        String json = "{'@version':'1.2','Cell':{'Name':'local','@nhits':'2','@id':'c1','Result':["
                + "{'ResultTitle':'<b>Dates</b> Market','Summary':'Fresh <i>dates</i>','Source':{'@url':'http://localhost:8991/ad?q=dates'},'Rank':'1','DocFld':["
                + "{'@id':'BusinessName','@name':'name','#text':'Dates Market'},{'@id':'Categories','#text':'Food | Market'},"
                + "{'@id':'OpenHours','#text':'Mon 9-5 Tue 9-1'},{'@id':'Lat','#text':'21.42'},{'@id':'Rating','#text':'4.5'}]},"
                + "{'ResultTitle':'Figs','Rank':2,'DocFld':{'@id':'City','#text':'Makkah'}}],"
                + "'ExpandedQuery':{'Query':{'@type':'text','#text':'dates'},'KRLanguage':'en'}},"
                + "'ExpansionData':{'ExpandedQuery':{'Parts':{},'KRLanguage':'ar'},'AltQuery':{}},'Transaction':{'TransId':'t-1'}}";
        // The text has no apostrophes, so turning every single quote into a double quote yields
        // valid JSON.
        IceResponse.EnvelopeData envelope = new IceResponse(json.replace('\'', '"')).deserialize();

        assertEquals(1.2, envelope.version, 0);
        assertEquals("local", envelope.cell.name);
        assertEquals(2, envelope.cell.nhits);
        assertEquals(2, envelope.cell.results.size());
        IceResponse.Result dates = envelope.cell.results.get(0);
        // Markup is dropped from the title and summary, so "<b>Dates</b> Market" becomes "Dates
        // Market".
        assertEquals("Dates Market", dates.resultTitle);
        assertEquals("Fresh dates", dates.summary);
        assertEquals("http://localhost:8991/ad?q=dates", dates.sourceUrl);
        assertEquals(1, dates.rank);
        // Known DocFld ids also fill Result fields. Categories "Food | Market" splits into two
        // entries, OpenHours splits before each day, and Lat and Rating become numbers.
        assertEquals(5, dates.docFlds.size());
        assertEquals("name", dates.docFlds.get(0).name);
        assertEquals("Dates Market", dates.businessName);
        assertEquals(Arrays.asList("Food", "Market"), dates.categories);
        assertEquals(Arrays.asList("Mon 9-5", "Tue 9-1"), dates.openHours);
        assertEquals(21.42, dates.latitude, 0);
        assertEquals(4.5f, dates.rating, 0);
        assertEquals("Makkah", envelope.cell.results.get(1).city);
        assertEquals("dates", envelope.cell.expandedQuery.query.text);
        assertEquals("en", envelope.cell.expandedQuery.language);
        // An ExpandedQuery with no Query leaves query null, while the empty Parts and AltQuery
        // objects still give non-null values; the absent FacetRefs stays null.
        assertNull(envelope.expansionData.expandedQuery.query);
        assertNotNull(envelope.expansionData.expandedQuery.parts);
        assertEquals("ar", envelope.expansionData.expandedQuery.language);
        assertNotNull(envelope.expansionData.altQuery);
        assertNull(envelope.expansionData.facetRefs);
        assertEquals("t-1", envelope.transaction.transactionId);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(dates, 0);
        parcel.writeParcelable(dates.docFlds.get(0), 0);
        // Rewinding to position 0 lets the two objects be read back in the order they were
        // written.
        parcel.setDataPosition(0);
        IceResponse.Result unparcelled = parcel.readParcelable(IceResponse.class.getClassLoader());
        assertEquals("Dates Market", unparcelled.businessName);
        assertEquals(Arrays.asList("Mon 9-5", "Tue 9-1"), unparcelled.openHours);
        assertEquals("name", ((IceResponse.DocFld) parcel.readParcelable(IceResponse.class.getClassLoader())).name);
    }
}
