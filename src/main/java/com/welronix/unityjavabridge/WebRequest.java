/*
 * Sends one blocking HTTP request described by a JSON string and returns the outcome as a JSON
 * string. androidSendRequest parses the description. setupConnection opens the connection, sets
 * the method and headers and writes any body. sendRequest then reads the status, headers and body
 * into a result object. Both bodies travel as JSON arrays of byte values, and any exception
 * becomes a single {"error": ...} object.
 */
package com.welronix.unityjavabridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRequest
{
	public static String androidSendRequest(String jsonString)
	{
		String result = null;
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			HttpURLConnection connection = setupConnection(jsonObject);
			JSONObject jsonResult = sendRequest(connection);
			result = jsonResult.toString();
		}
		catch (Exception e) 
		{
			// JSONObject.quote already wraps the text in quotes
			result = "{\"error\":" + JSONObject.quote(e.toString()) + "}";
		}
		return result;
	}
	
	private static HttpURLConnection setupConnection(JSONObject json) throws JSONException, IOException {
		String uri = json.getString("uri");
		URL url = new URL(uri);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		String requestMethod = json.optString("method", "GET");
		
		JSONArray bodyJSON = json.optJSONArray("body");
		// A body array turns on output even when it is empty; without one, nothing is written.
		boolean hasOutput = bodyJSON != null;
		
		connection.setDoOutput(hasOutput);
		connection.setRequestMethod(requestMethod);
		if (json.has("contentType"))
		{
			connection.addRequestProperty("Content-Type", json.getString("contentType"));
		}
		if (json.has("userAgent")) {
			connection.addRequestProperty("User-Agent", json.getString("userAgent"));
		}
		if (json.has("host")) {
			connection.addRequestProperty("Host", json.getString("host"));
		}
		if (json.has("contentLength")) {
			connection.addRequestProperty("Content-Length",json.getString("contentLength"));
		}
		if (json.has("accept")) {
			connection.addRequestProperty("Accept", json.getString("accept"));
		}
		
		// Each entry needs string "key" and "value" fields, and addRequestProperty adds rather
		// than replaces, so a repeated key is sent more than once.
		if (json.has("headers"))
		{
			JSONArray headersJSON = json.getJSONArray("headers");
			int count = headersJSON.length();
			for (int i = 0; i < count; i++)
			{
				JSONObject header = headersJSON.getJSONObject(i);
				connection.addRequestProperty(header.getString("key"), header.getString("value"));
			}
		}
		
		// The body is written only after every header is set, because getOutputStream connects and
		// header changes after that are rejected.
		if (hasOutput)
		{
			byte[] bodyBytes = new byte[bodyJSON.length()];
			for (int i = 0; i < bodyBytes.length; i++) {
				// Only the low eight bits of each element are kept, so 200 and -56 both send the
				// byte 0xC8.
				bodyBytes[i] = (byte)bodyJSON.getInt(i);
			}
			
			OutputStream os = connection.getOutputStream();
			os.write(bodyBytes);
			os.close();
		}
		
		return connection;
	}
	
	private static JSONObject sendRequest(HttpURLConnection httpCon) throws JSONException
	{
		// If reading the status throws, 400 is reported in its place.
		int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
		try 
		{
			responseCode = httpCon.getResponseCode();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		JSONArray headers = new JSONArray();
		Map<String, List<String>> headerFields = httpCon.getHeaderFields();
		for (Iterator<String> iter = headerFields.keySet().iterator(); iter.hasNext(); )
		{
			String headerKey = iter.next();
			// HttpURLConnection lists the status line under a null key, which is skipped here;
			// each value of a repeated header becomes its own entry.
			if (headerKey != null) 
			{
				List<String> values = headerFields.get(headerKey);
				for (String v : values)
				{
					JSONObject header = new JSONObject();
					header.put("key", headerKey);
					header.put("value", v);
					headers.put(header);
				}
			}
		}
		
		JSONObject json = new JSONObject();
		json.put("statusCode", responseCode);
		json.put("headers", headers);
	
		InputStream inputStream = null;
		try
		{
			// For error statuses getInputStream throws, so the result carries "error" in place of
			// "body" next to the status code.
			inputStream = httpCon.getInputStream();
			byte[] contents = readCompletely(inputStream);
			
			JSONArray bodyArray = new JSONArray();
			for (int i = 0; i < contents.length; i++) {
				// Bytes are signed, so a 0xC8 byte appears as -56.
				bodyArray.put(contents[i]);
			}
			json.put("body", bodyArray);
		}
		catch (IOException e)
		{
			json.put("error", e.toString());
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return json;
	}
	
	/**
	 * Reads to end of stream, doubling the buffer whenever it fills and trimming it at the end;
	 * for 5000 bytes the buffer grows from 4096 to 8192 and is cut back to 5000. An empty stream
	 * gives a zero-length array.
	 */
	private static byte[] readCompletely(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[4096];
		int lengthRead = 0;
		boolean done = false;
		while (!done)
		{
			if(buffer.length == lengthRead)
			{
				byte[] newArray = new byte[buffer.length * 2];
				System.arraycopy(buffer, 0, newArray, 0, lengthRead);
				buffer = newArray;
			}
			int thisReadLength = inputStream.read(buffer, lengthRead, buffer.length - lengthRead);
			if (thisReadLength == -1) {
				done = true;
			} else {
				lengthRead += thisReadLength;
			}
		}
		if (buffer.length != lengthRead)
		{
			byte[] newArray = new byte[lengthRead];
			System.arraycopy(buffer, 0, newArray, 0, newArray.length);
			buffer = newArray;
		}
		return buffer;
	}
}
