// Stands in for ksoap2-android's SoapObject: a method call (namespace, name) and its named parameters.
package org.ksoap2.serialization;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoapObject {
    final String namespace, name;
    final List<Map.Entry<String, Object>> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new AbstractMap.SimpleEntry<>(name, value));
        return this;
    }
}
