package androidx.media3.extractor.mkv;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.d;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import java.util.Map;

/**
 * ExtractorsFactory that passes the stored subtitle parser factory into the extractor it builds.
 */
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
        // 0 Matroska, 1 fragmented MP4, 2 MP4; every other value builds a TS extractor.
        switch (this.a) {
            case 0:
                return MatroskaExtractor.a(this.b);
            case 1:
                return FragmentedMp4Extractor.a(this.b);
            case 2:
                return Mp4Extractor.b(this.b);
            default:
                return TsExtractor.b(this.b);
        }
    }

    /**
     * The three factory methods below ignore the selector and use the shared helpers in d.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        int i = this.a;
        return d.b(this, z);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        int i = this.a;
        return d.c(this, factory);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors(Uri uri, Map map) {
        int i = this.a;
        return d.a(this, uri, map);
    }
}
