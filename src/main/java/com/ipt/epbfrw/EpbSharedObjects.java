package com.ipt.epbfrw;

import java.io.File;

public class EpbSharedObjects {
    // the folder the application was started from
    public static File getApplicationLaunchPath() {
        // Depends on the working directory, so it changes with where the JVM was started.
        return new File(System.getProperty("user.dir"));
    }
}
