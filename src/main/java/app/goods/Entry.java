package app.goods;

public class Entry {
    public long time;
    public String key;
    public String value;
    public String label;
    public int count;

    public Entry(String key, String value, String label, long time, int count) {
        this.key = key;
        this.value = value;
        this.label = label;
        this.time = time;
        this.count = count;
    }

    /**
     * Stamps time with the current wall-clock milliseconds when the entry is built.
     */
    public Entry(String key, String value, String label, int count) {
        this(key, value, label, System.currentTimeMillis(), count);
    }
}
