// Stand-in for JACOB's com.jacob.activeX.ActiveXComponent, for the tests and the example only: the members
// Allinpay calls. On Windows the real JACOB, its DLL and the Allinpay driver take its place.
package com.jacob.activeX;

import allinpay.MisPos;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.HashMap;
import java.util.Map;

public class ActiveXComponent extends Dispatch {
    private final Map<String, String> properties = new HashMap<String, String>();
    private final Dispatch object;

    public ActiveXComponent(String programId) {
        // Only the three Allinpay program IDs work here; JACOB would create any registered COM
        // object.
        if ("ALLINPAY.MisPos".equals(programId)) {
            object = MisPos.TERMINAL;
        } else if ("ALLINPAY.RequestData".equals(programId) || "ALLINPAY.ResponseData".equals(programId)) {
            object = this;
        } else {
            throw new RuntimeException("Can't get object clsid from progid " + programId);
        }
    }

    public Dispatch getObject() {
        return object;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Variant getProperty(String name) {
        return new Variant(properties.get(name));
    }
}
