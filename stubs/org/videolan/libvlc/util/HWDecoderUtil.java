// Stand-in for libVLC's HWDecoderUtil (the real library is a native renderer that can't run
// here): no device here needs a particular audio output, so every output is allowed.
package org.videolan.libvlc.util;

public class HWDecoderUtil {

    public enum AudioOutput {
        OPENSLES, ALL
    }

    private HWDecoderUtil() {
    }

    public static AudioOutput getAudioOutputFromDevice() {
        return AudioOutput.ALL;
    }
}
