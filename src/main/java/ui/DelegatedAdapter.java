/*
 * List adapter that asks a ViewTypeDelegate, per item, for the view type and the layout, and for
 * the number of types. With a null delegate every method falls back to ItemListAdapter's
 * single-layout behaviour. The superclass receives layout -1, because with a delegate the layout
 * always comes from it.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DelegatedAdapter<T> extends ItemListAdapter<T> {
    public ViewTypeDelegate<T> delegate;

    public DelegatedAdapter(Context context, List<T> items, ViewTypeDelegate<T> delegate) {
        super(context, items, -1);
        this.delegate = delegate;
    }

    @Override
    public int getItemViewType(int position) {
        if (delegate != null) {
            // The delegate's types must lie in 0 to getViewTypeCount() - 1 for BaseAdapter-based
            // lists.
            return delegate.getItemViewType(position, items.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (delegate == null) {
            return super.getView(position, view, parent);
        }

        int layoutId = delegate.getLayoutId(position, getItem(position));
        // A recycled view keeps the layout it was first inflated with, because layoutId is used
        // only when view is null. The delegate's view types must therefore keep different layouts
        // apart.
        ViewHolder holder = ViewHolder.obtain(this.context, view, parent, layoutId, position);
        this.bindView(holder, getItem(position));
        return holder.getItemView();
    }

    @Override
    public int getViewTypeCount() {
        if (delegate != null) {
            return delegate.getViewTypeCount();
        }
        return super.getViewTypeCount();
    }
}
