/*
 * Checks library-level roles against the libraries that define their inputs. ActionCallback
 * corrects ZXing Reed-Solomon codewords, acts as a Kotlin flow, prints itself and completes a
 * coroutine from a Play services Task. AndroidUtils finds native libraries inside the APK zip,
 * encrypts with an RSA public key, creates ciphers and digests, normalizes paths and resolves
 * styles, and PlainTextConverterFactory serves as a Retrofit converter.
 */
package kit.foundation;

import android.content.*;
import android.content.pm.*;
import app.payment.config.*;
import app.payment.util.*;
import codec.*;
import com.getkeepsafe.relinker.*;
import com.google.android.gms.tasks.Tasks;
import kotlin.coroutines.Continuation;
import com.google.zxing.common.reedsolomon.*;
import java.io.*;
import java.security.*;
import java.util.*;
import java.util.zip.*;
import javax.crypto.*;
import kotlin.*;
import kotlin.coroutines.*;
import kotlin.jvm.functions.*;
import kotlinx.coroutines.*;
import kotlinx.coroutines.flow.*;
import okhttp3.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import payment.*;
import payment2.*;

import static org.junit.Assert.*;

/** Reed-Solomon correction, flow collect / Task await / toString kind 13, AndroidUtils roles. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRolesTest {

    /**
     * Builds a 30-symbol codeword: 20 data symbols from (i * 37 + 11) & 0xFF, so symbol 1 is 48
     * and symbol 7 is 270 & 0xFF = 14, then 10 check symbols that the encoder writes into the
     * tail.
     */
    static int[] codeword(GenericGF gf) {
        int[] word = new int[30];
        for (int i = 0; i < 20; i++) word[i] = (i * 37 + 11) & 0xFF;
        new ReedSolomonEncoder(gf).encode(word, 10);
        return word;
    }

    @Test
    public void correctErrorsRepairsHalfTheCheckSymbolsAndRejectsMore() throws Exception {
        int[] sent = codeword(GenericGF.DATA_MATRIX_FIELD_256);
        int[] received = sent.clone();
        received[0] ^= 0x55;
        received[12] = 0;
        received[29] ^= 0xFF;
        // Three corrupted symbols, at 0, 12 and 29, are within the 10 / 2 = 5 that 10 check
        // symbols can repair, so the word is corrected in place back to the sent one; the
        // decoder's field matches the encoder's.
        new ActionCallback(GaloisField.DATA_MATRIX_FIELD_256, 0).correctErrors(received, 10);
        assertArrayEquals(sent, received);
        int[] garbled = codeword(GenericGF.QR_CODE_FIELD_256);
        // Twelve symbols at the even positions 0 to 22 are changed, more than 5, so correction has
        // to throw.
        for (int i = 0; i < 12; i++) garbled[i * 2] ^= 0x5A + i;
        assertThrows(DecodeException.class, () -> new ActionCallback(GaloisField.QR_CODE_FIELD_256, 0).correctErrors(garbled, 10));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void flowEmitsTheBlocksValuesAndKind13PrintsItsSymbol() throws Exception {
        Function2<FlowCollector<Object>, Continuation<? super Unit>, Object> block = (collector, k) -> {
            collector.emit("a", k);
            collector.emit(2, k);
            return Unit.INSTANCE;
        };
        // Collecting this flow into a list gives the block's emits in order.
        ActionCallback flow = new ActionCallback(block);
        Object values = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, k) -> FlowKt.toList(flow, new ArrayList<>(), k));
        assertEquals(List.of("a", 2), values);
        Object empty = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, k) -> FlowKt.toList(new AndroidUtils(0), new ArrayList<>(), k));
        // AndroidUtils(0) as a flow emits one value, an empty list.
        assertEquals(List.of(List.of()), empty);
        assertEquals("<REMOVED>", new ActionCallback("REMOVED", 13).toString());
    }

    /** What a coroutine suspended on the task gets back: its value, or the exception it throws. */
    static Object awaited(com.google.android.gms.tasks.Task<Object> task) {
        // Stands for the awaiting coroutine; nothing needs to happen when it is resumed, because
        // the result is read from the continuation itself.
        Continuation<Object> caller = new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { }
        };
        CancellableContinuationImpl<Object> continuation = new CancellableContinuationImpl<>(caller, 1);
        continuation.initCancellability();
        new ActionCallback(continuation, 0).onComplete(task);
        // getResult returns the resumed value or throws the exception the continuation was resumed
        // with; the thrown exception is returned so callers can compare it like a value.
        try { return continuation.getResult(); } catch (Throwable thrown) { return thrown; }
    }

    @Test
    public void taskCompletionResumesTheAwaitingCoroutine() {
        assertEquals("done", awaited(Tasks.forResult("done")));
        assertEquals(IllegalStateException.class, awaited(Tasks.forException(new IllegalStateException("no network"))).getClass());
        // A cancelled task resumes the coroutine with a CancellationException.
        assertTrue(awaited(Tasks.forCanceled()) instanceof java.util.concurrent.CancellationException);
    }

    @Test
    public void nativeLibraryIsFoundInTheApkForThePreferredAbi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), "base.apk");
        // A zip laid out like an APK, with empty entries under lib/<abi>/: libpay.so for x86 and
        // arm64-v8a, and another library only under x86.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[]{"lib/x86/libpay.so", "lib/arm64-v8a/libpay.so", "lib/x86/libother.so"}) zip.putNextEntry(new ZipEntry(name));
        }
        ApplicationInfo info = context.getApplicationInfo();
        info.sourceDir = apk.getPath();
        // With no split APKs, the base path is the only one returned.
        info.splitSourceDirs = null;
        assertArrayEquals(new String[]{apk.getPath()}, AndroidUtils.getApkPaths(context));
        assertEquals(Set.of("x86", "arm64-v8a"), Set.of(AndroidUtils.listLibraryAbis(context, "libpay.so")));
        List<String> log = new ArrayList<>();
        // The ABIs are tried in the order given: armeabi-v7a has no entry, so arm64-v8a wins even
        // though x86 is also present, and the log records the missed path first.
        DeviceConfig found = AndroidUtils.findNativeLibEntry(context, new String[]{"armeabi-v7a", "arm64-v8a", "x86"},
                "libpay.so", ReLinker.log(log::add));
        assertEquals("lib/arm64-v8a/libpay.so", found.entry.getName());
        // The caller closes the ZipFile that the found entry comes from.
        found.zipFile.close();
        assertNull(AndroidUtils.findNativeLibEntry(context, new String[]{"mips"}, "libpay.so", ReLinker.log(log::add)));
        assertTrue(log.get(0).contains("lib/armeabi-v7a/libpay.so"));
    }

    @Test
    public void cryptoPathsAndConverterRoles() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String published = android.util.Base64.encodeToString(pair.getPublic().getEncoded(), android.util.Base64.DEFAULT);
        // The result decrypts with PKCS1 padding and the matching private key, so encrypt's
        // padding has to stay compatible with that.
        byte[] secret = AndroidUtils.encrypt("4111111111111111", AndroidUtils.parsePublicKey(published));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("4111111111111111", new String(rsa.doFinal(secret), "UTF-8"));

        assertTrue(new AndroidUtils(5).getInstance("AES/GCM/NoPadding", null) instanceof Cipher);
        assertTrue(new AndroidUtils(10).getInstance("SHA-256", null) instanceof MessageDigest);

        // The .. step is folded away and the upper-case extension is kept, and the path still
        // counts as a class file.
        assertEquals("b/C.CLASS", AndroidUtils.fromPath("a/../b/C.CLASS", true).toString());
        assertFalse(AndroidUtils.isNotClassFile(AndroidUtils.fromPath("a/../b/C.CLASS", true)));
        assertTrue(AndroidUtils.isNotClassFile(AndroidUtils.fromFile(new File("res/a.txt"))));

        PlainTextConverterFactory factory = new PlainTextConverterFactory();
        retrofit2.Converter<?, ?> converter = factory.responseBodyConverter(String.class, new java.lang.annotation.Annotation[0], null);
        assertEquals("paid", ((retrofit2.Converter<ResponseBody, Object>) converter).convert(ResponseBody.create("paid", (okhttp3.MediaType) null)));
        // Types other than String get null, which tells Retrofit to try another converter factory.
        assertNull(factory.responseBodyConverter(Integer.class, new java.lang.annotation.Annotation[0], null));

        // The two are equal because Robolectric's clock does not move unless the test advances it.
        assertEquals(android.os.SystemClock.elapsedRealtime(), new AndroidUtils(3).getTime());
        assertThrows(IllegalArgumentException.class, () -> AndroidUtils.fromStyle(RuntimeEnvironment.getApplication(), 0));
        assertEquals(17, AndroidUtils.fromStyle(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Widget_MaterialComponents_MaterialCalendar_Day).size);
    }
}
