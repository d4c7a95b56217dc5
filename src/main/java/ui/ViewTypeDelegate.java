/*
 * Per-item choice of view type and layout for DelegatedAdapter, plus the total number of view
 * types.
 */
package ui;

public interface ViewTypeDelegate<T> {
    int getItemViewType(int position, T item);

    int getLayoutId(int position, T item);

    int getViewTypeCount();
}
