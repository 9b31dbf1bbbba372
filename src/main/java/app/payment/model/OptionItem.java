package app.payment.model;

/**
 * A selectable row: a payment option (iconRes, title, subtitle, code) in the option list, or a
 * radio row (label, selected) such as a cancel reason.
 */
public class OptionItem {
    /**
     * Fields of the unused row kind keep their defaults: 0, null or false.
     */
    public int iconRes;
    public String title;
    public String subtitle;
    public String code;
    public String label;
    public boolean selected;
}
