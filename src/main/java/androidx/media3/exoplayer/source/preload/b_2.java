package androidx.media3.exoplayer.source.preload;

import com.google.common.base.Predicate;

/**
 * Predicate over DefaultPreloadManager.Status whose test is picked by the constructor argument.
 */
public final class b_2 implements Predicate {
    // Selects which status predicate this instance applies.
    public final int a;

    public b_2(int i) {
        this.a = i;
    }

    @Override // com.google.common.base.Predicate
    public final boolean apply(Object obj) {
        int i = this.a;
        DefaultPreloadManager.Status status = (DefaultPreloadManager.Status) obj;
        // Only 0 tests for a stage past source prepared; every other value past tracks selected.
        switch (i) {
            case 0:
                return status.getStage() > DefaultPreloadManager.Status.STAGE_SOURCE_PREPARED;
            default:
                return status.getStage() > DefaultPreloadManager.Status.STAGE_TRACKS_SELECTED;
        }
    }
}
