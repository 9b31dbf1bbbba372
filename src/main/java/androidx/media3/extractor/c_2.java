package androidx.media3.extractor;

import java.util.List;

import com.google.common.collect.ImmutableList;

public abstract class c_2 {
    /**
     * The argument is ignored; the result is always the empty ImmutableList.
     */
    public static List a(Extractor extractor) {
        return ImmutableList.of();
    }

    /**
     * Identity: returns the same extractor it was given.
     */
    public static Extractor b(Extractor extractor) {
        return extractor;
    }
}
