// Stands in for the vendor's mediastreamer2 capture wrapper: only its manual-mode switch (off: no custom capture).
package org.linphone.mediastream.video.capture;

public class AndroidVideoCustomJniWrapper {
    public static boolean isManualMode;
}
