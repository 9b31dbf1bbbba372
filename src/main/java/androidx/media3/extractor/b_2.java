/*
 * Packs many small callbacks into one class, and the int given to the constructor picks which body
 * each interface method runs. As an ExtractorsFactory it returns the extractors of one built-in
 * media3 factory. As a Function it converts cues, cue timing, crash reports or messaging events.
 * As an ID3 frame predicate it keeps COMM and MLLT frames, and as a version extractor it reads app
 * or device facts from a Context. The failure listener and the Task continuation ignore their
 * inputs and act on the selector alone, or on nothing.
 */
package androidx.media3.extractor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.media3.common.C;
import androidx.media3.common.text.Cue;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.CuesWithTiming;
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
import com.google.android.datatransport.Transformer;
import com.google.common.base.Function;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.util.Map;

public final class b_2 implements ExtractorsFactory, Id3Decoder.FramePredicate, Function, LibraryVersionComponent.VersionExtractor, OnFailureListener, Transformer, Continuation {
    // Selects which lambda body each interface method runs.
    public final int a;

    public b_2(int i) {
        this.a = i;
    }

    /**
     * Value 10 returns obj unchanged, 13 turns a Cue into a Bundle, 14 gives a cue batch's start
     * time and 26 serializes a crash report. Any other value treats obj as a
     * MessagingClientEventExtension, and an argument of the wrong type throws ClassCastException.
     */
    @Override // com.google.common.base.Function
    public final Object apply(Object obj) {
        switch (this.a) {
            case 10:
                return obj;
            case 13:
                return ((Cue) obj).toSerializableBundle();
            case 14:
                long t = ((CuesWithTiming) obj).startTimeUs;
                // An unset start time comes back as 0: TIME_UNSET gives 0L, while 5000 stays
                // 5000L.
                return t == C.TIME_UNSET ? 0L : t;
            case 26:
                // The JSON text is encoded as UTF-8, so the result is a byte array, not a String.
                return new CrashlyticsReportJsonTransform().reportToJson((CrashlyticsReport) obj).getBytes(Charset.forName("UTF-8"));
            default:
                return ((MessagingClientEventExtension) obj).toByteArray();
        }
    }

    /**
     * Ignores the selector and always looks up the MIDI extractor's constructor.
     */
    public final Constructor getConstructor() throws ClassNotFoundException, NoSuchMethodException {
        // The class is looked up by name at run time, so a missing class throws
        // ClassNotFoundException here. A class that does not extend Extractor fails in asSubclass.
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor();
    }

    /**
     * Value 5 defers to the library predicate that rejects every frame; every other value keeps
     * only comment and MLLT frames.
     */
    @Override // androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public final boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        switch (this.a) {
            case 5:
                return Id3Decoder.NO_FRAMES_PREDICATE.evaluate(i, i2, i3, i4, i5);
            default:
                // The first argument is the ID3 major version. Version 2 has three-character ids,
                // so only three letters are checked there, while later versions also need the
                // fourth. For example (3,'C','O','M','M') and (2,'M','L','L',0) pass, but
                // (3,'C','O','M',0) fails.
                return (i2 == 'C' && i3 == 'O' && i4 == 'M' && (i5 == 'M' || i == 2)) || (i2 == 'M' && i3 == 'L' && i4 == 'L' && (i5 == 'T' || i == 2));
        }
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // Every failure is logged at error level with the same message, whatever the selector.
        Logger.getLogger().e("Error fetching settings.", exc);
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public final String extract(Object obj) {
        int i = this.a;
        Context context = (Context) obj;
        // Values 21 to 23 pick specific version readers; every other value reads the installer.
        switch (i) {
            case 21:
                // targetSdkVersion is read only when ApplicationInfo is present; otherwise the
                // result is empty.
                return context.getApplicationInfo() != null ? String.valueOf(context.getApplicationInfo().targetSdkVersion) : "";
            case 22:
                // minSdkVersion exists only from API 24, so older devices get the empty string.
                return context.getApplicationInfo() != null && Build.VERSION.SDK_INT >= 24 ? String.valueOf(context.getApplicationInfo().minSdkVersion) : "";
            case 23:
                PackageManager pm = context.getPackageManager();
                // The checks run in order and the first match wins, so a device with both
                // television and watch features yields tv. The embedded check also needs API 26.
                return pm.hasSystemFeature("android.hardware.type.television") ? "tv" : pm.hasSystemFeature("android.hardware.type.watch") ? "watch"
                        : pm.hasSystemFeature("android.hardware.type.automotive") ? "auto"
                        : Build.VERSION.SDK_INT >= 26 && pm.hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "";
            default:
                // A null installer name, meaning none is recorded, maps to the empty string.
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                // Spaces and slashes become underscores, so the name a b/c is returned as a_b_c.
                return installer != null ? installer.replace(' ', '_').replace('/', '_') : "";
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        // Only 27 gives -1; any other value gives 403.
        switch (this.a) {
            case 27:
                return -1;
            default:
                return 403;
        }
    }

    /**
     * These three ExtractorsFactory methods ignore the selector and act as the interface
     * defaults.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean z) {
        int i = this.a;
        return this;
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        int i = this.a;
        return this;
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        int i = this.a;
        // The URI and headers are ignored, so the result matches the no-argument form.
        return createExtractors();
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        // Each branch returns a fresh array from a built-in factory. Value 1 uses the empty
        // factory, and any value not listed, such as 0, 8 or 20, falls to WAV.
        switch (this.a) {
            case 1:
                return ExtractorsFactory.EMPTY.createExtractors();
            case 2:
                return AmrExtractor.FACTORY.createExtractors();
            case 3:
                return FlacExtractor.FACTORY.createExtractors();
            case 4:
                return FlvExtractor.FACTORY.createExtractors();
            case 6:
                return MatroskaExtractor.FACTORY.createExtractors();
            case 7:
                return Mp3Extractor.FACTORY.createExtractors();
            case 9:
                return FragmentedMp4Extractor.FACTORY.createExtractors();
            case 11:
                return Mp4Extractor.FACTORY.createExtractors();
            case 12:
                return OggExtractor.FACTORY.createExtractors();
            case 15:
                return Ac3Extractor.FACTORY.createExtractors();
            case 16:
                return Ac4Extractor.FACTORY.createExtractors();
            case 17:
                return AdtsExtractor.FACTORY.createExtractors();
            case 18:
                return PsExtractor.FACTORY.createExtractors();
            case 19:
                return TsExtractor.FACTORY.createExtractors();
            default:
                return WavExtractor.FACTORY.createExtractors();
        }
    }
}
