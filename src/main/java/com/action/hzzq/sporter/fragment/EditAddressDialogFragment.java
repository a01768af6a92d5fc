/*
 * Shows a title-less dialog with one text field prefilled from the arguments, and passes the
 * edited text to a caller-supplied listener when OK is tapped. The caller puts the starting text
 * under "EditAddressText" and the listener under "EditAddressListener". onCreate reads both,
 * onCreateView fills the field, and onClick either reports the text or just closes, hiding the
 * soft keyboard in both cases.
 */
package com.action.hzzq.sporter.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.action.hzzq.sporter.R;

import java.io.Serializable;

public class EditAddressDialogFragment extends DialogFragment implements View.OnClickListener {
    private EditText addressEdit;
    private Button cancelButton;
    private Button okButton;

    private String addressText;
    private AddressSelectListener listener;
    private Bundle arguments;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        // The text is required, because onCreateView calls length() on it; the caller must always
        // supply this key, even as "".
        addressText = arguments.getString("EditAddressText");
        // The listener travels inside the Bundle, which is why AddressSelectListener extends
        // Serializable. It is taken out again: the arguments are saved with the fragment's state,
        // and a listener that holds its adapter can't be serialized. A dialog restored from that
        // state has no listener.
        listener = (AddressSelectListener) arguments.getSerializable("EditAddressListener");
        arguments.remove("EditAddressListener");
        // setStyle only takes effect before the dialog is built, so it is called here and not in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.pop_select_schedule_address, container);
        addressEdit = (EditText) view.findViewById(R.id.editText_selectaddress_schedule_content);
        cancelButton = (Button) view.findViewById(R.id.button_selectaddress_schedule_cancel);
        okButton = (Button) view.findViewById(R.id.button_selectaddress_schedule_ok);

        addressEdit.setText(addressText);
        // Puts the cursor after the last character so typing appends; for "Gym Hall" that is
        // offset 8.
        addressEdit.setSelection(addressText.length());
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_selectaddress_schedule_ok:
                hideKeyboard();
                dismiss();
                // The text is read after dismiss(); the field reference is still held, so its
                // content is still there. The null check covers a dialog restored without its
                // listener.
                if (listener != null) listener.onAddressSelected(addressEdit.getText().toString());
                break;
            case R.id.button_selectaddress_schedule_cancel:
                hideKeyboard();
                dismiss();
                break;
        }
    }

    public interface AddressSelectListener extends Serializable {
        void onAddressSelected(String address);
    }

    //off keySoftBoard
    public void hideKeyboard() {
        // peekDecorView returns null while the dialog window has no decor yet; the fallback then
        // hides the keyboard through the activity's focused view.
        View v = getDialog().getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else  {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
