/*
 * Holds one goods record's key, name, author, price and a millisecond timestamp as public, mutable
 * fields.
 */
package app.goods;

public class Entry {
    public long time;
    public String key;
    public String name;
    public String author;
    public int price;

    public Entry(String key, String name, String author, long time, int price) {
        this.key = key;
        this.name = name;
        this.author = author;
        this.time = time;
        this.price = price;
    }

    /**
     * Stamps the entry with the current wall-clock time in milliseconds, then delegates to the
     * full constructor.
     */
    public Entry(String key, String name, String author, int price) {
        this(key, name, author, System.currentTimeMillis(), price);
    }
}
