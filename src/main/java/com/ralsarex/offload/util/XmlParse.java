/*
 * Creates an object of the given class and walks the XML once, passing each element's text to a
 * matching public setter that takes one String; elements with no such setter are skipped.
 */
package com.ralsarex.offload.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 把XML中的元素按名字填入对象: 元素名为Name时调用setName(String)
 */
public class XmlParse {

	public Object getXmlObject(InputStream inputStream, Class<?> clazz) throws Exception {
		// The class needs a public no-argument constructor.
		Object object = clazz.newInstance();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// For <userName>abc</userName> this looks up setUserName and calls it with "abc".
				Method setter = getSetter(clazz, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
				if (setter != null) {
					// nextText needs a text-only element; a matching element with child elements
					// makes it throw, and the whole call fails.
					setter.invoke(object, parser.nextText());
				}
			}
			eventType = parser.next();
		}
		return object;
	}

	private Method getSetter(Class<?> clazz, String methodName) {
		try {
			return clazz.getMethod(methodName, String.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
