// Stand-in for Linphone (org.linphone:linphone-sdk-android, not served by the registry): picks the H.264
// codec mode of a core; the mode is recorded in the core's config ([video] h264_mode).
package org.linphone.core.tools;

import org.linphone.core.Core;

public final class H264Helper {
    public static final String MODE_AUTO = "Auto";

    private H264Helper() {
    }

    public static void setH264Mode(String mode, Core core) {
        if (core == null) return;
        core.getConfig().setString("video", "h264_mode", mode);
    }
}
