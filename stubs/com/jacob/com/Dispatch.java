// Stand-in for JACOB's com.jacob.com.Dispatch, for the tests and the example only: callN runs TransProcess
// on the MisPos terminal stand-in. On Windows the real JACOB, its DLL and the Allinpay driver take its place.
package com.jacob.com;

import allinpay.MisPos;
import com.jacob.activeX.ActiveXComponent;

public class Dispatch {
    public static Variant callN(Dispatch dispatchTarget, String name, Object[] args) {
        // Only TransProcess on the terminal works; JACOB invokes any method by name.
        if (dispatchTarget instanceof MisPos && "TransProcess".equals(name)) {
            return new Variant(((MisPos) dispatchTarget).transProcess((ActiveXComponent) args[0], (ActiveXComponent) args[1]));
        }
        throw new RuntimeException("Can't map name to dispid: " + name);
    }
}
