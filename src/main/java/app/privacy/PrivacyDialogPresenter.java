/*
 * Shows a modal privacy consent dialog whose message links to service terms, the privacy policy
 * and children's privacy, and reports the choice through a Handler. showPrivacyDialog relocalizes
 * the app resources from AppConfig's language type, formats the message, attaches three link spans
 * at fixed offsets and hands an initializer to CenterDialog. The initializer stores the dialog in
 * the dialog field. The button listeners read it back to dismiss it, then send 0 for the negative
 * button or 1 for the positive one. Outside touches and every key are ignored, so only the two
 * buttons close it.
 */
package app.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;

import com.torbenor.yodrumscorelibrary.R;

import java.util.Arrays;
import java.util.Locale;

public final class PrivacyDialogPresenter {

    // Start and end offsets of the service, privacy and children links in the message.
    public final int[] zhSpanBounds = {23, 31, 32, 38, 157, 165};
    /**
     * An end offset past the formatted message's length makes setSpan throw, so these numbers must
     * change whenever the string resource or the inserted text changes length.
     */
    public final int[] enSpanBounds = {75, 97, 106, 120, 546, 574};

    /**
     * Set from inside the initializer before the dialog is shown, and read back by the button
     * listeners when they are clicked.
     */
    public Dialog dialog;

    public final void showPrivacyDialog(final Activity activity, final Handler responseHandler,
        final String otherAddInfo) {

        String phoneType;

        Resources resource;
        try {
            resource = activity.getPackageManager().
                getResourcesForApplication(activity.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // sneakyThrow always throws itself; the throw here only tells the compiler this branch
            // ends, so resource counts as assigned.
            throw sneakyThrow(e);
        }

        Configuration configuration = resource.getConfiguration();

        // getLanguageType() == 2 picks Chinese, anything else English. The same value picks the
        // span offsets and the extra text, so the three must stay in step.
        configuration.locale = AppConfig.instance.getLanguageType() == 2
            ? new Locale("zh", "CN") : new Locale("en", "US");

        // Applied before any string is read, so the message here and the span titles, which get
        // this same resources object, come out in the chosen language.
        resource.updateConfiguration(configuration, null);

        String messageFormat = resource.getString(R.string.dialog_privacy_message);
        if (AppConfig.instance.isDomestic()) {
            phoneType = "Acme";
        } else {
            phoneType = "Globex";
        }

        // The two values fill the format's placeholders in order; the extra text is empty unless
        // the language type is 2, and copyOf to length 2 keeps both elements.
        final String messageToShow = String.format(messageFormat, Arrays.copyOf(new Object[] {
            phoneType,
            AppConfig.instance.getLanguageType() == 2 ? otherAddInfo : ""
        }, 2));

        final SpannableStringBuilder builder = new SpannableStringBuilder(messageToShow);

        ServiceTermsSpan serviceTermsSpan = new ServiceTermsSpan(activity, resource);

        int[] spanBounds = AppConfig.instance.getLanguageType() == 2 ? zhSpanBounds : enSpanBounds;

        // Text typed at either edge does not join the link.
        builder.setSpan(serviceTermsSpan, spanBounds[0], spanBounds[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new PrivacyPolicySpan(activity, resource),
            spanBounds[2], spanBounds[3], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ChildrenPrivacySpan(activity, resource),
            spanBounds[4], spanBounds[5], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        CenterDialog centerDialog = new CenterDialog();
        // Width is 85 percent of the screen, and false keeps outside touches from canceling the
        // dialog.
        centerDialog.showCenterDialog(activity, R.layout.dialog_privacy_service, 0.85F, false,
            new CenterDialog.ViewInitializer() {

                @Override public void initView(Dialog dialog, View parent) {

                    // Stored first so the button listeners and the key listener setup below can
                    // reach the dialog.
                    PrivacyDialogPresenter.this.setDialog(dialog);

                    TextView message = parent != null
                        ? parent.<TextView>findViewById(R.id.splash_dialog_message)
                        : null;
                    if (message != null) {
                        // Without LinkMovementMethod, taps on the ClickableSpans would not reach
                        // their onClick.
                        message.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    if (message != null) {
                        message.setText(builder);
                    }
                    if (message != null) {
                        // A fully transparent highlight, so a tapped link leaves no colored
                        // background.
                        message.setHighlightColor(Color.parseColor("#00000000"));
                    }

                    if (parent != null) {
                        View button = parent.findViewById(R.id.splash_dialog_negative_button);
                        if (button != null) {
                            button.setOnClickListener(v -> {
                                Dialog current = PrivacyDialogPresenter.this.getDialog();
                                if (current != null) {
                                    current.dismiss();
                                }
                                // The dialog is dismissed before the result is sent: 0 here, 1
                                // from the positive button.
                                responseHandler.sendEmptyMessage(0);
                            });
                        }
                    }

                    if (parent != null) {
                        View button = parent.findViewById(R.id.splash_dialog_positive_button);
                        if (button != null) {
                            button.setOnClickListener(v -> {
                                Dialog current = PrivacyDialogPresenter.this.getDialog();
                                if (current != null) {
                                    current.dismiss();
                                }
                                responseHandler.sendEmptyMessage(1);
                            });
                        }
                    }

                    Dialog shownDialog = PrivacyDialogPresenter.this.getDialog();

                    // The dialog was stored at the top of this method, so it is not null here;
                    // this listener replaces any earlier key listener.
                    shownDialog.setOnKeyListener(this::onKey);
                }

                // Consumes every key, so the back key cannot close the dialog.
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
    }

    public final Dialog getDialog() {
        return dialog;
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the original checked exception is
        // thrown unchanged.
        throw (T) thrown;
    }
}
