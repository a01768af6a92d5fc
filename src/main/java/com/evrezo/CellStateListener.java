package com.evrezo;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class CellStateListener extends PhoneStateListener {
  
  private PhoneMonitor monitor;

  /**
   * Constructors
   */
  CellStateListener(PhoneMonitor monitor) {
    this.monitor = monitor;
  }
  
    
  @Override
  public final void onCellLocationChanged(final CellLocation location) {
    try {
      monitor.cellLocationTime = System.currentTimeMillis();
      monitor.cellLocation = location;
      super.onCellLocationChanged(location);
    } catch (Exception e) {
    }
  }
  
  @Override
  public final void onServiceStateChanged(final ServiceState serviceState) {
    try {
      if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
        monitor.inService = true;
        final String[] pair = PhoneMonitor.getOperatorCodes(monitor.telephonyManager);
        monitor.mcc = Integer.parseInt(pair[0]);
        monitor.mnc = Integer.parseInt(pair[1]);
      } else {
        monitor.inService = false;
      }
      super.onServiceStateChanged(serviceState);
    } catch (Exception e) {
    }
  }
  
  @Override
  public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
    try {
      if (monitor.isCdma) {
        monitor.signalDbm = signalStrength.getCdmaDbm();
      } else {
        monitor.signalDbm = signalStrength.getGsmSignalStrength(); // asu
        if (monitor.signalDbm == 99) {
          monitor.signalDbm = -1;
        } else {
          monitor.signalDbm = ((monitor.signalDbm * 2) - 113); //dbm 
        }
      }
      super.onSignalStrengthsChanged(signalStrength);
    } catch (Exception e) {
    }
  }
  
}
