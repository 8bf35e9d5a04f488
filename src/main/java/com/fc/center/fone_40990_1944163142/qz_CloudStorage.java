package com.fc.center.fone_40990_1944163142;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Observers receive an Object[] {tableId, table} whenever a remote table load ends; table is null
 * when the load failed or the name was empty.
 */
public class qz_CloudStorage  
extends java.util.Observable {
	// Parameters to identify the kind of operation performed in onPostExecute()
		private static String FETCH_TABLES = "fetchTablesOperation";
		/**
		 * Operation tags travel as params[0] of RequestTask and pick the parser in onPostExecute.
		 */
		private static String LOAD_REMOTE_TABLE = "loadRemoteTableOperation";
		/**
		 * Keyed by remote table id; loadRemoteTable and loadRemoteTableWithFilters use the table
		 * name as both id and name.
		 */
		public HashMap<String, qz_RemoteTable> tables = null;
		private String serverUrl = "";
		
	// Constructor
		public qz_CloudStorage() {
            tables = new HashMap<String, qz_RemoteTable>();			
		}		
				
	// This operation downloads the data of all the remote tables (names, ids and schema) from the server 
		public void fetchTables() {
		// Get the server IP from the build properties
			serverUrl = Utils.GetServerIP(Utils.g_oService);
		// Get the app "source"		
			String strSource = Utils.GetFoneSource(Utils.g_oService);
		// Get the app "pid"		
			String strPid = Utils.GetFonePid(Utils.g_oService);
			
		// Make the server request
			String strServiceUrl = "http://" + serverUrl + "/action/fcdatastore/list?pid=" + strPid + "&source=" + strSource;
			// Runs asynchronously. This operation never notifies observers; its results only show
			// up as new entries in tables.
			new RequestTask().execute(FETCH_TABLES, strServiceUrl);
		}
	
	// This operation downloads data imported to the app project for the CloudStorage table <remoteTableName>
		public void loadRemoteTable(String remoteTableName) {
		// Get the server IP from the build properties
			serverUrl = Utils.GetServerIP(Utils.g_oService);
		// Get the app "source"		
			String strSource = Utils.GetFoneSource(Utils.g_oService);
		// Get the app "pid"		
			String strPid = Utils.GetFonePid(Utils.g_oService);
		
		// Avoid loading empty tables
			String loadingTableId = remoteTableName;
			// A null or empty name sends the failure notification at once, before returning, and
			// makes no request.
			if (loadingTableId == null || loadingTableId.length()<=0) {
			// The remote does not exist: cancel the loading and notify the caller
				NotifyRemoteTableLoaded(loadingTableId, null); return;
			}

		// Add a new remote_table object to the CloudStorage component	
			qz_RemoteTable remoteTable = new qz_RemoteTable(remoteTableName, remoteTableName);
			// The entry must exist before the response arrives, because setTableSchema and
			// populateTable look the table up by this key. It replaces any earlier object stored
			// under the same name.
			tables.put(remoteTableName, remoteTable);
			
		// Make the server request
			String strServiceUrl = 
				"http://" + serverUrl + "/action/fcdatastore/get?pid=" + strPid + "&datastore_name=" + Uri.encode(loadingTableId) + "&type=xml" +
				"&source=" + strSource;			
		
			// The third parameter is read back as params[2] so the response is applied to this
			// table.
			new RequestTask().execute(LOAD_REMOTE_TABLE, strServiceUrl, loadingTableId);
		}
		
	// This operation downloads data imported to the app project for the CloudStorage table <remoteTableName>, using the filters in <filters>
		public void loadRemoteTableWithFilters(String remoteTableName, ArrayList<String[]> filters) {					
		// Get the server IP from the build properties
			serverUrl = Utils.GetServerIP(Utils.g_oService);
		// Get the app "source"		
			String strSource = Utils.GetFoneSource(Utils.g_oService);
		// Get the app "pid"		
			String strPid = Utils.GetFonePid(Utils.g_oService);
			
		// Avoid loading empty tables
			String loadingTableId = remoteTableName;
			if (loadingTableId == null || loadingTableId.length()<=0) {
			// The remote does not exist: cancel the loading and notify the caller
				NotifyRemoteTableLoaded(loadingTableId, null); return;
			}
			
		// Add a new remote_table object to the CloudStorage component
			qz_RemoteTable remoteTable = new qz_RemoteTable(remoteTableName, remoteTableName);
			tables.put(remoteTableName, remoteTable);
			
		// Make the server request
		// Only the last filter of the vector will be applied
			String[] filter = filters.get(filters.size()-1); 
			// Each filter is {policy, column, rule, value}; the list must hold at least one entry
			// or the get above throws.
			String colName = filter[1];
			String value = filter[3];
			// Example: {"ALLOW", "price", "LESS THAN", "10"} gives "price<10", and with "BLOCK" it
			// gives "price>10". CONTAINS adds no operator, giving "price10".
			String filterDef = colName + getFilterOperator(filter) + value;

			// The rule is percent-encoded so characters such as '<', '=' and '!' stay inside the
			// query value.
			String strServiceUrl = 
				"http://" + serverUrl + "/action/fcdatastore/get?pid=" + strPid + "&datastore_name=" + Uri.encode(loadingTableId) + "&type=xml" +
				"&source=" + strSource +
				"&rules[]=" + Uri.encode(filterDef);
		
			new RequestTask().execute(LOAD_REMOTE_TABLE, strServiceUrl, loadingTableId);
		}
		
	// Return the operator (>,<,!=,=,...) of a filtering rule
		private String getFilterOperator(String[] filter) {
			// A rule that matches none of the names yields an empty operator, the same as
			// CONTAINS.
			String operator = "";
			
			String filterPolicy = filter[0];
			String filterRule = filter[2];
			// BLOCK swaps the comparison: LESS THAN becomes '>', EQUAL becomes '!=' and GREATER
			// THAN becomes '<'.
			if (filterPolicy.equals("BLOCK")) {
				if (filterRule.equals("CONTAINS")) operator = "";
				else if (filterRule.equals("LESS THAN")) operator = ">";
				else if (filterRule.equals("EQUAL")) operator = "!=";				
				else if (filterRule.equals("GREATER THAN")) operator = "<";
			}
			else {
				if (filterRule.equals("CONTAINS")) operator = "";
				else if (filterRule.equals("LESS THAN")) operator = "<";
				else if (filterRule.equals("EQUAL")) operator = "=";
				else if (filterRule.equals("GREATER THAN")) operator = ">";
			}

			return operator;
		}
		
	/**
	 * Parses the response (XML info) from the Remote Tables service, that contains the schema of all the remote tables  
	 * @param in Response stream
	 */
		private void parseDatastoresResponse(InputStream in) {
			// A null stream is only logged; tables stays unchanged and observers are not told.
			if (in == null) {
				Log.i("TRACE", "Error: unable to download Remote Tables info: stream is null.");
				return;
			}
			
			// No table id, because a datastore list carries no per-table schema to apply.
			CloudStorageXmlParser parser = new CloudStorageXmlParser(null);
			ArrayList<Datastore> entries = new ArrayList<Datastore>();
			
			try {
				// parseDatastores closes the stream even on failure. An id already in tables is
				// replaced by an empty table.
				entries = parser.parseDatastores(in);
				for (int i=0; i < entries.size(); i++)
					createTable(entries.get(i));
				
				Log.i("TRACE", "Remote Tables info downloaded!");
			} catch (XmlPullParserException exc) {
				Log.i("TRACE", "Unable to download Remote Tables info. XmlPullParserException: " + exc.getMessage());
			} catch (IOException exc) {
				Log.i("TRACE", "Unable to download Remote Tables info. IOException: " + exc.getMessage());
			}			
		}
		
	/**
	 * Parses the response (XML info) from the service, that contains the data of a remote table <loadedTableId>
	 * @param in Response stream
	 */
		private void parseRemoteTableResponse(InputStream in, String loadedTableId) {
			// A null stream is reported to observers as a failed load.
			if (in == null) {
				NotifyRemoteTableLoaded(loadedTableId, null);
				return;
			}
			else {
				// The parser applies any datastore_schema in the response to this table while it
				// reads.
				CloudStorageXmlParser parser = new CloudStorageXmlParser(loadedTableId);
				
				ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
				
				try {
					// rows is null when the schema was missing or invalid; populateTable then
					// reports the failure.
					rows = parser.parseRows(in);
					populateTable(rows, loadedTableId);
				} catch (XmlPullParserException exc) {
					Log.i("TRACE", "XmlPullParserException: " + exc.getMessage());
		    		NotifyRemoteTableLoaded(loadedTableId, null);
				} catch (IOException exc) {
					Log.i("TRACE", "IOException: " + exc.getMessage());
		    		NotifyRemoteTableLoaded(loadedTableId, null);
				}
			}			
		}
					
	// Creates a new remote table (with no rows)
		private void createTable(Datastore ds) {
			// The parsed datastoreSchema is not applied here, so the new table starts without
			// columns.
			String tableId = ds.datastoreId;
			String tableName = ds.datastoreName;
			
		// Add a new remote_table object to the CloudStorage component
			qz_RemoteTable remoteTable = new qz_RemoteTable(tableId, tableName);
			tables.put(tableId, remoteTable);
		}
		
	// Sets the schema of the remote table <tableId> using the data in jsonSchema 
		private void setTableSchema(String tableId, JSONArray jsonSchema) throws JSONException {
			// The table must already be in tables. Rows and columns are cleared first, so the new
			// schema replaces the old one rather than merging with it.
			qz_RemoteTable remoteTable = tables.get(tableId);
			remoteTable.DeleteAllRows();
			remoteTable.RemoveAllColumns();

			JSONObject column = null;
			String colType = "", colName = "";			
			for (int i=0; i < jsonSchema.length(); i++) {
				try {
					column = jsonSchema.getJSONObject(i);
					colType = column.getString("type");
					colName = column.getString("value");
					try {
						// Names arrive URL-encoded, so a '+' becomes a space. UTF-8 is always
						// available in Java, so the catch is not reached in practice.
						colName = URLDecoder.decode(colName, "UTF-8");
					} catch (UnsupportedEncodingException exc) {
						Log.i("TRACE", "Unable to decode column name: " + exc.getMessage());
					}					
					remoteTable.AddColumnOfType(colName, remoteTable.getTypeConstant(colType));
				} catch (JSONException exc) {
					// Rethrown so that readRowsFeed returns null and the whole load fails; columns
					// added before the bad entry remain.
					throw exc;
				}
			}

			tables.put(tableId, remoteTable);
		}		
			
	// Populates the <remoteTableName> table with the entries in <rows>. 
		private void populateTable(ArrayList<HashMap<String,String>> rows, String loadedTableId) {
			if (rows == null) {
				NotifyRemoteTableLoaded(loadedTableId, null);
				return;
			}
			
			qz_RemoteTable updatingTable = tables.get(loadedTableId);
			// Rows and image URL arrays are reset so a reload replaces the earlier data instead of
			// appending to it.
			updatingTable.DeleteAllRows();
			updatingTable.resetImageUrlArrays();
			
			for (int i=0; i < rows.size(); i++) {
				// Each parsed row adds one table row, and its values go to
				// GetLastInsertedRowIndex, which is that new row.
				updatingTable.AddNewRow();
				
				HashMap<String,String> currentRow = rows.get(i);
				Set<String> keys = currentRow.keySet();
				for (Iterator<String> it = keys.iterator(); it.hasNext();) {
					String colName = it.next();
					String value = currentRow.get(colName);
					String colType = "";
					try {
						// Both column names and values are URL-decoded before the column type is
						// looked up by name.
						colName = URLDecoder.decode(colName, "UTF-8");
						value = URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException exc) {
						Log.i("TRACE", "Unable to decode value: " + exc.getMessage());
					}
					colType = updatingTable.GetTypeOfColumn(colName);
					updatingTable.setElement(colType, updatingTable.GetLastInsertedRowIndex(), colName, value);
				}				
			}
			
			// Observers hear of success only once DidLoadAllRemoteData returns true.
			if (updatingTable.DidLoadAllRemoteData()) 
	    		NotifyRemoteTableLoaded(loadedTableId, updatingTable);								
		}
		
	// Notify to the observers connected to this object that the remote table <tabeId> was loaded and its data can be used by the app
		public void NotifyRemoteTableLoaded(String tableId, qz_RemoteTable table) {
			// A null table leaves the map as it was.
			if (table!=null) tables.put(table.remoteTableId, table);
			Object data[] = {tableId, table}; 			
	    	// Observable ignores notifyObservers unless setChanged was called first.
	    	setChanged();
        	notifyObservers(data);
		}
		
	/**
	 * Class used to perform a single web service request 
	 */
		class RequestTask extends AsyncTask<String, Void, InputStream> {
			private String loadingTableId = "";
			private String currentOperation = "";
			
			@Override
			protected InputStream doInBackground(String... params) {
    			InputStream responseStream = null;
				currentOperation = params[0];
				if (currentOperation.equals(LOAD_REMOTE_TABLE) && params.length>2)
					loadingTableId = params[2];
    			
	    		try {
	    			URL url = new URL(params[1]);
	    			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
	    			
	    			if (serverUrl.contains("datastore-host.example"))
	    				urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));
	    			
	    			urlConnection.setRequestMethod("GET");
	    			// A read that stalls for 10,000 ms throws an IOException, which is logged and
	    			// returns null.
	    			urlConnection.setReadTimeout(10000);
	    			urlConnection.connect();
	    			int responseCode = urlConnection.getResponseCode();
	    			// Any status code below 400 counts as success.
	    			if (responseCode < 400) {
		                InputStream in = urlConnection.getInputStream();
		                // The whole body is buffered here so that parsing on the main thread does
		                // no network I/O. Line breaks become "\n", and a final one is always
		                // added.
		                InputStreamReader isr = new InputStreamReader(in);
		                BufferedReader reader = new BufferedReader(isr);

		                StringBuilder stringBuilder = new StringBuilder();
		                String line = null;
		                while ((line = reader.readLine()) != null)
		                	stringBuilder.append(line + "\n");		                

		                // Re-encoded as UTF-8 to match the encoding given to the XML parser.
		                byte[] buffer = stringBuilder.toString().getBytes("UTF-8");
		                responseStream = new ByteArrayInputStream(buffer);
	    			}
	    			else {
	    				Log.i("TRACE", "Unable to download CloudStorage data. Server response code: " + responseCode);
	    				urlConnection.getErrorStream();
	    				return null;
	    			}	    				
	    		} catch (MalformedURLException exc) {
	    			Log.i("TRACE", "MalformedURLException: " + exc.getMessage());
	    		} catch (IOException exc) {
	    			Log.i("TRACE", "IOException: " + exc.getMessage());
	    		} catch (Exception exc) {
	    			Log.i("TRACE", "Exception: " + exc.getMessage());
	    		}	    			    		 
	    		
	    		// Still null after any exception, which onPostExecute treats as a failure.
	    		return responseStream;
	    	}
			
			@Override
			protected void onPostExecute(InputStream data) {	
				super.onPostExecute(data);
				if (data != null) {				
					if (currentOperation.equals(FETCH_TABLES)) {
						parseDatastoresResponse(data);
					}
					else if (currentOperation.equals(LOAD_REMOTE_TABLE)) {
						parseRemoteTableResponse(data, loadingTableId);
					}
				}
				// An HTTP error or a failed request tells the table here, on the main thread.
				else if (currentOperation.equals(LOAD_REMOTE_TABLE))
					NotifyRemoteTableLoaded(loadingTableId, null);
			}		
		}
	
		/**
		 * Fields are null when the datastore element lacks that child or its schema JSON is
		 * invalid.
		 */
		public static class Datastore {
	        public final String datastoreId;
	        public final String datastoreName; 
	        public final JSONArray datastoreSchema;
	     
	        private Datastore(String datastore_id, String datastore_name, JSONArray datastore_schema) {
	            datastoreId = datastore_id;
	            datastoreName = datastore_name;
	            datastoreSchema = datastore_schema;
	        }
	    }
	
	/**
	 * XML Parser for the responses of the Remote Tables service
	 */
		class CloudStorageXmlParser {
			// We don't use namespaces
			private final String ns = null;
			private String parsingTableId = null;
			
			/**
			 * tableId is the table that a datastore_schema in a rows response updates; it is null
			 * when parsing the datastore list.
			 */
			public CloudStorageXmlParser(String tableId) {
				parsingTableId = tableId;
			}
		
			/**
			 * Expects the nesting fonerap > qzresponse > datastores > datastore; the stream is
			 * closed even when parsing throws.
			 */
			public ArrayList<Datastore> parseDatastores(InputStream in) throws XmlPullParserException, IOException {
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(in, "UTF-8");
					parser.nextTag();
					return readDatastoresFeed(parser);
				} finally {
					in.close();
				}
			}
			
			/**
			 * Expects a root element named data holding row and datastore_schema elements.
			 */
			public ArrayList<HashMap<String,String>> parseRows(InputStream in) throws XmlPullParserException, IOException {
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(in, "UTF-8");
					parser.nextTag();
					return readRowsFeed(parser);
				} finally {
					in.close();
				}
			}
			
		/**
		 * Parses a single table XML document and returns a vector with the rows in the database
		 * @param parser XmlPullParser for the document
		 * @return The rows, or null if the schema is missing or invalid
		 * @throws XmlPullParserException
		 * @throws IOException
		 */
			private ArrayList<HashMap<String,String>> readRowsFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
				ArrayList<HashMap<String,String>> entries = new ArrayList<HashMap<String,String>>();
		 
				parser.require(XmlPullParser.START_TAG, ns, "data");			
				// The schema found in the document is applied to the table <parsingTableId>
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG)
						continue;
					String name = parser.getName();
					if(name.equals("row")){
						entries.add(readRow(parser));
					} else if(name.equals("datastore_schema")) {
						String ds_schema = readDatastoreSchema(parser);
						
						// A missing or empty schema discards every row read so far, so the load
						// fails.
						if (ds_schema == null || ds_schema.length() == 0) { 
							return null;
						}
						
						JSONArray json_schema = null;
						try {
							json_schema = new JSONArray(ds_schema);
							// Runs during parsing, so a second schema element replaces the first.
							setTableSchema(parsingTableId, json_schema);
						} catch (JSONException exc) {
							Log.i("TRACE", "JSONException: " + exc.getMessage());
							return null;
						}
					}
					else {
						skip(parser);
					}
				}
						
				return entries;
			}
		 
		// Reads the column values of a single row, keyed by column name
			private HashMap<String,String> readRow(XmlPullParser parser) throws XmlPullParserException, IOException {
				// Each child element becomes column name to text. An empty element gives "", and a
				// repeated name keeps its last value.
				HashMap<String,String> values = new HashMap<String,String>();
		 
				parser.require(XmlPullParser.START_TAG, ns, "row");
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					String value = readText(parser);
					values.put(name, value);
				}  
				return values;
			}

		// Parses the response of a web service request for a list of remote tables
			private ArrayList<Datastore> readDatastoresFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
				ArrayList<Datastore> entries = new ArrayList<Datastore>();
		 
				parser.require(XmlPullParser.START_TAG, ns, "fonerap");
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if(name.equals("qzresponse")){
						// A later qzresponse replaces the list from an earlier one; without one
						// the result is empty.
						entries = readQzresponse(parser);
					} else {
						skip(parser);
					}
				}  
				return entries;
			}
		    
			private ArrayList<Datastore> readQzresponse(XmlPullParser parser) throws XmlPullParserException, IOException {
				ArrayList<Datastore> entries = new ArrayList<Datastore>();
		 
				parser.require(XmlPullParser.START_TAG, ns, "qzresponse");
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if(name.equals("datastores")){
						entries = readDatastores(parser);
					} else {
						skip(parser);
					}
				}
				return entries;
			}	
			
			private ArrayList<Datastore> readDatastores(XmlPullParser parser) throws XmlPullParserException, IOException {
				ArrayList<Datastore> entries = new ArrayList<Datastore>();
		 
				parser.require(XmlPullParser.START_TAG, ns, "datastores");
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if(name.equals("datastore")) {
						entries.add(readDatastore(parser));
					} 
					else {
						skip(parser);
					}
				}
				return entries;
			}		
			
			/**
			 * Schema text that is empty or not JSON is logged and leaves the schema null.
			 */
			private Datastore readDatastore(XmlPullParser parser) throws XmlPullParserException, IOException {
				parser.require(XmlPullParser.START_TAG, ns, "datastore");
				String ds_id = null;
				String ds_name = null; 
				JSONArray json_schema = null;
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG)
						continue;
					String name = parser.getName();
					if (name.equals("datastore_id"))
						ds_id = readDatastoreId(parser);
					else if (name.equals("datastore_name"))
						ds_name = readDatastoreName(parser);
					else if (name.equals("datastore_schema")) {
						String ds_schema = readDatastoreSchema(parser);
						try {
							json_schema = new JSONArray(ds_schema);
						} catch (JSONException exc) {
							Log.i("TRACE", "JSONException: " + exc.getMessage());
						}
					}
					else 
						skip(parser);
				}
				return new Datastore(ds_id, ds_name, json_schema);
			}
			
			private String readDatastoreId(XmlPullParser parser) throws IOException, XmlPullParserException {
				parser.require(XmlPullParser.START_TAG, ns, "datastore_id");
				String id = readText(parser);
				// The end-tag check fails the parse if the element held anything besides text.
				parser.require(XmlPullParser.END_TAG, ns, "datastore_id");
				return id;
			}
			
			private String readDatastoreName(XmlPullParser parser) throws IOException, XmlPullParserException {
				parser.require(XmlPullParser.START_TAG, ns, "datastore_name");
				String name = readText(parser);
				parser.require(XmlPullParser.END_TAG, ns, "datastore_name");
				return name;
			}
			
			private String readDatastoreSchema(XmlPullParser parser) throws IOException, XmlPullParserException {
				parser.require(XmlPullParser.START_TAG, ns, "datastore_schema");
				String schema = readText(parser);
				parser.require(XmlPullParser.END_TAG, ns, "datastore_schema");
				return schema;
			}		

			/**
			 * Returns "" when the next event is not text, as with an empty element. After text,
			 * nextTag moves onto the closing tag that callers then require.
			 */
			private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
				String result = "";
				if (parser.next() == XmlPullParser.TEXT) {
					result = parser.getText();
					parser.nextTag();
				}
				return result;
			}
		 
		//	Skips to the next xml tag
			private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
				// Must start on a start tag. depth tracks nesting until the matching end tag: for
				// <a><b/></a> it goes 1, 2, 1, 0.
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					throw new IllegalStateException();
				}
				int depth = 1;
				while (depth != 0) {
					switch (parser.next()) {
					case XmlPullParser.END_TAG:
						depth--;
						break;
					case XmlPullParser.START_TAG:
						depth++;
						break;
					}
				}
			} 		
		}	 
}
