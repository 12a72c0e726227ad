package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's PropertyInfo (ksoap2 is not served by any registry here): one named
 * parameter of a SOAP call.
 */
public class PropertyInfo {
    public static final Class<?> OBJECT_CLASS = Object.class;

    String name;
    Object type;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
