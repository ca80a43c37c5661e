/*
 * Turns an XML response stream into a value object: the stream is read into one string, turned
 * back into bytes and passed to the injected IXmlParser, whose first result is returned. Other
 * helpers build request values: URL-encoded parameters, random UUID strings and epoch milliseconds
 * from local calendar fields.
 */
package com.ralsarex.offload.request.fw;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.UUID;

public class ResponseXML2VO<VO> {

	private IXmlParser<VO> parser;
	private static final String TAG = "ResponseXML2VO";
	public ResponseXML2VO(IXmlParser<VO> parser){
		this.parser=parser;
	}
	
	public VO getResponseObject(InputStream inputStream){
		VO rstObj = null;
		if(inputStream == null){
			return rstObj;
		}
		try{
			String xmlStr = stream2String(inputStream);
			if(xmlStr == null || "".equals(xmlStr)){
				return null;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlStr.getBytes());
			// Only the first parsed object is kept; an empty result list throws and, like any
			// parse failure, is caught, so the method returns null.
			rstObj = parser.parseXml(bais, "UTF-8").get(0);
		}catch(Exception e){
			if(e.getMessage()!=null)
				e.printStackTrace();
			Log.e(TAG, e.toString());
		}
			
		return rstObj;
		
	}

	
	public String xmlStr2UrlParam(Object object){
		String xmlStr = "";
		if(object!=null){
			Log.i("------***********----->paramer:", xmlStr);
			xmlStr = URLEncoder.encode(object.toString());
			Log.i("------******%%%%%%%%%*****----->paramer:", xmlStr);
		}
		return xmlStr;
	}
	public String randomUUID(){
		String uuid = ""+UUID.randomUUID();
		Log.i("------***********----->uuid:", uuid);
		return uuid;
	}
	public long getTimeInMillisFrom1970(int yyyy, int MM, int dd, int hh,
			int mm, int ss) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, so an MM of 0 means January; milliseconds are not reset
		// and carry over from the current time.
		calendar.set(yyyy, MM, dd, hh, mm, ss);
		return calendar.getTimeInMillis();
	}
	public long getTimeInMillisFrom1970(int y, int m, int d, int h, int minute) {
		return getTimeInMillisFrom1970(y,m,d,h,minute,0);
	}
	
	private String stream2String(InputStream inputStream) throws IOException {
		String sTOTAL_STR = null;
		StringBuffer sTotalStrbuf = new StringBuffer();
		String sCurrentLine = "";
		if (inputStream != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			while ((sCurrentLine = reader.readLine()) != null) {
				// readLine strips line terminators, so the lines are joined with nothing between
				// them.
				sTotalStrbuf = sTotalStrbuf.append(sCurrentLine + "");

			}
			sTOTAL_STR = sTotalStrbuf.toString();
			ILog.D(sTOTAL_STR);
		}
		return sTOTAL_STR;
	}

}
