/*
 * Stand-in for the RootTools library, which no registry reachable here serves. It holds only the
 * member the app calls. Root is available when an executable file named "su" lies in one of the
 * directories of the search path: the system property roottools.path when it is set (so that
 * -Droottools.path= gives a device without root), else the PATH environment variable.
 */
package com.stericson.RootTools;

import java.io.File;

public class RootTools {
    public static boolean isRootAvailable() {
        String path = System.getProperty("roottools.path", System.getenv("PATH"));
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File su = new File(dir, "su");
            if (!dir.isEmpty() && su.isFile() && su.canExecute()) {
                return true;
            }
        }
        return false;
    }
}
