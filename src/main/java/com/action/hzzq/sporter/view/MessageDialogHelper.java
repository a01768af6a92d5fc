/*
 * Shows a non-cancelable message dialog with fixed yes and no buttons, whose listeners the caller
 * sets. One inflated message view is reused across the dialogs that a single builder creates.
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
 * 消息对话框
 */
public class MessageDialogHelper {
    /**
     * The builder is kept, so each show call sets the buttons again and creates a new dialog from
     * the same message view, taken out of the previous dialog first.
     */
    private AlertDialog.Builder builder = null;
    private Context context;
    private TextView messageView;
    private View messageLayout;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public MessageDialogHelper(Context context) {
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

    public void show(String msg) {
        // The reused view must leave the earlier dialog's hierarchy before a new dialog adds it,
        // since a view may have only one parent.
        if (messageLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) messageLayout.getParent()).removeView(messageLayout);
        }
        this.messageView.setText(msg);
        // With cancelable false, back presses and outside taps do not close the dialog, so the
        // user must pick a button; the listeners are read now, so set them before calling show.
        builder.setCancelable(false)
                .setPositiveButton("是", positiveListener)
                .setNegativeButton("否", negativeListener);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
