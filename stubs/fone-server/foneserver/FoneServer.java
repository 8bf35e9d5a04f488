/*
 * A stand-in for the fone server, which can't be had: a plain JDK HTTP server on this machine that
 * answers the fone's requests from a data folder it is given.
 *   /action/fcdatastore/list?pid=P                     the project's cloud tables, with their schemas
 *   /action/fcdatastore/get?pid=P&datastore_name=N     a table's schema and rows, filtered by rules[]
 *   /action/qzproject/<source>/20111015/getpsp?pid=P   the project's properties
 *   /action/qzproject/common/20111015/storephoneinfo   checks the request's signature and keeps its
 *                                                      parameters (GetStoredPhones)
 *   /action/qzproject/<source>/20111015/checkupdate?pid=P&version=V
 *                                                      whether the project has a build newer than V
 *   any other path                                     the data folder's file there (image cells,
 *                                                      builds)
 * The data folder holds a folder per project id: properties.json, a <table>.tsv per cloud table
 * (a first line of "column:type" names, then a row a line, tab-separated), and update.tsv when
 * there are newer builds (a line each: version code, tab, the build's file in the folder).
 *   java stubs/fone-server/foneserver/FoneServer.java <port> <data folder>
 */
package foneserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FoneServer
{
	private final ServerSocket m_oSocket;
	private final Path m_oData;
	private final List<Map<String, String>> m_oStoredPhones = new ArrayList<Map<String, String>>();

	/**
	 * Starts serving on the port of this machine (0 for a free one).
	 */
	public FoneServer(int n_iPort, String n_strDataFolder) throws IOException
	{
		m_oData = Paths.get(n_strDataFolder).toAbsolutePath().normalize();
		m_oSocket = new ServerSocket(n_iPort, 50, InetAddress.getLoopbackAddress());
		Thread oAccept = new Thread(this::Accept, "fone-server");
		oAccept.setDaemon(true);
		oAccept.start();
	}

	public static void main(String[] n_arrArgs) throws Exception
	{
		FoneServer oServer = new FoneServer(Integer.parseInt(n_arrArgs[0]), n_arrArgs[1]);
		System.out.println("Fone server on localhost:" + oServer.GetPort() + ", data from " + oServer.m_oData);
		Thread.currentThread().join();
	}

	public int GetPort()
	{
		return m_oSocket.getLocalPort();
	}

	public void Stop() throws IOException
	{
		m_oSocket.close();
	}

	/**
	 * @return the parameters of each storephoneinfo request that was kept, in the order they came.
	 */
	public synchronized List<Map<String, String>> GetStoredPhones()
	{
		return new ArrayList<Map<String, String>>(m_oStoredPhones);
	}

	private void Accept()
	{
		while(!m_oSocket.isClosed())
		{
			try
			{
				Socket oSocket = m_oSocket.accept();
				new Thread(() -> Serve(oSocket)).start();
			}
			catch(IOException e)
			{
			}
		}
	}

	/**
	 * Reads one request (its line and headers; no request here has a body) and answers it.
	 */
	private void Serve(Socket n_oSocket)
	{
		try(Socket oSocket = n_oSocket)
		{
			BufferedReader oReader = new BufferedReader(new InputStreamReader(oSocket.getInputStream(), StandardCharsets.ISO_8859_1));
			String strTarget = oReader.readLine().split(" ")[1];
			Map<String, String> oHeaders = new HashMap<String, String>();
			for(String strLine = oReader.readLine(); strLine != null && !strLine.isEmpty(); strLine = oReader.readLine())
				oHeaders.put(strLine.substring(0, strLine.indexOf(':')).trim().toLowerCase(), strLine.substring(strLine.indexOf(':') + 1).trim());
			String strQuery = strTarget.contains("?") ? strTarget.substring(strTarget.indexOf('?') + 1) : "";
			String strPath = URLDecoder.decode(strTarget.split("\\?")[0], StandardCharsets.UTF_8);
			byte[] arrReply;
			try
			{
				arrReply = Answer(strPath, strQuery, oHeaders);
			}
			catch(Exception e)
			{
				arrReply = Reply(400, "text/plain", e.toString());
			}
			oSocket.getOutputStream().write(arrReply);
		}
		catch(Exception e)
		{
		}
	}

	private byte[] Answer(String n_strPath, String n_strQuery, Map<String, String> n_oHeaders) throws Exception
	{
		Map<String, String> oParams = new HashMap<String, String>();
		for(String strParam : n_strQuery.split("&"))
		{
			if(strParam.indexOf('=') > 0)
				oParams.put(URLDecoder.decode(strParam.substring(0, strParam.indexOf('=')), StandardCharsets.UTF_8), URLDecoder.decode(strParam.substring(strParam.indexOf('=') + 1), StandardCharsets.UTF_8));
		}
		Path oProject = m_oData.resolve(oParams.getOrDefault("pid", "")).normalize();

		if(n_strPath.equals("/action/fcdatastore/list"))
		{
			StringBuilder oXml = new StringBuilder("<fonerap><qzresponse><datastores>");
			List<Path> oTables = new ArrayList<Path>();
			if(Files.isDirectory(oProject) && oProject.startsWith(m_oData))
				Files.list(oProject).filter(oFile -> oFile.toString().endsWith(".tsv")).sorted().forEach(oTables::add);
			for(Path oTable : oTables)
			{
				String strName = oTable.getFileName().toString().replace(".tsv", "");
				String[] arrColumns = Files.readAllLines(oTable, StandardCharsets.UTF_8).get(0).split("\t");
				oXml.append("<datastore><datastore_id>").append(strName).append("</datastore_id><datastore_name>").append(strName)
					.append("</datastore_name><datastore_schema>").append(Schema(arrColumns)).append("</datastore_schema></datastore>");
			}
			return Reply(200, "text/xml; charset=UTF-8", oXml.append("</datastores></qzresponse></fonerap>").toString());
		}
		if(n_strPath.equals("/action/fcdatastore/get"))
		{
			Path oTable = oProject.resolve(oParams.getOrDefault("datastore_name", "") + ".tsv").normalize();
			if(!oTable.startsWith(m_oData) || !Files.isRegularFile(oTable))
				return Reply(404, "text/plain", "No such table");
			List<String> oLines = Files.readAllLines(oTable, StandardCharsets.UTF_8);
			String[] arrColumns = oLines.get(0).split("\t");
			StringBuilder oXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><datastore_schema>").append(Schema(arrColumns)).append("</datastore_schema>");
			for(String strRow : oLines.subList(1, oLines.size()))
			{
				String[] arrCells = strRow.split("\t", -1);
				if(strRow.isEmpty() || !Passes(oParams.get("rules[]"), arrColumns, arrCells))
					continue;
				oXml.append("<row>");
				for(int iColumn = 0; iColumn < arrColumns.length; iColumn++)
				{
					String strName = arrColumns[iColumn].split(":")[0];
					oXml.append('<').append(strName).append('>').append(URLEncoder.encode(iColumn < arrCells.length ? arrCells[iColumn] : "", StandardCharsets.UTF_8)).append("</").append(strName).append('>');
				}
				oXml.append("</row>");
			}
			return Reply(200, "text/xml; charset=UTF-8", oXml.append("</data>").toString());
		}
		if(n_strPath.startsWith("/action/qzproject/") && n_strPath.endsWith("/20111015/getpsp"))
			return File(oProject.resolve("properties.json"), "application/json; charset=UTF-8");
		if(n_strPath.startsWith("/action/qzproject/") && n_strPath.endsWith("/20111015/checkupdate"))
		{
			String strNewest = "{\"update\":false}";
			int iNewest = Integer.parseInt(oParams.get("version"));
			Path oUpdates = oProject.resolve("update.tsv");
			for(String strLine : Files.isRegularFile(oUpdates) && oProject.startsWith(m_oData) ? Files.readAllLines(oUpdates, StandardCharsets.UTF_8) : new ArrayList<String>())
			{
				String[] arrUpdate = strLine.split("\t");
				if(arrUpdate.length == 2 && Integer.parseInt(arrUpdate[0]) > iNewest)
				{
					iNewest = Integer.parseInt(arrUpdate[0]);
					strNewest = "{\"update\":true,\"name\":\"" + arrUpdate[1] + "\",\"url\":\"/" + oParams.get("pid") + "/" + URLEncoder.encode(arrUpdate[1], StandardCharsets.UTF_8).replace("+", "%20") + "\"}";
				}
			}
			return Reply(200, "application/json", strNewest);
		}
		if(n_strPath.equals("/action/qzproject/common/20111015/storephoneinfo"))
		{
			Mac oMac = Mac.getInstance("HmacSHA1");
			oMac.init(new SecretKeySpec((oParams.get("pid") + oParams.get("source")).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String strSignature = "FoneclayV1 " + Base64.getEncoder().encodeToString(oMac.doFinal(n_strQuery.getBytes(StandardCharsets.UTF_8)));
			if(!strSignature.equals(n_oHeaders.getOrDefault("x-foneclay-auth", "")))
				return Reply(401, "text/plain", "Bad signature");
			synchronized(this)
			{
				m_oStoredPhones.add(oParams);
			}
			return Reply(200, "text/plain", "OK");
		}
		return File(m_oData.resolve(n_strPath.substring(1)).normalize(), null);
	}

	/**
	 * @return the columns ("name:type") as the JSON schema the fone reads: type and URL-encoded name.
	 */
	private static String Schema(String[] n_arrColumns)
	{
		StringBuilder oJson = new StringBuilder("[");
		for(String strColumn : n_arrColumns)
		{
			String[] arrColumn = strColumn.split(":");
			oJson.append(oJson.length() > 1 ? "," : "").append("{\"type\":\"").append(arrColumn.length > 1 ? arrColumn[1] : "String")
				.append("\",\"value\":\"").append(URLEncoder.encode(arrColumn[0], StandardCharsets.UTF_8)).append("\"}");
		}
		return oJson.append("]").toString();
	}

	/**
	 * @param n_strRule column, then "=", "!=", "<", ">" or nothing for "contains", then the value;
	 * numbers compare as numbers. No rule, or one on no column, lets every row pass.
	 */
	private static boolean Passes(String n_strRule, String[] n_arrColumns, String[] n_arrCells)
	{
		int iColumn = -1;
		for(int iIndex = 0; n_strRule != null && iIndex < n_arrColumns.length; iIndex++)
		{
			String strName = n_arrColumns[iIndex].split(":")[0];
			if(n_strRule.startsWith(strName) && (iColumn < 0 || strName.length() > n_arrColumns[iColumn].split(":")[0].length()))
				iColumn = iIndex;
		}
		if(iColumn < 0)
			return true;
		String strRest = n_strRule.substring(n_arrColumns[iColumn].split(":")[0].length());
		String strOperator = strRest.startsWith("!=") ? "!=" : strRest.matches("(?s)[=<>].*") ? strRest.substring(0, 1) : "";
		String strValue = strRest.substring(strOperator.length());
		String strCell = iColumn < n_arrCells.length ? n_arrCells[iColumn] : "";
		int iCompared;
		try
		{
			iCompared = Double.compare(Double.parseDouble(strCell), Double.parseDouble(strValue));
		}
		catch(NumberFormatException e)
		{
			iCompared = strCell.compareTo(strValue);
		}
		switch(strOperator)
		{
			case "=": return iCompared == 0;
			case "!=": return iCompared != 0;
			case "<": return iCompared < 0;
			case ">": return iCompared > 0;
			default: return strCell.contains(strValue);
		}
	}

	private byte[] File(Path n_oFile, String n_strType) throws IOException
	{
		if(!n_oFile.startsWith(m_oData) || !Files.isRegularFile(n_oFile))
			return Reply(404, "text/plain", "Not found");
		String strType = n_strType != null ? n_strType : URLConnection.guessContentTypeFromName(n_oFile.toString());
		return Reply(200, strType != null ? strType : "application/octet-stream", Files.readAllBytes(n_oFile));
	}

	private static byte[] Reply(int n_iCode, String n_strType, String n_strBody)
	{
		return Reply(n_iCode, n_strType, n_strBody.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] Reply(int n_iCode, String n_strType, byte[] n_arrBody)
	{
		byte[] arrHead = ("HTTP/1.1 " + n_iCode + (n_iCode == 200 ? " OK" : " Error") + "\r\nContent-Type: " + n_strType + "\r\nContent-Length: " + n_arrBody.length
			+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
		byte[] arrReply = new byte[arrHead.length + n_arrBody.length];
		System.arraycopy(arrHead, 0, arrReply, 0, arrHead.length);
		System.arraycopy(n_arrBody, 0, arrReply, arrHead.length, n_arrBody.length);
		return arrReply;
	}
}
