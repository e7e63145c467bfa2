// Stand-in for JACOB's com.jacob.com.ComThread, for the tests and the example only: no COM thread to release.
package com.jacob.com;

public class ComThread {
    /**
     * Does nothing, unlike JACOB, which releases COM on this thread.
     */
    public static void Release() {
    }
}
