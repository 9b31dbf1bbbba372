/*
 * Holds one EMI plan's figures: an id, a description and eight doubles. Implementing Serializable
 * lets it travel inside a Bundle argument, and every field is a String or a primitive.
 */
package app.payment.model;

import java.io.Serializable;

/** One EMI plan of a bank, passed between fragments in the "emi_plan_list" argument. */
public class EmiPlanItem implements Serializable {
    public String emiId;
    public String description;
    public double emiAmount;
    public double principalAmount;
    public double emiTenure;
    public double interestRate;
    public double flatRate;
    public double discount;
    public double totalInterest;
    public double totalAmount;

    public void setEmiAmount(double v) { emiAmount = v; }
    public void setPrincipalAmount(double v) { principalAmount = v; }
    public void setEmiTenure(double v) { emiTenure = v; }
    /**
     * This setter is the only one whose name differs from its field: setRateOfInterest writes
     * interestRate.
     */
    public void setRateOfInterest(double v) { interestRate = v; }
    public void setFlatRate(double v) { flatRate = v; }
    public void setDiscount(double v) { discount = v; }
    public void setTotalInterest(double v) { totalInterest = v; }
    public void setTotalAmount(double v) { totalAmount = v; }
}
