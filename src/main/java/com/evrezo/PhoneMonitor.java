package com.evrezo;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Latest state of the phone's cell connection: cell location and when it changed, whether the
 * phone is in service, the operator's MCC/MNC and the signal strength in dBm (-1 when unknown).
 * CellStateListener keeps the fields up to date between start() and stop().
 */
public final class PhoneMonitor {

  TelephonyManager telephonyManager;
  boolean isCdma;
  volatile CellLocation cellLocation;
  volatile long cellLocationTime;
  volatile boolean inService;
  volatile int mcc;
  volatile int mnc;
  volatile int signalDbm = -1;

  private CellStateListener listener;

  public PhoneMonitor(Context context) {
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    isCdma = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
  }

  public void start() {
    if (listener == null) {
      listener = new CellStateListener(this);
      telephonyManager.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION
          | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
  }

  public void stop() {
    if (listener != null) {
      telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
      listener = null;
    }
  }

  /**
   * The network operator's {MCC, MNC}: the first three digits of the operator code and the rest.
   */
  static String[] getOperatorCodes(TelephonyManager telephonyManager) {
    String operator = telephonyManager.getNetworkOperator();
    if (operator == null || operator.length() < 3) {
      return new String[] { "", "" };
    }
    return new String[] { operator.substring(0, 3), operator.substring(3) };
  }
}
