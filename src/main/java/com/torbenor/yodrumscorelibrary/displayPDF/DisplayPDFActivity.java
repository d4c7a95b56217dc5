/*
 * Shows the cached score PDF chosen by the "dsKey" intent extra under a bottom button bar whose
 * three buttons email the PDF, toggle to a bundled standard.pdf and back, and remove the PDF from
 * the cache. onCreate must find the PDFView before any load, because both loaders use pdfView
 * directly. The page reported to onPageChanged is kept in currentPage and reused as the start page
 * of every reload. Dialogs are inflated by inflateLayout and shown with showCustomDialog; clicks
 * in the send and login dialogs return through onClick, which dispatches on view id.
 */
package com.torbenor.yodrumscorelibrary.displayPDF;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.torbenor.helper.application.MDLActivityBase;
import com.torbenor.yodrumscorelibrary.R;
import com.torbenor.yodrumscorelibrary.login.LoginYodrumActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;

import app.login.UserManager;
import app.api.ApiClient;
import app.account.BottomButtonsFragment;
import app.network.HttpCallback;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import util.EmailValidator;
import util.ScoreCache;

public class DisplayPDFActivity extends MDLActivityBase implements BottomButtonsFragment.BottomButtonListener,
        OnPageChangeListener, View.OnClickListener {
    /**
     * Reassigned each time the send dialog is built, so onClick always reads the field of the most
     * recently shown send dialog.
     */
    public EditText inputField;
    /**
     * Key into ScoreCache for the displayed document, used for loading, mailing and removing;
     * onCreate replaces the default with the intent extra, which is null when the extra is absent.
     */
    public String documentKey = "";
    /**
     * Stays null until the login button of the prompt is pressed; onDestroy unregisters whichever
     * instance is current.
     */
    public BroadcastReceiver statusReceiver;
    /**
     * Start page for each PDF load, kept up to date by onPageChanged.
     */
    public int currentPage = 1;
    public PDFView pdfView;

    @Override
    public void pressFirst(ImageView icon, TextView label) {
        if (!UserManager.getInstance().isLoggedIn()) {
            showLoginPrompt();
        }
        else {
            View dialogView = inflateLayout(R.layout.dialog_send_pdf);
            inputField = dialogView.findViewById(R.id.inputField);
            TextView negative = dialogView.findViewById(R.id.input_negative_button);
            TextView positive = dialogView.findViewById(R.id.input_positive_button);
            negative.setOnClickListener(this);
            positive.setOnClickListener(this);
            showCustomDialog(dialogView, true);
        }
    }

    /**
     * Only dismisses any open dialog; onCreate calls it last.
     */
    public void refreshView() {
        dismissDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_display);
        documentKey = getIntent().getStringExtra("dsKey");
        showMainFragment();
        // Must run before loadCachedDocument, since loadFilePdf dereferences pdfView; a null view
        // would throw inside the try and only be printed.
        initPdfView();
        loadCachedDocument();
        refreshView();
    }

    public void loadAssetPdf(String asset) {
        try {
            // Clears the currently shown document before the new one is configured.
            pdfView.recycle();
            PDFView.Configurator config = pdfView.fromAsset(asset);
            // Starts at the page last reported to onPageChanged; for example, leaving the score on
            // page 4 and switching to the standard PDF requests page 4 there too.
            config.defaultPage(currentPage);
            config.enableSwipe(true);
            config.showMinimap(true);
            // Registering this activity is what keeps currentPage in step with the user's
            // scrolling.
            config.onPageChange(this);
            config.load();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public void loadFilePdf(File file) {
        try {
            pdfView.recycle();
            // Same configuration as loadAssetPdf, reading a file from the cache instead of an app
            // asset.
            PDFView.Configurator config = pdfView.fromFile(file);
            config.defaultPage(currentPage);
            config.enableSwipe(true);
            config.showMinimap(true);
            config.onPageChange(this);
            config.load();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    public void registerStatusReceiver() {
        // only one status receiver is kept registered at a time
        if (statusReceiver != null) {
            // Unregistering the old receiver before the reference is replaced avoids leaving an
            // instance registered that onDestroy could no longer reach.
            unregisterReceiver(statusReceiver);
        }
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with this action, whatever its extras, just closes the open
                // dialog.
                dismissOnStatusChange(DisplayPDFActivity.this);
            }
        };

        registerReceiver(statusReceiver, new IntentFilter(
                "USER_STATUS_UPDATED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Needed when the user never went to the login screen, because unregistering a receiver
        // that was never registered throws.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
    }

    /**
     * This helper, dismissOnStatusChange and closeDialog only dismiss the current dialog.
     */
    public static void dismissAfterSend(DisplayPDFActivity context) {
        context.dismissDialog();
    }

    public static void dismissOnStatusChange(DisplayPDFActivity context) {
        context.dismissDialog();
    }

    public void showMainFragment() {
        // Uses replace, so calling this again swaps in a fresh button bar rather than adding a
        // second one.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        BottomButtonsFragment fragment = new BottomButtonsFragment();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void pressSecond(ImageView icon, TextView label) {
        // The label text holds the toggle state: the format label switches to the standard PDF and
        // the score label switches back; a label matching neither string changes nothing.
        if (label.getText().equals(getString(R.string.buttonDisplayFormat))) {
            label.setText(R.string.buttonDisplayScore);
            label.setTextColor(getResources().getColor(R.color.buttonStrong1));
            icon.setImageResource(R.drawable.ic_document);
            loadAssetPdf("standard.pdf");
        }
        else if (label.getText().equals(getString(R.string.buttonDisplayScore))) {
            label.setText(R.string.buttonDisplayFormat);
            icon.setImageResource(R.drawable.ic_sheet_music);
            label.setTextColor(getResources().getColor(R.color.buttonMuted));
            // Reads ScoreCache again; if the entry is gone, the standard PDF stays on screen.
            loadCachedDocument();
        }
    }

    public void initPdfView() {
        pdfView = findViewById(R.id.pdf);
    }

    public void loadCachedDocument() {
        // A null file means nothing is cached under documentKey, so no load happens and the view
        // keeps its previous content.
        File cache = ScoreCache.getInstance().getFile(documentKey);
        if (cache != null) {
            loadFilePdf(cache);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Stored as the library reports it and passed back unchanged as defaultPage on the next
        // load.
        currentPage = page;
    }

    /**
     * The input is the address typed in the send dialog. Empty input gets the password toast, and
     * anything else must match EmailValidator.EMAIL_PATTERN before a request is made.
     */
    public void sendPdfMail(String input) {
        if (input.length() == 0) {
            showToastResId(R.string.message_password_invalid);
        }
        else if (!EmailValidator.EMAIL_PATTERN.matcher(input).matches()) {
            showToastResId(R.string.message_email_invalid);
        }
        else {
            // The reply arrives through the callback below, and only a reply of -1 closes the send
            // dialog, so after any error the user can edit the address and press send again.
            ApiClient.getInstance().sendPdfMail(documentKey, input, new HttpCallback() {
                @Override
                public void onError(Exception error) {
                    super.onError(error);
                    // The superclass handler runs first, then a generic connection toast is shown.
                    showToastResId(R.string.message_connection_error);
                }

                @Override
                public void onSuccess(String url, byte[] resultBytes) {
                    try {
                        // the server answers with a numeric status code
                        String result = new String(resultBytes, "UTF-8");
                        // Each known code logs a string pair and toasts the second string; for
                        // example, a body of "-1412" logs error_mail with message_email_invalid
                        // and shows the same toast as the local pattern check.
                        switch(Integer.parseInt(result)) {
                            case -1403:
                                logResourceMessage(2, "DisplayPDFActivity",
                                        R.string.error_mail, R.string.message_credential_invalid);
                                showToastResId(R.string.message_credential_invalid);
                                break;
                            case -1413:
                                logResourceMessage(2, "DisplayPDFActivity",
                                        R.string.error_mail, R.string.message_email_error);
                                showToastResId(R.string.message_email_error);
                                break;
                            case -1409:
                                logResourceMessage(2, "DisplayPDFActivity",
                                        R.string.error_mail, R.string.message_email_refused);
                                showToastResId(R.string.message_email_refused);
                                break;
                            case -1412:
                                logResourceMessage(2, "DisplayPDFActivity",
                                        R.string.error_mail, R.string.message_email_invalid);
                                showToastResId(R.string.message_email_invalid);
                                break;
                            case -1998:
                                logResourceMessage(2, "DisplayPDFActivity",
                                        R.string.github_error_302, R.string.message_mail_invalid);
                                showToastResId(R.string.message_mail_invalid);
                                break;
                            case -1997:
                                logResourceMessage(2, "DisplayPDFActivity",
                                        R.string.github_error_302, R.string.message_mail_send_error);
                                showToastResId(R.string.message_mail_send_error);
                                break;
                            // The only case that closes the dialog, after showing its toast.
                            case -1:
                                showToastResId(R.string.message_mail_recaptcha);
                                dismissAfterSend(DisplayPDFActivity.this);
                                break;
                            // Any other number logs and shows the fallback string pair.
                            default:
                                logResourceMessage(2, "DisplayPDFActivity",
                                        R.string.github_error_302, R.string.message_resetpassword_error);
                                showToastResId(R.string.message_resetpassword_error);
                                break;
                        }
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        showToastResId(R.string.message_resetpassword_error);
                    }
                }
            });
        }
    }

    public void showLoginPrompt() {
        // Reuses the info dialog layout; its positive button, handled in onClick, opens
        // LoginYodrumActivity and registers the status receiver, while a click on the info text
        // matches no branch there.
        View dialogView = inflateLayout(R.layout.dialog_info);
        TextView info = dialogView.findViewById(R.id.dialog_info);
        TextView negative = dialogView.findViewById(R.id.button_negative);
        TextView positive = dialogView.findViewById(R.id.button_positive);
        info.setText(getString(R.string.message_mail_invalid));
        negative.setText(getString(R.string.button_cancel));
        positive.setText(getString(R.string.button_password_recovery));
        info.setOnClickListener(this);
        negative.setOnClickListener(this);
        positive.setOnClickListener(this);
        showCustomDialog(dialogView, true);
    }

    @Override
    public View inflateLayout(int id) {
        // With a null parent, layout parameters on the root of the layout file are not applied;
        // the view goes to showCustomDialog instead.
        LayoutInflater inflater = LayoutInflater.from(this);
        return inflater.inflate(id, null);
    }

    @Override
    public void pressThird(ImageView icon, TextView label) {
        // Uses the same button ids as the login prompt but attaches its own listeners, so these
        // clicks bypass onClick.
        View dialogView = inflateLayout(R.layout.dialog_info);
        TextView info = dialogView.findViewById(R.id.dialog_info);
        TextView negative = dialogView.findViewById(R.id.button_negative);
        TextView positive = dialogView.findViewById(R.id.button_positive);
        info.setText(getString(R.string.pdf_restore_text));
        negative.setText(getString(R.string.button_cancel));
        positive.setText(getString(R.string.button_close_pdf));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(DisplayPDFActivity.this);
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove pdf from cache and close this screen
                ScoreCache.getInstance().remove(getDocumentKey(DisplayPDFActivity.this));
                // Closing right after removal keeps this screen from calling loadCachedDocument
                // for the missing entry.
                finish();
            }
        });
        showCustomDialog(dialogView, true);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the send dialog and the login prompt; views with other ids are
        // ignored.
        int id = v.getId();
        if (id == R.id.input_positive_button) {
            sendPdfMail(inputField.getText().toString());
        } else if (id == R.id.input_negative_button) {
            dismissDialog();
        } else if (id == R.id.button_positive) {
            Intent intent = new Intent(DisplayPDFActivity.this, LoginYodrumActivity.class);
            startActivity(intent);
            // Registered after the login screen is started, so the prompt left open here is
            // dismissed once USER_STATUS_UPDATED arrives.
            registerStatusReceiver();
        } else if (id == R.id.button_negative) {
            dismissDialog();
        }
    }

    public static void closeDialog(DisplayPDFActivity context) {
        context.dismissDialog();
    }

    /**
     * Returns the field as is, null when the intent had no dsKey extra.
     */
    public static String getDocumentKey(DisplayPDFActivity context) {
        return context.documentKey;
    }
}
