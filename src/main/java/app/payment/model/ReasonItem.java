package app.payment.model;

/** A cancel reason: a radio row whose label is the reason. */
public class ReasonItem extends OptionItem {
    public String reason;

    public ReasonItem(String reason) {
        this.reason = reason;
        // label is set too, so the radio row shows the reason.
        this.label = reason;
    }
}
