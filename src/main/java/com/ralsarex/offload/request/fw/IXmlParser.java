/*
 * Contract for turning a response stream, read in the given encoding, into a list of value
 * objects.
 */
package com.ralsarex.offload.request.fw;

import java.io.InputStream;
import java.util.List;

/**
 * 把返回的XML解析为VO列表, 由ResponseXML2VO的调用者提供
 */
public interface IXmlParser<VO> {

	/**
	 * Any failure is thrown to the caller, which decides what a bad response means.
	 */
	List<VO> parseXml(InputStream inputStream, String encoding) throws Exception;
}
