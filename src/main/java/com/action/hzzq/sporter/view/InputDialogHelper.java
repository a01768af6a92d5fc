/*
 * Shows a cancelable dialog with a message and a text field, and filters what is typed or pasted
 * into the field. A text watcher, set up once in the constructor, checks each inserted run of
 * characters; if any of them falls outside the allowed set, it rewrites the field with only the
 * allowed ones. Callers set listeners, can preset the text, call show, and read the result with
 * getText.
 */
package com.action.hzzq.sporter.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.action.hzzq.sporter.R;

import java.util.regex.PatternSyntaxException;

/**
 * 输入框提示
 */
public class InputDialogHelper {
    private AlertDialog.Builder builder = null;
    private Context context;
    private EditText inputField;
    private TextView messageView;
    private View messageLayout;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public InputDialogHelper(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        messageLayout = inflater.inflate(R.layout.input_dialog_message_layout, null, false);
        messageView = (TextView) messageLayout.findViewById(R.id.textView_inputdialog_message_text);
        inputField = (EditText) messageLayout.findViewById(R.id.editText_inputdialog);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted at start; a pure deletion
                // arrives with count 0 and is not filtered.
                if (count > 0) {
                    String prevString = "";
                    // Treats the count characters from start as the new input and keeps the
                    // text before and after them.
                    int length = start;
                    if (length != 0) {
                        prevString = s.toString().substring(0, length);
                    }
                    String inputText = s.toString().substring(length, length + count);
                    String suffix = s.toString().substring(length + count);
                    // Allowed: CJK ideographs from U+4E00 to U+9FA5, underscore, backslash,
                    // hyphen, slash, ASCII letters and digits.
                    String expStr = "^[\\u4e00-\\u9fa5_\\\\\\-/a-zA-Z0-9]+$";
                    // On a mismatch the field becomes prefix + allowed inserted characters +
                    // suffix, with the cursor right after the inserted part; for example "ab" with
                    // "c d!" pasted at the end becomes "abcd" with the cursor at 4.
                    if (!inputText.matches(expStr)) {
                        inputText = filterAllowedChars(inputText, count);
                        inputText = prevString + inputText.trim();
                        int cursor = inputText.length();
                        inputText = inputText + suffix;
                        // setText replaces the whole content and runs this watcher again with
                        // start 0 and count equal to the new length; the rebuilt text is made of
                        // characters that already passed, so it matches and the rewrite does not
                        // repeat.
                        inputField.setText(inputText);
                        inputField.setSelection(cursor);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        builder.setView(messageLayout);
    }

    /**
     * Keeps, in order, those of the first count characters of charString that match the pattern
     * one at a time, so charString must be at least count long; "c d!" with count 4 gives "cd".
     */
    public static String filterAllowedChars(String charString, int count) throws PatternSyntaxException {
        String text = "";
        for (int i = 0; i < count; i++) {
            char currentChar = charString.charAt(i);
            String curCharStr = String.valueOf(currentChar);
            String expStr = "^[\\u4e00-\\u9fa5_\\\\\\-/a-zA-Z0-9]+$";
            if (curCharStr.matches(expStr)) {
                text += curCharStr;
            }
        }
        return text;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }


    public String getText() {
        return inputField.getText().toString();
    }

    public void setText(String text) {
        // The new text goes through the input filter like typed text, and the cursor is placed
        // before its last character.
        this.inputField.setText(text);
        this.inputField.setSelection(text.length() - 1);
    }

    public void show(String msg, String positiveTxt, String negativeTxt) {
        this.messageView.setText(msg);
        if (messageLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) messageLayout.getParent()).removeView(messageLayout);
        }
        builder.setCancelable(true)
                .setPositiveButton(positiveTxt, positiveListener)
                .setNegativeButton(negativeTxt, negativeListener);
        AlertDialog alert = builder.create();
        alert.show();
    }


}
