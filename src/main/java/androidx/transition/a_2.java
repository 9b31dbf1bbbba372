/*
 * Thin static wrappers, each making one platform call with some arguments fixed: bottom-only
 * insets, image readers of a given size, a named Binder, service binding on an executor and
 * notification delegation.
 */
package androidx.transition;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.ImageReader;
import android.os.Binder;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import java.util.concurrent.Executor;

public abstract class a_2 {
    public static Insets c(int i) {
        // Only the bottom inset is set, so c(48) gives insets (0,0,0,48).
        return Insets.of(0, 0, 0, i);
    }

    public static ImageReader e(int i, int i2) {
        return ImageReader.newInstance(i, i2, 1, 3, 768L);
    }

    public static ImageReader x(int i, int i2) {
        return ImageReader.newInstance(i, i2, 34, 5, 256L);
    }

    public static Binder f() {
        return new Binder("WINDOW_AREA_REAR_DISPLAY");
    }

    public static boolean v(Context context, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        boolean bindService;
        // The arguments are reordered for the bindService overload that takes flags and an
        // Executor, which exists only from API 29.
        bindService = context.bindService(intent, i, executor, serviceConnection);
        return bindService;
    }

    public static void y(NotificationManager notificationManager) {
        // Passing null clears any delegate that m set.
        notificationManager.setNotificationDelegate(null);
    }

    public static void m(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void s(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, 0, 0);
    }

    public static void l(int i, View view) {
        view.setTransitionVisibility(i);
    }
}
