/*
 * Collects snapshots of a PhoneMonitor's fields as Sample objects with final fields, in a list
 * guarded by this object's lock. recordSample appends and getSamples hands out a copy.
 */
package com.evrezo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps timed samples of a PhoneMonitor's state while running; SignalPoller takes one sample
 * every intervalMillis.
 */
public final class SampleRecorder {

  volatile boolean running;
  long intervalMillis;
  PhoneMonitor monitor;

  private final List<Sample> samples = new ArrayList<Sample>();

  public SampleRecorder(PhoneMonitor monitor, long intervalMillis) {
    this.monitor = monitor;
    this.intervalMillis = intervalMillis;
  }

  /**
   * Reads each volatile field of the given monitor separately, so one sample can mix values from
   * before and after a concurrent update.
   */
  synchronized void recordSample(PhoneMonitor monitor, int type, long timeMillis) {
    samples.add(new Sample(type, timeMillis, monitor.inService, monitor.mcc, monitor.mnc,
        monitor.signalDbm, monitor.cellLocationTime));
  }

  /**
   * Returns a copy so the caller can iterate while recording goes on.
   */
  public synchronized List<Sample> getSamples() {
    return new ArrayList<Sample>(samples);
  }

  public static final class Sample {
    public final int type;
    public final long timeMillis;
    public final boolean inService;
    public final int mcc;
    public final int mnc;
    public final int signalDbm;
    public final long cellLocationTime;

    Sample(int type, long timeMillis, boolean inService, int mcc, int mnc, int signalDbm,
        long cellLocationTime) {
      this.type = type;
      this.timeMillis = timeMillis;
      this.inService = inService;
      this.mcc = mcc;
      this.mnc = mnc;
      this.signalDbm = signalDbm;
      this.cellLocationTime = cellLocationTime;
    }
  }
}
