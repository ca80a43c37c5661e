/*
 * Builds a SOAP 1.0 request with at most one named parameter, sends it over HTTP and returns the
 * named child of the response body. The constructor only stores its arguments. doSoap builds a
 * fresh transport and envelope on each call, so it can be called repeatedly.
 */
package com.ralsarex.offload.request.soap;

import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP请求方法
 * 
 * @param <ParamObject>
 */
public class SoapMethod<ParamObject> {

    public SoapMethod(String url, String space, String methodName,
	    String paramName, String returnName, ParamObject param) {
	m_url = url;
	m_space = space;
	this.methodName = methodName;
	this.paramName = paramName;
	this.returnName = returnName;

	m_param = param;

    }

    private String m_url;
    private String methodName;
    private String m_space;
    private String paramName;

    private String returnName;
    private ParamObject m_param;

    /**
     * 通用WS调用函数
     * 
     * @return 返回值中名为returnName的属性，失败时为null
     */
    public SoapObject doSoap() {
	HttpTransportSE ht = new HttpTransportSE(m_url);
	ht.debug = false; // 如果现实调用过程请设成true
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
		SoapEnvelope.VER10);
	SoapObject soapObject = new SoapObject(m_space, methodName);
	// With a null paramName the method is called with no arguments and m_param is ignored.
	if (paramName != null) {
	    soapObject.addProperty(paramName, m_param);
	}
	envelope.bodyOut = soapObject;
	Log.e("out", envelope.bodyOut.toString());
	envelope.dotNet = false;
	envelope.encodingStyle = "UTF-8";

	try {
	    // The SOAPAction is the namespace and method name joined with nothing between them; for
	    // example, namespace "ns/" and method "getInfo" give "ns/getInfo".
	    ht.call(m_space + methodName, envelope);
	    // Only a non-null response is unpacked: the body is taken as a SoapObject, and its
	    // returnName property is cast to SoapObject as well.
	    if (envelope.getResponse() != null) {
		SoapObject result = (SoapObject) envelope.bodyIn;
		Log.e("in", result.toString());
		SoapObject parentObj = (SoapObject) result
			.getProperty(returnName);
		return parentObj;
	    }
	} catch (SoapFault e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (XmlPullParserException e) {
	    e.printStackTrace();
	}
	// Reached on a SOAP fault, a network or parse error, or an empty response; both task classes
	// treat this null as failure and skip getData.
	return null;
    }
}
