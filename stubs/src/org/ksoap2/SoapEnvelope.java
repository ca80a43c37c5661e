/*
 * Stand-in for the ksoap2 library, which no registry reachable here serves: a small SOAP 1.1 client
 * written from what the app calls (SoapMethod, SoapAsyncTask, MySoapAsyncTask), not the library's code.
 */
package org.ksoap2;

/** A SOAP envelope: what goes out in bodyOut, what came back in bodyIn. */
public class SoapEnvelope {

    public static final int VER10 = 100;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;

    public Object bodyOut;

    public String encodingStyle;

    /**
     * Ignores version, which ksoap2 uses to choose namespaces.
     */
    public SoapEnvelope(int version) {
    }
}
