/*
 * Shows a cancelable two-button confirmation dialog with the message, button labels and click
 * listeners chosen by the caller. The constructor inflates one message view and attaches it to a
 * single reused builder, and every show builds a new dialog around that same view.
 */
package com.action.hzzq.sporter.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.action.hzzq.sporter.R;

/**
 * 确定框
 */
public class ConfirmDialogHelper {
    /**
     * Uses the same layout as MessageDialogHelper. The builder is reused, so each show creates a
     * new dialog from the same message view, taken out of the previous dialog first.
     */
    private AlertDialog.Builder builder = null;
    private Context context;
    private TextView messageView;
    private View messageLayout;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public ConfirmDialogHelper(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        messageLayout = inflater.inflate(R.layout.dialoghelper_message_layout, null, false);
        messageView = (TextView) messageLayout.findViewById(R.id.textView_dialoghelper_message_text);
        builder.setView(messageLayout);
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void show(String msg,String pTxt, String nTxt) {
        // A view can have only one parent, so it is taken out of the previous dialog's hierarchy
        // before the builder hands it to a new dialog; on the first call it has no parent and this
        // step is skipped.
        if (messageLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) messageLayout.getParent()).removeView(messageLayout);
        }
        this.messageView.setText(msg);
        // Listeners are read here, so a listener set after show only affects the next call; a null
        // listener still lets the button close the dialog, with no callback.
        builder.setCancelable(true)
                .setPositiveButton(pTxt, positiveListener)
                .setNegativeButton(nTxt, negativeListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

}
