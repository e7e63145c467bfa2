// Stand-in for JACOB's com.jacob.com.Variant, for the tests and the example only: a value and its string form.
package com.jacob.com;

public class Variant {
    private final Object value;

    public Variant(Object value) {
        this.value = value;
    }

    public String toString() {
        return value == null ? "" : value.toString();
    }
}
