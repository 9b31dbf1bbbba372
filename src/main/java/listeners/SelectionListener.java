package listeners;

/**
 * What a list adapter asks its owner about the selection context: the device type ("TV" or
 * "NORMAL") decides whether a row click selects at once.
 */
public interface SelectionListener {
    /**
     * Expected to return "TV" or "NORMAL", compared as exact strings.
     */
    String getDeviceType();
}
