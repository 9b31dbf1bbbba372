package androidx.media3.extractor;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.CuesWithTimingSubtitle;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.PsExtractor;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.wav.WavExtractor;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.lang.reflect.Constructor;
import java.util.Map;

import m0.f;

/**
 * One class standing in for many single-method interfaces; the int passed in decides which body
 * each method runs.
 */
public final class b_2 implements DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, ExtractorsFactory, Id3Decoder.FramePredicate, f, LibraryVersionComponent.VersionExtractor, OnFailureListener, v.e_2, Continuation {
    // Selects which lambda body each interface method runs.
    public final int a;

    public b_2(int i) {
        this.a = i;
    }

    /**
     * Cases 10, 13, 14 and 26 are fixed; any other value is treated as a
     * MessagingClientEventExtension, so a wrong argument fails with ClassCastException.
     */
    @Override // m0.f
    public final Object apply(Object obj) {
        switch (this.a) {
            case 10:
                return Mp4Extractor.a((Track) obj);
            case 13:
                return ((Cue) obj).toSerializableBundle();
            case 14:
                return CuesWithTimingSubtitle.a((CuesWithTiming) obj);
            case 26:
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) obj);
            default:
                return ((MessagingClientEventExtension) obj).toByteArray();
        }
    }

    /**
     * Ignores the selector and always delegates to DefaultExtractorsFactory.b().
     */
    @Override // androidx.media3.extractor.DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier
    public final Constructor getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return DefaultExtractorsFactory.b();
    }

    @Override // androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public final boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        // Only 5 routes to Id3Decoder; every other value uses the Mp3Extractor predicate.
        switch (this.a) {
            case 5:
                return Id3Decoder.a(i, i2, i3, i4, i5);
            default:
                return Mp3Extractor.b(i, i2, i3, i4, i5);
        }
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        FirebaseCrashlytics.a(exc);
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public final String extract(Object obj) {
        int i = this.a;
        Context context = (Context) obj;
        // Values 21 to 23 pick specific version readers; every other value uses
        // FirebaseCommonRegistrar.a.
        switch (i) {
            case 21:
                return FirebaseCommonRegistrar.c(context);
            case 22:
                return FirebaseCommonRegistrar.b(context);
            case 23:
                return FirebaseCommonRegistrar.d(context);
            default:
                return FirebaseCommonRegistrar.a(context);
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        // Only 27 routes to d; any other value uses c.
        switch (this.a) {
            case 27:
                return FcmBroadcastProcessor.d(task);
            default:
                return FcmBroadcastProcessor.c(task);
        }
    }

    /**
     * These three ExtractorsFactory methods ignore the selector and go through the shared helpers
     * in d.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        int i = this.a;
        return d.b(this, z);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        int i = this.a;
        return d.c(this, factory);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        int i = this.a;
        return d.a(this, uri, map);
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        // Values 5, 8, 10, 13, 14 and the ones above 19 have no case here and fall to
        // WavExtractor, so a selector meant for another interface silently yields a WAV extractor.
        switch (this.a) {
            case 1:
                return d.d();
            case 2:
                return AmrExtractor.a();
            case 3:
                return FlacExtractor.a();
            case 4:
                return FlvExtractor.a();
            case 6:
                return MatroskaExtractor.b();
            case 7:
                return Mp3Extractor.a();
            case 9:
                return FragmentedMp4Extractor.b();
            case 11:
                return Mp4Extractor.c();
            case 12:
                return OggExtractor.a();
            case 15:
                return Ac3Extractor.a();
            case 16:
                return Ac4Extractor.a();
            case 17:
                return AdtsExtractor.a();
            case 18:
                return PsExtractor.a();
            case 19:
                return TsExtractor.a();
            default:
                return WavExtractor.a();
        }
    }
}
