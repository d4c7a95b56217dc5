/*
 * BaseAdapter over a caller-owned List that inflates one fixed layout for every row. Subclasses
 * fill rows in bindView. Row views come from ViewHolder.obtain, which inflates a new view or
 * reuses the holder stored in a recycled one.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    public Context context;
    /**
     * The list is held by reference, so changes made by the caller show on the next getCount or
     * getView.
     */
    public List<T> items;
    public int layoutId;

    public ItemListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the item id, so ids are not stable across list changes.
        return index;
    }

    @Override
    public View getView(int index, View itemView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.obtain(this.context, itemView, parent, this.layoutId, index);
        this.bindView(holder, getItem(index));
        return holder.getItemView();
    }

    public abstract void bindView(ViewHolder holder, T item);
}
