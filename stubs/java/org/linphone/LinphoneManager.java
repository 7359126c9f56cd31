// Stands in for the SDK's LinphoneManager: holds the one Core (new API), which the VoIP SDK creates.
package org.linphone;

import org.linphone.core.Core;

public class LinphoneManager {
    private static Core core;

    public static synchronized Core createCore() {
        if (core == null) core = new Core();
        return core;
    }

    public static synchronized Core getCore() {
        return core;
    }
}
