/*
 * Builds a serializable goods record from a JSON object, keeping the key, cover URL, name, author,
 * goods key, price, two flags and two optional timestamps.
 */
package app.goods;

import java.io.Serializable;

import org.json.JSONObject;

public class GoodsItem implements Serializable {
    public String key = "";
    public String coverUrl = "";

    public String name = "";
    public String author = "";
    public String goodsKey = "";
    public int price = 0;
    public int collectFlag = 0;
    public int buyStatusFlag = 0;
    public long collectTime = 0;
    public long slDate = 0;

    /**
     * Any missing or wrongly typed required field makes the org.json getters throw, so the method
     * prints the stack trace and returns null rather than a partial item.
     */
    public static GoodsItem fromJson(JSONObject o) {
        try {
            GoodsItem goodsItem = new GoodsItem();
            goodsItem.key = o.getString("dsKey");
            goodsItem.coverUrl = o.getString("coverUrl");
            // These fields are required to be present but are not stored
            o.getString("s1Url");
            o.getString("s2Url");
            o.getString("s3Url");
            o.getInt("dlTimes");
            o.getInt("version");

            goodsItem.name = o.getString("name");
            goodsItem.author = o.getString("author");
            goodsItem.goodsKey = o.getString("goodsKey");
            // Price is read as a double and cast to int, which truncates toward zero, so 12.9
            // becomes 12.
            goodsItem.price = (int)o.getDouble("price");
            goodsItem.collectFlag = o.getInt("collectFlag");
            goodsItem.buyStatusFlag = o.getInt("buyStatusFlag");

            // collectTime and slDate are optional, and each keeps its default of 0 when its key is
            // absent.
            if (o.has("collectTime"))
                goodsItem.collectTime = o.getLong("collectTime");

            if (o.has("slDate"))
                goodsItem.slDate = o.getLong("slDate");

            return goodsItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
