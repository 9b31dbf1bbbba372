package compat;

import android.content.Intent;

/**
 * Checks an Intent received from another app (the SMS consent screen) before it is launched: it may
 * not carry URI grants or a selector, and it must name its target.
 */
public final class IntentSecurityHelper {
    private static final int GRANT_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;

    private IntentSecurityHelper() {
    }

    /** Drops URI grants and the selector, so launching it cannot hand this app's files to anyone. */
    public static void prepareIntent(Intent intent) {
        // Grant flags alone do not cover everything: URI grants also ride on the intent's
        // ClipData, so it is cleared below as well.
        intent.removeFlags(GRANT_FLAGS);
        intent.setSelector(null);
        intent.setClipData(null);
    }

    /** Throws SecurityException for an implicit intent, which any app could answer. */
    public static void validateIntent(Intent intent) {
        // Either a component or a package is enough; only an intent with neither is refused.
        if (intent.getComponent() == null && intent.getPackage() == null) {
            throw new SecurityException("The consent intent names no target");
        }
    }
}
