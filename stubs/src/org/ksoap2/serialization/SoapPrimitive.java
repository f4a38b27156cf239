// Stand-in for the SOAP client library org.ksoap2, written from the app's calls.
package org.ksoap2.serialization;

/**
 * An answer element that holds text.
 */
public class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
