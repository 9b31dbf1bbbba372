package app.payment.model;

import java.util.ArrayList;

/** An EMI bank: code, display name, host-relative logo path and its EMI plans. */
public class BankLogoItem {
    public String bankCode;
    public String name;
    public String logoPath;
    /**
     * Starts empty, never null, so plans can be added directly.
     */
    public ArrayList<EmiPlanItem> emiPlans = new ArrayList<>();
}
