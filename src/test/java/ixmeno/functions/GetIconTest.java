/*
 * Checks how GetIcon maps file names and channel names to drawable IDs, including its fallbacks.
 */
package ixmeno.functions;

import static org.junit.Assert.assertEquals;

import ixmeno.dgmedia.R;

import org.junit.Test;

public class GetIconTest {

    @Test
    public void mediaIconsGoByTheLastExtension() {
        // Extension matching ignores case.
        assertEquals(R.drawable.mkv, GetIcon.VideoIconID("Film.MKV"));
        assertEquals(R.drawable.mpg, GetIcon.VideoIconID("clip.mpeg"));
        // Only the last extension counts.
        assertEquals(R.drawable.mp3, GetIcon.VideoIconID("a.mkv.mp3"));
        assertEquals(R.drawable.ext, GetIcon.VideoIconID("notes.txt"));
    }

    @Test
    public void channelIconsMatchWholeNamesWithTheirOwnFallbacks() {
        assertEquals(R.drawable.abc, GetIcon.TvIconID("ABC HD"));
        assertEquals(R.drawable.two, GetIcon.TvIconID("7two"));
        // A leading space prevents the match, so the TV fallback tvdef is used.
        assertEquals(R.drawable.tvdef, GetIcon.TvIconID(" abc"));
        assertEquals(R.drawable.sbs, GetIcon.TvRecIconID("SBS ONE"));
        // Unmatched recordings fall back to ext, not to tvdef.
        assertEquals(R.drawable.ext, GetIcon.TvRecIconID("ABC 2"));
    }
}
