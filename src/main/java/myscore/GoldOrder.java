package myscore;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A charge price definition from getChargePriceDefine. rowId names the amount option (shared by
 * the payment channels), chargeId is sent back as priceDefineId, payType is 1 for Alipay and 2
 * for WeChat. fen holds two digits, so yuan + "." + fen reads as a price.
 */
public class GoldOrder {
    public int rowId;
    public int chargeId;
    public int payType;
    public String title;
    public int golds;
    public int yuan;
    public String fen;
    public int discount;

    /**
     * Returns null when a key is missing or has the wrong type.
     */
    public static GoldOrder fromJson(JSONObject json) {
        try {
            GoldOrder order = new GoldOrder();
            order.rowId = json.getInt("rowId");
            order.chargeId = json.getInt("chargeId");
            order.payType = json.getInt("payType");
            order.title = json.getString("title");
            order.golds = json.getInt("golds");
            order.yuan = json.getInt("yuan");
            order.fen = String.format(Locale.US, "%02d", json.getInt("fen"));
            order.discount = json.getInt("discount");
            return order;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
