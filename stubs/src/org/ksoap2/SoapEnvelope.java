// Stand-in for the SOAP client library org.ksoap2, written from the app's calls.
package org.ksoap2;

/**
 * A SOAP envelope. Only SOAP 1.1 is spoken; bodyIn holds the body of the last answer.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyIn;
}
