package codec;

/** Thrown when a received Reed-Solomon block holds more errors than its check symbols can fix. */
public final class DecodeException extends Exception {
    /**
     * The message is the only detail carried; no cause is attached.
     */
    public DecodeException(String message) {
        super(message);
    }
}
