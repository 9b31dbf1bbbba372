/*
 * Holds a one-entry styleable attribute id array, built once when the class loads.
 */
package app.payment.ui2;

public abstract class ThemeAttrs {
    // Styleable attribute ids
    public static final int[] attrs;

    static {
        attrs = new int[] {
           2130903603
        };
    }
}
