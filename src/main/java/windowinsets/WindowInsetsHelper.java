/*
 * Static factories that build window insets animations and their bounds from plain arguments; init
 * does nothing.
 */
package windowinsets;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {

  public static WindowInsetsAnimation createWindowInsetsAnimation(
          int types, Interpolator interpolator, long durationMillis) {
    // types is an inset type mask and durationMillis the animation length, both passed straight to
    // the constructor.
    return new WindowInsetsAnimation(types, interpolator, durationMillis);
  }

  public static WindowInsetsAnimation.Bounds createBounds(Insets lower, Insets upper) {
    return new WindowInsetsAnimation.Bounds(lower, upper);
  }

  public static void init() {
  }
}
