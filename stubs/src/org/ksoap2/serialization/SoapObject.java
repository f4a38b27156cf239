// Stand-in for the SOAP client library org.ksoap2, written from the app's calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with child elements: the request built by the app, or an element of the answer.
 * Properties keep the order they were added in.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> infos = new ArrayList<PropertyInfo>();
    final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo info, Object value) {
        infos.add(info);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** An empty answer element reads "anyType{}". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(infos.get(i).name).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
