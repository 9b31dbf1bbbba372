/*
 * Runs a SubtitleParser over byte input, either streaming cues to a caller's consumer or gathering
 * them into a Subtitle.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.util.Consumer;

import com.google.common.collect.ImmutableList;

public abstract class a_2 {
    public static void c(SubtitleParser subtitleParser) {
    }

    public static void a(SubtitleParser subtitleParser, byte[] bArr, SubtitleParser.OutputOptions outputOptions, Consumer consumer) {
        subtitleParser.parse(bArr, 0, bArr.length, outputOptions, consumer);
    }

    public static Subtitle b(SubtitleParser subtitleParser, byte[] bArr, int i, int i2) {
        ImmutableList.Builder<CuesWithTiming> builder = ImmutableList.builder();
        // Every cue is requested and kept in the order it is emitted; the list is fixed only after
        // parse returns.
        subtitleParser.parse(bArr, i, i2, SubtitleParser.OutputOptions.allCues(), builder::add);
        return new CuesWithTimingSubtitle(builder.build());
    }
}
