// Stand-in for the mimefen date selector's OnWheelChangedListener: told when a wheel's current item changes.
package com.mimefen.dateselector.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
