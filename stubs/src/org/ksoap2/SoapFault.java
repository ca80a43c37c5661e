/*
 * Stand-in for the ksoap2 library (see SoapEnvelope): thrown when the reply's body is a SOAP Fault.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultcode, String faultstring) {
        // Message prefixes faultcode; ksoap2's doesn't.
        super(faultcode + ": " + faultstring);
    }
}
