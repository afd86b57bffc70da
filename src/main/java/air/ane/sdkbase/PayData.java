/*
 * Integer codes for purchase kinds; each constant is a distinct value from 0 to 5.
 */
package air.ane.sdkbase;

public class PayData
{
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MONTH_CARD = 1;
    public static final int TYPE_MONTH_SEND = 2;
    public static final int TYPE_GROWTH_FUND = 3;
    public static final int TYPE_SUBSCRIBE = 4;
    public static final int TYPE_GIFT_PRODUCT = 5;
}
