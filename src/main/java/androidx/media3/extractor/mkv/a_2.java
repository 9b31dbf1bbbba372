/*
 * Builds a one-extractor array for one of four container formats, chosen by the int selector.
 * Every extractor it creates gets the subtitle parser factory passed to the constructor.
 */
package androidx.media3.extractor.mkv;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import java.util.Map;

public final class a_2 implements ExtractorsFactory {
    // Selects which extractor family createExtractors() builds.
    public final int a;
    public final SubtitleParser.Factory b;

    public a_2(SubtitleParser.Factory factory, int i) {
        this.a = i;
        this.b = factory;
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        // Value 0 gives Matroska, 1 fragmented MP4 and 2 MP4; any other value, negatives included,
        // gives a transport stream extractor. Each call builds new instances.
        switch (this.a) {
            case 0:
                return new Extractor[] {new MatroskaExtractor(this.b)};
            case 1:
                return new Extractor[] {new FragmentedMp4Extractor(this.b)};
            case 2:
                return new Extractor[] {new Mp4Extractor(this.b)};
            default:
                return new Extractor[] {new TsExtractor(this.b)};
        }
    }

    /**
     * The three factory methods below ignore the selector and act as the interface defaults.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        int i = this.a;
        return this;
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        // The factory passed here is not stored, so b keeps the constructor's factory and later
        // extractors still use it.
        int i = this.a;
        return this;
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors(Uri uri, Map map) {
        int i = this.a;
        return createExtractors();
    }
}
