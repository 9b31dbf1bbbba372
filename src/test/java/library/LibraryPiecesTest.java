/*
 * Robolectric tests that pin down what several small library pieces return: extractor factories
 * and predicates built from an integer argument, a subtitle-parse helper, preload-stage checks,
 * callbacks, a Firebase user-agent component, priority mapping, per-thread random providers,
 * content-based byte equality and API-level helpers. Each test builds its objects directly and
 * asserts on returned values. The only shared state is the Robolectric application, whose package
 * manager callbackRoles changes partway through.
 */
package library;

import static org.junit.Assert.*;

import android.content.pm.PackageManager;
import android.graphics.Color;
import androidx.media3.common.C;
import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.b_2;
import androidx.media3.extractor.c_2;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;
import bytes.ByteData;
import com.google.android.datatransport.Priority;
import com.google.common.collect.ImmutableList;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.UserAgentPublisher;
import components.ComponentRegistrarFactory;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import platform.compat.PlatformApiHelper;
import priority.PriorityMapping;
import random.PooledRandomProvider;
import sydanex.ThreadLocalRandomProvider;
import windowinsets.WindowInsetsHelper;

/**
 * Robolectric supplies the Android framework classes used below (PackageManager, Color,
 * notification channels, window insets) on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

  /** Extractor factories, Extractor/SubtitleParser defaults, preload stage predicates. */
  @Test
  public void mediaFactoriesAndDefaults() {
    // Each b_2 here is built with a different integer, and the test calls a different method on
    // each one. With 7, createExtractors is expected to return exactly one Mp3Extractor. With 1,
    // it is expected to return an empty array.
    Extractor[] mp3 = new b_2(7).createExtractors();
    assertEquals(1, mp3.length);
    assertTrue(mp3[0] instanceof Mp3Extractor);
    assertEquals(0, new b_2(1).createExtractors().length);
    assertTrue(c_2.a(mp3[0]).isEmpty());
    Extractor mkv = new androidx.media3.extractor.mkv.a_2(SubtitleParser.Factory.UNSUPPORTED, 0).createExtractors()[0];
    assertTrue(mkv instanceof MatroskaExtractor);

    // The parser emits two non-overlapping cues, from 0 to 10 and from 20 to 30 microseconds
    // (start, then duration).
    SubtitleParser twoCues = new SubtitleParser() {
      @Override
      public void parse(byte[] data, int offset, int length, OutputOptions options, Consumer<CuesWithTiming> out) {
        out.accept(new CuesWithTiming(ImmutableList.of(), 0, 10));
        out.accept(new CuesWithTiming(ImmutableList.of(), 20, 10));
      }

      @Override
      public int getCueReplacementBehavior() {
        return 1;
      }
    };
    // The test expects four event times from the two cues above.
    assertEquals(4, androidx.media3.extractor.text.a_2.b(twoCues, new byte[4], 0, 4).getEventTimeCount());

    // The same TRACKS_SELECTED status is expected to pass the predicate built with 0 and fail the
    // one built with 1.
    DefaultPreloadManager.Status selected = new DefaultPreloadManager.Status(DefaultPreloadManager.Status.STAGE_TRACKS_SELECTED);
    assertTrue(new androidx.media3.exoplayer.source.preload.b_2(0).apply(selected));
    assertFalse(new androidx.media3.exoplayer.source.preload.b_2(1).apply(selected));
  }

  /** ID3 frame predicate, cue sort key, messaging continuations, platform version reader. */
  @Test
  public void callbackRoles() throws Exception {
    // The same instance kind is expected to accept the frame id COMM and reject TIT2, both at
    // major version 3.
    assertTrue(new b_2(8).evaluate(3, 'C', 'O', 'M', 'M'));
    assertFalse(new b_2(8).evaluate(3, 'T', 'I', 'T', '2'));
    // A cue whose start is C.TIME_UNSET is expected to map to the key 0.
    assertEquals(0L, new b_2(14).apply(new CuesWithTiming(ImmutableList.of(), C.TIME_UNSET, 5)));
    assertEquals(-1, new b_2(27).then(null));
    assertEquals(403, new b_2(28).then(null));

    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    // The empty result is expected before the watch feature is declared. The feature is added on
    // the next line, so these two assertions must stay in this order.
    assertEquals("", new b_2(23).extract(RuntimeEnvironment.getApplication()));
    Shadows.shadowOf(pm).setSystemFeature("android.hardware.type.watch", true);
    assertEquals("watch", new b_2(23).extract(RuntimeEnvironment.getApplication()));
  }

  /** The factory builds the user-agent publisher inside a component runtime. */
  @Test
  public void userAgentFromComponents() {
    // Runnable::run runs the runtime's executor work synchronously on the test thread.
    ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
        .addComponent(DefaultUserAgentPublisher.component().withFactory(new ComponentRegistrarFactory(8)))
        .addComponent(LibraryVersionComponent.create("fire-x", "1.0"))
        .build();
    // Only one library version component is registered, so the user agent is that single
    // name/version pair.
    assertEquals("fire-x/1.0", runtime.get(UserAgentPublisher.class).getUserAgent());
  }

  @Test
  public void priorityMapsBothWays() {
    assertEquals(Priority.HIGHEST, PriorityMapping.getPriorityFromValue(2));
    assertEquals(1, PriorityMapping.getPriorityValue(Priority.VERY_LOW));
    // Any value outside the mapped ones, such as 9, must throw rather than fall back to a default.
    assertThrows(IllegalArgumentException.class, () -> PriorityMapping.getPriorityFromValue(9));
  }

  /** One Random per thread, drawn through Kotlin's Random API. */
  @Test
  public void randomProviders() throws Exception {
    PooledRandomProvider pooled = new PooledRandomProvider();
    Random mine = pooled.getRandom();
    // Repeated calls on one thread are expected to return the same Random instance.
    assertSame(mine, pooled.getRandom());
    AtomicReference<Random> other = new AtomicReference<>();
    Thread t = new Thread(() -> other.set(pooled.getRandom()));
    t.start();
    // join makes the other thread's write to the AtomicReference visible before the comparison.
    t.join();
    assertNotSame(mine, other.get());
    // The upper bound is exclusive, so the range 5 to 6 can only yield 5.
    assertEquals(5, pooled.nextInt(5, 6));
    assertTrue(new ThreadLocalRandomProvider().getRandom() instanceof ThreadLocalRandom);
  }

  @Test
  public void byteDataByContent() {
    byte[] raw = {1, 2, 0x7f};
    ByteData data = ByteData.wrap(raw);
    // The input array is changed after wrapping, so the equality below proves that data still
    // holds the original bytes.
    raw[0] = 9;
    assertEquals(ByteData.wrap(new byte[] {1, 2, 0x7f}), data);
    // Each byte is printed as two lowercase hex digits, so 1, 2 and 0x7f give 01027f.
    assertEquals("Bytes(01027f)", data.toString());
  }

  /** API-level helpers. */
  @Test
  public void apiHelpers() throws Exception {
    assertEquals(7, androidx.transition.a_2.c(7).bottom);
    assertEquals("WINDOW_AREA_REAR_DISPLAY", androidx.transition.a_2.f().getInterfaceDescriptor());
    assertEquals(1f, PlatformApiHelper.getRed(Color.valueOf(1f, 0f, 0f)), 0f);
    // 3 is NotificationManager.IMPORTANCE_DEFAULT.
    assertEquals(3, PlatformApiHelper.createNotificationChannel("id", "n").getImportance());
    assertEquals(250, WindowInsetsHelper.createWindowInsetsAnimation(8, null, 250).getDurationMillis());
  }
}
