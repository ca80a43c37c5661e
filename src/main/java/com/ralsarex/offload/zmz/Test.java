/*
 * Prints whether a refresh meta tag pattern matches a sample string.
 */
package com.ralsarex.offload.zmz;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {

	public static void main(String[] args) {
		String s = "<meta http-equiv=\"refresh\"content=\"0;url=','\"/>";
		Pattern redirPtn = Pattern
				.compile("<(?:META) (?:HTTP-EQUIV)=\"REFRESH\".*URL=(.*)\">");
		// Upper-casing lets the capitals-only pattern match; the sample ends in "/> rather than
		// ">, so find fails and not ok is printed.
		Matcher mth = redirPtn.matcher(s.toUpperCase());
		if(mth.find()){
			System.out.println("ok");
		}else{
			System.out.println("not ok");
		}
		
	}

}
