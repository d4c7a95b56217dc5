/*
 * A DialogFragment subclass that adds no behaviour of its own.
 */
package ui;

import android.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {
}
