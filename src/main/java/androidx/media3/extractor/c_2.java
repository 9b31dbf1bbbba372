package androidx.media3.extractor;

import java.util.List;

import n0.N_2;
import n0.P_2;
import n0.q0_2;

public abstract class c_2 {
    /**
     * The argument is ignored; the result is always q0_2.e.
     */
    public static List a(Extractor extractor) {
        N_2 iterator = P_2.b;
        return q0_2.e;
    }

    /**
     * Identity: returns the same extractor it was given.
     */
    public static Extractor b(Extractor extractor) {
        return extractor;
    }
}
