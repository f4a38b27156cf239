// Stand-in for the SOAP client library org.ksoap2, written from the app's calls.
package org.ksoap2.serialization;

/**
 * Name and type of one request parameter. Every value is sent as its text, so the type is kept
 * but not used.
 */
public class PropertyInfo {
    public static final Class<String> STRING_CLASS = String.class;

    public String name;
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
