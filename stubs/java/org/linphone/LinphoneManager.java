// Stands in for the SDK's LinphoneManager: holds the one Core (new API), which the VoIP SDK creates, and the
// old-API LinphoneCore of the older intercom SDK.
package org.linphone;

import org.linphone.core.Core;
import org.linphone.core.LinphoneCore;

public class LinphoneManager {
    private static Core core;
    private static LinphoneCore lc;

    public static synchronized Core createCore() {
        if (core == null) core = new Core();
        return core;
    }

    public static synchronized Core getCore() {
        return core;
    }

    public static synchronized LinphoneCore getLc() {
        if (lc == null) lc = new LinphoneCore();
        return lc;
    }
}
