/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as text, with each
 * method using its own mix of verb, headers, charset, timeouts and failure result. Each request
 * method opens its own connection and keeps nothing between calls, so no call order is needed. The
 * methods report failure in different ways: by throwing, by returning an empty buffer or string,
 * by returning null, "err" or a fixed message. Callers must check the result the way their chosen
 * method reports errors. main runs a small string filter on fixed sample data.
 */
package com.briravia.caigou.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpUtil {

	/**
	 * Drops from the '#'-separated data every element found in the joined filter "123#456#789", so
	 * this sample prints "234#345#678".
	 */
	public static void main(String[] args){
		String strDataSrc ="123#234#345#456#678#789";
		String strValueSrc[] = {"123", "456", "789"};
		String strData[] = strDataSrc.split("#");
		if(strValueSrc!=null && strValueSrc.length>0) {
			String strFilter = "", strResult = "";
			for(int m=0; m<strValueSrc.length; m++) {
				if(strFilter.length()>0) strFilter += "#";
				strFilter += strValueSrc[m];
			}
			for(int i=0; i<strData.length; i++) {
				// indexOf tests for a substring, so a shorter element such as "23" would also be
				// dropped because it occurs inside "123".
				if(strFilter.indexOf(strData[i])<0) {
					if(strResult.length()>0) strResult += "#";
					strResult += strData[i];
				}
			}
			System.out.println(strResult);
		} else {
			System.out.println(strDataSrc);
		}
	}
	
	/** 
	 * 此方法用于发送请求并获取返回值 
	 *  
	 * @param url 
	 *            地址 
	 * @return 返回值 
	 * @throws IOException 
	 */
	public static StringBuffer sendRequest(URL url, String data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 设置连接超时时间
		conn.setConnectTimeout(10000);
		// 设置读取数据超时时间
		conn.setReadTimeout(10000);
		// 设置请求方式
		conn.setRequestMethod("POST");
		// 允许输出
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-type", "text/html");
		// 建立连接
		conn.connect();
		OutputStream os = conn.getOutputStream();
		DataOutputStream out = new DataOutputStream(os);
		if (data != null) {
			out.write(data.getBytes("utf-8"));
		}
		// Stays empty unless the status is 200, so any other status returns an empty buffer rather
		// than throwing.
		StringBuffer respondValue = new StringBuffer();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// 通过路径得到一个数据流对象
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Each line keeps a trailing newline, so a one-line reply comes back as "text\n".
				respondValue.append(line).append("\n");
			}
			is.close();
			isr.close();
			br.close();
		}
		conn.disconnect();
		out.flush();
		return respondValue;
	}
	
	/**
	 * Writes content in the platform default charset and decodes the reply as UTF-8. Reply lines
	 * are joined with no separator. Errors propagate to the caller as exceptions, and a null
	 * content throws NullPointerException.
	 */
	public String sendPostRequest(String url, String content) throws Exception {

		URL l_url = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) l_url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		OutputStream output = conn.getOutputStream();
		output.write(content.getBytes());
		output.flush();
		output.close();
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
		StringBuffer buffer = new StringBuffer(1024);
		String line = "";
		try {
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} finally {
			reader.close();
		}
		String value = buffer.toString();
		return value;
	}
	
	/* 根据url获取返回内容 */
	public String DoUrl(String url) {
		// Any exception, from a malformed URL to a read failure, replaces the result with a fixed
		// failure message, so callers always get a string. Lines are concatenated without
		// separators and decoded with the platform default charset.
		String infolist = "";
		String sCurrentLine = "";
		try {
			URL l_url = new URL(url);
			HttpURLConnection uc = (HttpURLConnection) l_url.openConnection();
			uc.setDoOutput(false);
			uc.setUseCaches(false);
			uc.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			uc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			uc.setRequestMethod("GET");
			InputStream l_urlStream = uc.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream));
			while ((sCurrentLine = l_reader.readLine()) != null) {
				infolist += sCurrentLine;
			}
		} catch (Exception e) {
			System.out.println("DoUrl exception:" + e.toString());
			infolist = "连接失败";
		}
		return infolist;
	}

	/* 根据url获取返回内容 */
	public String DoUrl(String url, String code) {
		// Same as the one-argument DoUrl except that the body is decoded with the charset named by
		// code. An unsupported name also lands in the catch and yields the failure message.
		String infolist = "";
		String sCurrentLine = "";
		try {
			URL l_url = new URL(url);
			HttpURLConnection uc = (HttpURLConnection) l_url.openConnection();
			uc.setDoOutput(false);
			uc.setUseCaches(false);
			uc.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			uc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			uc.setRequestMethod("GET");
			InputStream l_urlStream = uc.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(
					l_urlStream, code));
			while ((sCurrentLine = l_reader.readLine()) != null) {
				infolist += sCurrentLine;
			}
		} catch (Exception e) {
			System.out.println("DoUrl exception:" + e.toString());
			infolist = "连接失败";
		}
		return infolist;
	}

	// 根据url获取返回内容
	public static String DoPostUrl(String url, String content) {
		// Sends content as UTF-8 and reads the reply as UTF-8. Any IOException, including a
		// malformed URL, makes the method return null instead of throwing.
		String sCurrentLine = "";
		String infolist = "";
		try {
			URL l_url = new URL(url);
			HttpURLConnection uc = (HttpURLConnection) l_url.openConnection();
			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setUseCaches(false);
			uc.setInstanceFollowRedirects(true);
			uc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			uc.setRequestProperty("Content-Type", "text/html");
			uc.setRequestProperty("Accept-Charset", "utf-8");
			uc.setRequestProperty("contentType", "utf-8");
			uc.setRequestMethod("POST");
			uc.connect();
			OutputStreamWriter out = new OutputStreamWriter(
					uc.getOutputStream(), "utf-8");
			out.write(content);
			out.flush();
			out.close();
			InputStream l_urlStream = uc.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_urlStream, "UTF-8"));
			while ((sCurrentLine = l_reader.readLine()) != null) {
				infolist += sCurrentLine;
			}
		} catch (IOException e) {
			e.printStackTrace();
			infolist = null;
		}
		return infolist;
	}
	
	/**
	 * Streams the file at path as the raw POST body and returns the reply lines joined as UTF-8
	 * text. All failures, including a missing file, propagate as exceptions.
	 */
	public static String DoPostUrlimage(String url, String path) throws Exception {
		String sCurrentLine = "";
		String infolist = "";

		URL l_url = new URL(url);
		HttpURLConnection uc = (HttpURLConnection) l_url.openConnection();
		uc.setDoOutput(true);
		uc.setDoInput(true);
		uc.setUseCaches(false);
		uc.setInstanceFollowRedirects(true);
		uc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		uc.setRequestProperty("Accept-Charset", "utf-8");
		uc.setRequestProperty("content-type", "text/html");
		uc.setRequestMethod("POST");
		uc.connect();

		InputStream fis = new FileInputStream(path);
		try {
			OutputStream out = uc.getOutputStream();
			// Copies in 1000-byte chunks until read returns -1, writing only size bytes each time,
			// e.g. a 2500-byte file goes out as 1000, 1000 and 500.
			byte[] temp = new byte[1000];
			int size = fis.read(temp);
			while (size != -1) {
				out.write(temp, 0, size);
				size = fis.read(temp);
			}

			out.flush();
			out.close();
		} finally {
			fis.close();
		}
		InputStream l_urlStream = uc.getInputStream();
		BufferedReader l_reader = new BufferedReader(new InputStreamReader(
				l_urlStream, "UTF-8"));
		while ((sCurrentLine = l_reader.readLine()) != null) {
			infolist += sCurrentLine;
		}
		return infolist;
	}
	
	/**
	 * get infomation from webserver
	 * @param urlstr  httpurl
	 * @return	String	result get from webserver
	 */ 
	public static String httpGet(String netUrl, String urlstr) {
		// urlstr is appended after "?" exactly as given, with no encoding. On any failure the
		// error is logged and null is returned.
		InputStream inputStream;
		String url_all = netUrl+"?"+urlstr;
		try {
			// 将字符串转化成url对象
			URL url = new URL(url_all);
			// 获取HttpURLConnection连接对象
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// 设置请求为get请求
			connection.setRequestMethod("GET");
			// 设置请求超时时长
			connection.setConnectTimeout(15000);
			// 设置读取服务器返回的数据时长
			connection.setReadTimeout(15000);
			// 获得服务器返回的数据流
			inputStream = connection.getInputStream();
			StringBuffer sb = new StringBuffer(); 
			// 逐字节读取，之后按utf-8重新解码
			int ch;  
			// Each byte becomes one char in 0–255, which getBytes("iso8859-1") later turns back
			// into the same bytes. This way a three-byte UTF-8 character survives the round trip
			// and is decoded whole.
			while( (ch = inputStream.read()) != -1){
				sb.append((char) ch);  
			} 
			inputStream.close();
			if (connection != null){
				// 关闭连接
				connection.disconnect();
			} 
			String response = new String(sb.toString().getBytes("iso8859-1"), "utf-8");
			return response;
		} catch (Exception e) { 
			Log.i("myTag", "网络连接失败"+e.toString());
			e.printStackTrace(); 
		}
		return null;
	}

	/**
	 * get infomation from webserver
	 * @param urlstr  httpurl
	 * @return	String	result get from webserver
	 */ 
	public static String httpGet2(String urlstr) {
		InputStream inputStream;
		String url_base = "http://n.payserver.example:90";
		String url_all;
		if(url_base.indexOf("http://")!= -1){
			url_all = url_base+urlstr;
		} else {
			url_all = "http://"+url_base+urlstr;
		}
		Log.i("myTag_URL: ", url_all);
		// Only a 60-second read timeout is set. Both catch blocks return "err", so callers test
		// for that string.
		try {
			// 将字符串转化成url对象
			URL url = new URL(url_all);
			// 获取URLConnection连接对象
			URLConnection connection = url.openConnection();
			// 设置读取服务器返回的数据时长
			connection.setReadTimeout(60*1000);
			// 获得服务器返回的数据流
			inputStream = connection.getInputStream();
			StringBuffer sb = new StringBuffer(); 
			// 逐字节读取，之后按utf-8重新解码
			int ch;  
			while( (ch = inputStream.read()) != -1){  
				sb.append((char) ch);  
			} 
			inputStream.close();
			String response = new String(sb.toString().getBytes("iso8859-1"), "utf-8");
			return response;
		} catch(ConnectTimeoutException e) {
			Log.i("myTag", "网络连接超时"+e.toString());
			e.printStackTrace(); 
			return "err";
		} catch (Exception e) {  
			Log.i("myTag", "网络连接失败"+e.toString());
			e.printStackTrace(); 
			return "err";
		}
	}
	
	/**
	 *  
	 * @param urlstr  httpURL
	 * @param content  Parameter
	 * @return	String	result get from webserver
	 */ 
	public static String httpPost(String urlstr, String content) {
		InputStream inputStream;
		String url_all = urlstr;
		System.out.println("httpPost URL:"+url_all);
		try {
			URL url =new URL(url_all);
			//get Connection object
			HttpURLConnection httpcon = (HttpURLConnection)url.openConnection();
			httpcon.setDoInput(true);
			httpcon.setDoOutput(true);
			httpcon.setConnectTimeout(30000);
			httpcon.setReadTimeout(60000);
			httpcon.setRequestMethod("POST");
			httpcon.setUseCaches(false);
			// The length is counted in the platform default charset, the same one the
			// OutputStreamWriter below uses, so the header matches the bytes written. A null
			// content throws here, before anything is sent.
			httpcon.setRequestProperty("Content-Length",String.valueOf(content.getBytes().length));
			httpcon.setRequestProperty("Content-Type","text/html");
			httpcon.connect();
			OutputStream os= httpcon.getOutputStream();
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
			bw.write(content);
			bw.close();
			os.close();
			
			inputStream = httpcon.getInputStream();
			StringBuffer sb = new StringBuffer(); 
			int ch;  
			// The finally closes the stream and disconnects even when reading fails partway.
			try {
				while( (ch = inputStream.read()) != -1){
					sb.append((char) ch);  
				} 
			} finally {
				inputStream.close();
				httpcon.disconnect();
			}
			// Reverses the one-byte-per-char read and decodes the bytes as UTF-8.
			String response = new String(sb.toString().getBytes("iso8859-1"), "utf-8");
			return response;
		} catch(ConnectTimeoutException e) {
			System.out.println("网络连接超时"+e.toString());
			e.printStackTrace(); 
		} catch (Exception e) {
			System.out.println("网络连接失败"+e.toString());
			e.printStackTrace(); 
		}
		// Reached only after an exception, so an empty string comes back both after a failure and
		// for an empty reply.
		return "";
	}
	
}
