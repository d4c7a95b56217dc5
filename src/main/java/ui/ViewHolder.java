/*
 * Wraps one inflated list row, stores itself in the row view's tag so a recycled row returns the
 * same holder, and caches child views by id in a SparseArray. The typed setters look children up
 * through that cache and return this, so calls can be chained.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public int layoutId;
    public int position;
    public View itemView;
    public SparseArray<View> views;

    // A recycled view carries its holder in its tag.
    public static ViewHolder obtain(Context context, View itemView, ViewGroup parent, int layoutId, int position) {
        if (itemView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // The tag must be a ViewHolder; the requested layoutId is not compared with the one this
        // holder was inflated with.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        holder.position = position;
        return holder;
    }

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
        this.views = new SparseArray<>();
        // Inflated against parent for its layout params but not attached, since the list adds the
        // returned view itself.
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        itemView.setTag(this);

    }

    public View getItemView() {
        return itemView;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getPosition() {
        return position;
    }

    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id stores null, which reads as absent, so that id is searched again on
            // every call.
            views.put(id, view);
        }
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment.
        return (T) view;
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int id, int value) {
        ImageView imageView = getView(id);
        imageView.setImageResource(value);
        return this;
    }

    public ViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ((ImageView) getView(id)).setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setBackgroundResource(int id, int value) {
        getView(id).setBackgroundResource(value);
        return this;
    }

    /** Sets the text colour of a TextView from a colour resource. */
    public ViewHolder setColorResource(int id, int value) {
        ((TextView) getView(id)).setTextColor(itemView.getResources().getColor(value));
        return this;
    }
}
