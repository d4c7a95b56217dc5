/*
 * Handler that holds its target only through a WeakReference, so the handler does not keep it
 * alive; getReference returns null once the target has been collected.
 */
package ui;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler<T> extends Handler {
    public WeakReference<T> reference;

    public WeakHandler(T reference) {
        this.reference = new WeakReference<>(reference);
    }

    public T getReference() {
        return this.reference.get();
    }
}
