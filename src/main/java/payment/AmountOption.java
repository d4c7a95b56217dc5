package payment;

/**
 * One row of the charge amount dialog: rowId identifies the option, quantity is the gold it
 * buys, amountInteger.amountDecimal the price, discountPercent the discount (0 for none).
 */
public class AmountOption {
    public int rowId;
    public int quantity;
    public int amountInteger;
    public String amountDecimal;
    public int discountPercent;

    public AmountOption(int rowId, int quantity, int amountInteger, String amountDecimal, int discountPercent) {
        this.rowId = rowId;
        this.quantity = quantity;
        this.amountInteger = amountInteger;
        this.amountDecimal = amountDecimal;
        this.discountPercent = discountPercent;
    }
}
