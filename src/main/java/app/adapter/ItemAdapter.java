/*
 * A generic RecyclerView adapter that inflates one layout for every row and passes each row's view
 * and item to a caller-supplied binder function. The Builder fills in the items, layout id and
 * binder on one adapter and returns that same instance from build. Clicks on a row go to an
 * optional OnItemClickListener along with the row position. layoutId must be set before
 * RecyclerView asks for the first holder.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ItemAdapter<T> extends RecyclerView.Adapter<ItemAdapter<T>.ItemHolder> {


    public OnItemClickListener clickListener;
    public Function2<? super View, ? super T, Unit> itemBinder;
    /**
     * May be null; getItemCount then reports 0, so no row is ever bound.
     */
    public ArrayList<T> items;
    /**
     * Boxed, and onCreateViewHolder unboxes it, so it must be set (for example through
     * Builder.withLayoutId) before any holder is created.
     */
    public Integer layoutId;


    public ItemAdapter() {}

    public final class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }


    }

    /**
     * Stores the given list reference itself and tells RecyclerView to rebind every row, so later
     * edits to that list show only after another notify call.
     */
    public final void updateItems(ArrayList<T> newValues) {
        this.items = newValues;
        notifyDataSetChanged();
    }

    public final void setOnItemClickListener(OnItemClickListener onRecyclerViewItemClickListener) {
        this.clickListener = onRecyclerViewItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ItemAdapter<T>.ItemHolder holder, int position) {
        // With no binder, row content is left untouched, but the click listener below is still
        // attached.
        Function2<? super View, ? super T, Unit> binder = this.itemBinder;
        if (binder != null) {
            View itemView = holder.itemView;
            T item = null;
            if (this.items != null) {
                item = this.items.get(position);
            }

            // A null element at this position stops binding with NullPointerException instead of
            // reaching the binder.
            if (item == null) {
                throw new NullPointerException();
            }
            binder.invoke(itemView, item);
        }

        // The listener is read when the click happens, not when the view is bound
        holder.itemView.setOnClickListener(clickedView -> {
            OnItemClickListener listener = this.clickListener;
            if (listener != null) {
                // position is the value captured when this row was bound, so rows that move
                // without a rebind report their old index.
                listener.onItemClick(clickedView, position);
            }
        });
    }

    @Override
    public ItemAdapter<T>.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Integer layout = this.layoutId;
        View view = inflater.inflate(layout.intValue(), parent, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares view type 0, so all holders come from the single layoutId layout.
        return 0;
    }


    public static final class Builder<B> {
        /**
         * Each Builder owns one adapter, so build returns the same instance every time, and later
         * with-calls still change it.
         */
        public ItemAdapter<B> adapter = new ItemAdapter<>();

        public final Builder<B> withItems(ArrayList<B> list) {
            this.adapter.items = list;
            return this;
        }

        public final Builder<B> withLayoutId(int layoutId) {
            this.adapter.layoutId = layoutId;
            return this;
        }

        public final Builder<B> withItemBinder(Function2<? super View, ? super B, Unit> itemBind) {
            this.adapter.itemBinder = itemBind;
            return this;
        }

        public final ItemAdapter<B> build() {
            return this.adapter;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
