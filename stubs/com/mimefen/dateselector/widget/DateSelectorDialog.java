// Stand-in for the mimefen date selector's DateSelectorDialog: a dialog around a DateSelectorWheelView whose
// confirm button hands the selected date (and time, when the wheels show one) to the OnDateSelectedListener.
package com.mimefen.dateselector.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DateSelectorDialog extends AlertDialog {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    private final DateSelectorWheelView wheelView;
    private OnDateSelectedListener onDateSelectedListener;

    protected DateSelectorDialog(Context context) {
        super(context);
        wheelView = new DateSelectorWheelView(context);
        setView(wheelView);
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onDateSelectedListener != null) {
                    onDateSelectedListener.onDateSelected(wheelView.getSelectedDate());
                }
            }
        });
    }

    public static DateSelectorDialog create(Context context) {
        return new DateSelectorDialog(context);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public DateSelectorWheelView getDateSelectorWheelView() {
        return wheelView;
    }
}
