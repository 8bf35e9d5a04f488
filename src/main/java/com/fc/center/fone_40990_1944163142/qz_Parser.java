package com.fc.center.fone_40990_1944163142;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class qz_Parser extends qz_Base {
	
	// Parser Argument names
	private static final String PARSER_ARGUMENT_REQUESTID = "requestID";
	
	// Class variables
	private String m_strID							= "";
	private DocumentBuilderFactory m_oDocumentBuilderFactory 	= null;
	private DocumentBuilder m_oDocumentBuilder		= null;
	
	
	// Map to hold all the end points. Tag name, end point node
	private HashMap<String, NodeEndPoint >m_oHashMapNode = null;	
	private HashMap<String, Document > m_oHashMapNodeMaster = null;	
	
	private String m_strParserType					= "XML";
	private JSONObject m_oJSONObject 				= null;
	private HashMap<String, Object> m_oHashMapJSONNode 	= null;	
	private final HashMap<String, JSONObject> m_oHashMapJSONMaster = new HashMap<String, JSONObject>();
	
	// Constructor
	public qz_Parser(String n_strId) {
		m_strID 					= n_strId;
		init();
	}
	
	// Release resources
	@Override
	public void ReleaseResources() {
		// After release the maps and builder are null, so later parse or bookmark calls hit the
		// caught NullPointerExceptions and do nothing.
		if (m_oDocumentBuilder != null ) {
			m_oDocumentBuilder.reset();
			m_oDocumentBuilder = null;
		}
		
		if (m_oHashMapNode != null) {
			m_oHashMapNode.clear();
			m_oHashMapNode = null;
		}
		if (m_oHashMapNodeMaster != null) {
			m_oHashMapNodeMaster.clear();
			m_oHashMapNodeMaster = null;
		}
		
		if (m_oHashMapJSONNode != null) {
			m_oHashMapJSONNode.clear();
			m_oHashMapJSONNode = null;
		}
		m_oHashMapJSONMaster.clear();
	}
	
	// Initialize
	private void init() {
		m_oDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
		m_oDocumentBuilderFactory.setIgnoringElementContentWhitespace(true);
		// Do not resolve external entities where the platform parser supports these features
		try {
			// Disabling external entities keeps parsed input from pulling in outside resources;
			// unsupported features are skipped rather than failing setup.
			m_oDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			m_oDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Features not supported by this parser
		}
        try {
			// If creation fails the builder stays null, and every parse then fails and reports
			// WhenParseFailed.
			m_oDocumentBuilder = m_oDocumentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Do nothing			
		}
        m_oHashMapNode = new HashMap<String, NodeEndPoint>();
        m_oHashMapNodeMaster = new HashMap<String, Document>();
        m_oHashMapJSONNode = new HashMap<String, Object>();
	}
	
	private void removeWhiteSpaceNodes(Node n_oNodeParent) {
		try {
			if (n_oNodeParent.getChildNodes() != null) {
				int iCount = n_oNodeParent.getChildNodes().getLength();
				// The count is taken once before removals; each removal shifts later children down
				// one index, so a text node right after a removed one is skipped and late indexes
				// return null, which the null check tolerates.
				for (int i=0; i < iCount; i++) {
					if ((n_oNodeParent.getChildNodes().item(i) != null) && 
							(n_oNodeParent.getChildNodes().item(i).getNodeType() == Node.TEXT_NODE)) {
						n_oNodeParent.removeChild(n_oNodeParent.getChildNodes().item(i));
					}
				}
			}
		} catch (NullPointerException e) {
			// Do nothing
		}

	}
		
	// Parse for a given XML with default parser type i.e. XML
	public void Parse(String n_strRequestKey, String n_strXML) {
		m_strParserType = "XML";
		String[] arrParams = {n_strXML, n_strRequestKey};
		ParseXMLTask oParseXMLTask = new ParseXMLTask();
		oParseXMLTask.execute(arrParams);
	}
	
	// Parse for a given XML or JSon
	public void Parse(String n_strRequestKey, String n_strXML, String n_strType) {
		// The type is shared by the whole parser, so a later call with another type changes how
		// GetTopLevelNode, GetNodeAt and GetNodeFromBookmark read every earlier request.
		m_strParserType = n_strType;
		String[] arrParams = {n_strXML, n_strRequestKey, n_strType};
		if (n_strType.equalsIgnoreCase("XML")) {
			ParseXMLTask oParseXMLTask = new ParseXMLTask();
			oParseXMLTask.execute(arrParams);
		}
		else {
			// The JSON branch completes synchronously, so its event is queued before Parse
			// returns, unlike the XML branch which fires later from the background task. Text that
			// is no JSON object fails.
			m_oJSONObject = GetJSONObject(n_strXML);
			m_oHashMapJSONMaster.put(n_strRequestKey, m_oJSONObject);
			qz_Argument oArgs = new qz_Argument();
			oArgs.SetData(PARSER_ARGUMENT_REQUESTID, n_strRequestKey);
			qz_ApplicationLogic.HandleCustomEvents(m_strID, m_oJSONObject == null ? "WhenParseFailed" : "WhenParseCompleted", oArgs);
		}
		
	}
	
	private JSONObject GetJSONObject (String n_strJsonString) {
		JSONObject oJSONObject = null;
			try {
						oJSONObject = new JSONObject(n_strJsonString);
				} catch (JSONException e) {
						//Do nothing
			}	
		if (oJSONObject == null ) {
			try {
				// Parsing an empty string throws, so an invalid input leaves this method returning
				// null.
				oJSONObject = new JSONObject("");
			} catch (JSONException e) {
				// Do nothing
			}
		}	
		return oJSONObject;		
	}
	
	private JSONArray GetJSONArray (JSONObject n_oJSONobject, String n_strTag) {
		JSONArray oJSONArray = null;
			try {
						oJSONArray = n_oJSONobject.getJSONArray(n_strTag);
				} catch (JSONException e) {
						//Do nothing
			}	
		if (oJSONArray == null ) {
			try {
				// Falls back to the array under the empty key; when that is also absent the method
				// returns null, which callers treat as "not an array".
				oJSONArray = n_oJSONobject.getJSONArray("");
			} catch (JSONException e) {
				// Do nothing
			}
		}	
		return oJSONArray;		
	}
	
	
	
	public Object GetTopLevelNode (String n_strRequestKey) {
		Object oReturnObject = null;
		if (m_strParserType.equalsIgnoreCase("XML")) {
			try {
				Document oDocument = m_oHashMapNodeMaster.get(n_strRequestKey);
				Node oNode  = oDocument.getDocumentElement();
				// Text children are removed in place on the stored document each time the top node
				// is requested.
				removeWhiteSpaceNodes(oNode);
				oReturnObject = new NodeEndPoint(oNode);
			} catch (NullPointerException e) {
				// Do nothing
			}	
			
			// XML lookups never return null; an empty NodeEndPoint stands for "not found" and
			// later getters turn it into "0" or "NO_DATA".
			if (oReturnObject == null) {
				oReturnObject = new NodeEndPoint(null);
			}	
		}
		else {
			oReturnObject = m_oHashMapJSONMaster.get(n_strRequestKey);
		}		
		return oReturnObject;	
	}
	
	
	// Gets the JSON nodes by tag name
	private String GetJSONNode (JSONObject n_oObjectEndPoint, String n_strTagName) {
		String strJsonNodebyTag = "";
		String strJson = n_oObjectEndPoint.toString();
		
		// Matches the tag text anywhere, including inside values or longer keys, so the first
		// occurrence decides the result.
		if (strJson.contains(n_strTagName)){
			int iStartIndex;
			int iEndIndex;
			// The +2 assumes the tag is written as "tag": with no space; for {"ab":"x"} and tag ab
			// the start is 2+2+2=6, giving "x" with its quotes up to the first closing brace after
			// it, which need not be the one closing this value.
			iStartIndex = strJson.indexOf(n_strTagName) + n_strTagName.length() +  2; // skip the closing quote and the colon
			iEndIndex = strJson.indexOf("}", iStartIndex);
			strJsonNodebyTag = strJson.substring(iStartIndex, iEndIndex);
		}	
		
		return  strJsonNodebyTag;
		
	}
	
	// Gets the JSON element by tag name
	public Object GetNodeByTagName (JSONObject n_oObjectEndPoint, String n_strTagName) {
		JSONArray oJSONArray = GetJSONArray(n_oObjectEndPoint, n_strTagName);
		String strNode = null;
    	Object oObject = null;
		if (oJSONArray != null) {
			oObject = oJSONArray;
		}
		else {
			try {		
					strNode = n_oObjectEndPoint.getString(n_strTagName);				  
					// Any value containing a brace is reparsed as an object; if that fails the
					// caught exception leaves the raw string already not set, so the text fallback
					// below is used.
					if (strNode.contains("{")) {
						oObject = new JSONObject(strNode);
					}
					else {
						oObject = strNode;
					}
			  } catch (JSONException e) {
			  			//Do nothing
			  }
		  }	
		  // Reached when the tag is neither an array nor a string value; falls back to raw text
		  // slicing, which returns "" when the tag text is absent.
		  if (oObject == null) {
			  oObject = GetJSONNode(n_oObjectEndPoint, n_strTagName);
		  }	 
		  return  oObject;		
	}
	
	// Gets the XML element by name
	public NodeEndPoint GetNodeByTagName (NodeEndPoint n_oObjectEndPoint, String n_strTagName) {
		NodeEndPoint oNodeEndPointReturn = null;
		
		try {
		Object oObject = n_oObjectEndPoint.Get();
		Node oNodeParent = null;
		if (oObject instanceof NodeList ) {
			// Only the first matching node is searched from; further entries of a list are
			// ignored.
			oNodeParent = ((NodeList) oObject).item(0); // For the time being assume only one node is returned.
		}
		else if (oObject instanceof  Node) {
			oNodeParent = (Node)	oObject;
		}

			Element e = (Element)oNodeParent;      
			NodeList oNodeList = e.getElementsByTagName(n_strTagName);
			oNodeEndPointReturn = new NodeEndPoint(oNodeList); 
		} catch (NullPointerException e) {
			// Do nothing
		}
		
		if (oNodeEndPointReturn == null) {
			oNodeEndPointReturn = new NodeEndPoint(null);
		}	
		return oNodeEndPointReturn;
	}
	
	public String GetNodeByXPath (JSONObject n_oObjectEndPoint, String n_strXPath) {
		String strJsonNodebyTag = GetJSONNode(n_oObjectEndPoint, n_strXPath);
		return  strJsonNodebyTag;		
	}
	
	// Gets the XML nodes by XPath
	public NodeEndPoint GetNodeByXPath (NodeEndPoint n_oObjectEndPoint, String n_strXPath) {
		NodeEndPoint oNodeEndPointReturn = null;
		try {
		Object oObject = n_oObjectEndPoint.Get();
		Node oNodeParent = null;
		if (oObject instanceof NodeList ) {
			oNodeParent = ((NodeList) oObject).item(0); // For the time being assume only one node is returned.
		}
		else if (oObject instanceof  Node) {
			oNodeParent = (Node)	oObject;
		}
			Element e = (Element)oNodeParent;
			XPath xpath = XPathFactory.newInstance().newXPath(); 
			// The XPath is evaluated relative to the parent element, so relative paths start from
			// that node.
			NodeList oNodeList =  (NodeList) xpath.evaluate(n_strXPath, e, XPathConstants.NODESET);
			oNodeEndPointReturn = new NodeEndPoint(oNodeList);  
		} catch (NullPointerException | XPathExpressionException e) {
			// Do nothing
		}
		
		if (oNodeEndPointReturn == null) {
			oNodeEndPointReturn = new NodeEndPoint(null);
		}	
		return oNodeEndPointReturn;
	}
	
	public String GetCount (JSONArray n_oObjectEndPoint) {
		return n_oObjectEndPoint.length() + "";
	}
	
	public String GetCount (NodeEndPoint n_oObjectEndPoint) {
		String strReturnMe = "0";
		try {
			Object oObject = n_oObjectEndPoint.Get();
			if (oObject == null) {
			   strReturnMe = "0";
			}
			else {
				if (oObject instanceof NodeList ) {
					strReturnMe = Integer.toString(((NodeList) oObject).getLength());
				}
				else if (oObject instanceof  Node) {
					strReturnMe = Integer.toString (1);
				}
			}
		} catch (NullPointerException e) {
			// Do nothing
		}
		return strReturnMe;
	}
	
	public Object GetNodeAt (String n_strBookmarkKey, String n_strIndex){
		Object oReturnObject = null;
		if (m_strParserType.equalsIgnoreCase("XML")) {
			NodeEndPoint oNodeEndPointReturn = (NodeEndPoint) GetNodeFromBookmark(n_strBookmarkKey);
			oReturnObject = GetNodeAtFromNode(oNodeEndPointReturn, n_strIndex);
		}
		else {
			int iIndex = Utils.getIntValueOfString(n_strIndex);
			// Throws ClassCastException if the bookmark under this key holds a JSONObject or
			// String rather than an array.
			JSONArray oJSONArray = (JSONArray) m_oHashMapJSONNode.get(n_strBookmarkKey);			
			try {
				oReturnObject = oJSONArray.get(iIndex);
			} catch (JSONException e) {
				// Do nothing
			}
		}
		return oReturnObject;
	}

	// Gets the XML nodes given the index 
	public NodeEndPoint GetNodeAtFromNode(NodeEndPoint n_oObjectEndPoint, String n_strIndex) {
		NodeEndPoint oNodeEndPointReturn = null;
		int iIndex = Utils.getIntValueOfString(n_strIndex);
		try {
			Object oObject = n_oObjectEndPoint.Get();
			if (oObject instanceof NodeList) {
				// An index past the end yields item() null, which becomes an empty NodeEndPoint
				// below.
				oNodeEndPointReturn = new NodeEndPoint( ((NodeList) oObject).item(iIndex) ); 
			}
			else if (oObject instanceof  Node) {
				// A single node acts as a one-element list: only index 0 returns it.
				if (iIndex == 0) {
					oNodeEndPointReturn = new NodeEndPoint( oObject );
				}

			}
		} catch (NullPointerException e) {
			// Do nothing
		}
		
		if (oNodeEndPointReturn == null) {
			oNodeEndPointReturn = new NodeEndPoint(null);
		}	
		
		return oNodeEndPointReturn;
	}

	// Returns the given string value as is
	public String GetValueOfNode(String n_oObjectEndPoint) {
		return(n_oObjectEndPoint);
	}
	
	// Gets the value of the XML node
	public String GetValueOfNode(NodeEndPoint n_oObjectEndPoint) {
		String strNodeValue = "NO_DATA";
		
		try {
			Object oObject = n_oObjectEndPoint.Get();
			if (oObject instanceof Node) {
				// Takes only the first child's value, so an element with no children, or with a
				// child element first, gives "NO_DATA" or a null value.
				strNodeValue = ((Node) oObject).getFirstChild().getNodeValue();
			}
			else if (oObject instanceof NodeList){
				strNodeValue = ((NodeList) oObject).item(0).getFirstChild().getNodeValue();	
			}
			else {
				strNodeValue = "NO_DATA";
			}
		} catch (NullPointerException e) {
			// Do nothing
		}
		
		return strNodeValue;	
	}
	
	// Gets the attribute value from a "name:value" string
	public String GetAttributeOfNode (String n_oObjectEndPoint, String n_strAttributeName) {
		String[] strAttribute;
		// split at the first colon and get the second entry, which is the attribute value of the input attribute
		strAttribute = n_oObjectEndPoint.replace("\"", "").split(":", 2) ;
		// Expects "name:value"; a string without a colon has no value.
		return strAttribute.length > 1 ? strAttribute[1] : "NO_DATA";		
	}
	
	// Gets the XML node value of the attribute
	public String GetAttributeOfNode (NodeEndPoint n_oObjectEndPoint, String n_strAttributeName) {
		String strReturn = null;
		try {
			Object oObject = n_oObjectEndPoint.Get();
			Node oNode = null;
			   
			   if (oObject instanceof Node){
				   oNode = (Node)	oObject;
			   }	
			   else if (oObject instanceof NodeList) {
				   oNode = ((NodeList) oObject).item(0);
			   }
			   else { // No data
				   return "NO_DATA"; 
			   }
			  
			   NamedNodeMap oAttributesMap = oNode.getAttributes();
			   Node oNodeAttribute = oAttributesMap.getNamedItem(n_strAttributeName);
			   strReturn = oNodeAttribute.getNodeValue(); 
		} catch (NullPointerException e) {
			//Do nothing
		}
		if (strReturn == null) {
			strReturn = "NO_DATA";
		}		
		return strReturn;
	}
	
	// Bookmarks an XML node
	public void BookmarkNode (String n_strKey, NodeEndPoint n_oObjectEndPoint) {
		try {
			m_oHashMapNode.put(n_strKey, n_oObjectEndPoint);
		} catch (NullPointerException e) {
			// Do nothing
		}
	}
	
	// Bookmarks an JSON node
		public void BookmarkNode (String n_strKey, JSONArray n_oObjectEndPoint) {
			try {
				m_oHashMapJSONNode.put(n_strKey, n_oObjectEndPoint);
			} catch (NullPointerException e) {
				// Do nothing
			}
		}
		
	// Bookmarks an JSON node
	public void BookmarkNode (String n_strKey, JSONObject n_oObjectEndPoint) {
			try {
				m_oHashMapJSONNode.put(n_strKey, n_oObjectEndPoint);
			} catch (NullPointerException e) {
				// Do nothing
			}
		}
		
    // Bookmarks the attribute value of the corresponding node	
	public void BookmarkNode (String n_strKey, String n_oObjectEndPoint) {
			try {
				// All JSON bookmarks and string bookmarks share one map, so the same key
				// overwrites across these overloads.
				m_oHashMapJSONNode.put(n_strKey, n_oObjectEndPoint);
			} catch (NullPointerException e) {
				// Do nothing
			}
	}
	
	// Gets the node, which was bookmarked before
	public Object GetNodeFromBookmark(String n_strKey) {
		NodeEndPoint oNodeEndPoint = null;
		Object oReturnObject = null;
		if (m_strParserType.equalsIgnoreCase("XML")) {
			// A missing XML bookmark returns an empty NodeEndPoint, while a missing JSON bookmark
			// returns null.
			oNodeEndPoint = m_oHashMapNode.get(n_strKey);
			if (oNodeEndPoint == null) {
				oNodeEndPoint = new NodeEndPoint(null);
			}
			oReturnObject = oNodeEndPoint;
		}
		else {
			oReturnObject = m_oHashMapJSONNode.get(n_strKey);
		}
		return  oReturnObject;	
	}
	/**
	 * Wraps a Node, a NodeList or null; every XML getter checks which of these it holds.
	 */
	public class NodeEndPoint {
		Object m_oNodeEndPoint;
		
		NodeEndPoint (Object n_oNodeEndPoint) {
			m_oNodeEndPoint = n_oNodeEndPoint;
		}		
		
		public Object Get() {
			return m_oNodeEndPoint;
		}
	}


     // Class can be used to run parsing as a background task while the UI remains.
	 private class ParseXMLTask extends AsyncTask<String, Void, Document> {
		String m_strRequestKey = "";
		
		@Override
		protected Document doInBackground(String... n_strXMLs) {
			// The request key is read before parsing so onPostExecute can report it on both
			// success and failure.
			m_strRequestKey = n_strXMLs[1];
			  Document document = null;
			  // Only the first entry is the document text; if it fails to parse, the request key
			  // and then the type string are tried as XML too, so a key that happens to be
			  // well-formed XML would become the stored document.
			  for (String strXML : n_strXMLs) {
				try {
						ByteArrayInputStream oInputStream = new ByteArrayInputStream(strXML.getBytes());
						InputSource oInputSource = new InputSource(oInputStream);					
						document = m_oDocumentBuilder.parse(oInputSource);
						break;
				} catch (SAXException | IOException | NullPointerException | DOMException e) {
					//Do nothing
				}
			  }				
			return document;
		}     
		
		 @Override
		 protected void onPostExecute(Document n_oDocument) {
		     if (n_oDocument == null) {
			    qz_Argument oArgs = new qz_Argument();
			    oArgs.SetData(PARSER_ARGUMENT_REQUESTID, m_strRequestKey);
		         qz_ApplicationLogic.HandleCustomEvents(m_strID, "WhenParseFailed", oArgs);
		     }
		     // A parser released while its task ran keeps no document and tells no one.
		     else if (m_oHashMapNodeMaster != null) {
		    	 // Documents are stored per request key; a repeated key replaces the earlier
		    	 // document, and GetTopLevelNode only finds a key after this line has run on the
		    	 // UI thread.
		    	 m_oHashMapNodeMaster.put(m_strRequestKey, n_oDocument);
		    	 n_oDocument.normalize();
			     	qz_Argument oArgs = new qz_Argument();
			     	oArgs.SetData(PARSER_ARGUMENT_REQUESTID, m_strRequestKey);
			     	qz_ApplicationLogic.HandleCustomEvents(m_strID, "WhenParseCompleted", oArgs);
		     	 
		     }
		 }
	}
}
