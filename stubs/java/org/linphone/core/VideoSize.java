// Stands in for liblinphone's VideoSize (old 3.x Java API): the frame sizes a core may prefer (no media here).
package org.linphone.core;

public class VideoSize {
    public static final VideoSize VIDEO_SIZE_VGA = new VideoSize();
}
