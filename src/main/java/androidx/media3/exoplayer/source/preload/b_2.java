package androidx.media3.exoplayer.source.preload;

import m0.i_2;

/**
 * Predicate over DefaultPreloadManager.Status whose test is picked by the constructor argument.
 */
public final class b_2 implements i_2 {
    // Selects which status predicate this instance applies.
    public final int a;

    public b_2(int i) {
        this.a = i;
    }

    @Override // m0.i_2
    public final boolean apply(Object obj) {
        int i = this.a;
        DefaultPreloadManager.Status status = (DefaultPreloadManager.Status) obj;
        // Only 0 maps to b; every other value falls through to c.
        switch (i) {
            case 0:
                return DefaultPreloadManager.SourcePreloadControl.b(status);
            default:
                return DefaultPreloadManager.SourcePreloadControl.c(status);
        }
    }
}
