package com.evrezo;

public final class SignalPoller extends Thread {
  
  private SampleRecorder sampler;

  SignalPoller(SampleRecorder sampler) {
    this.sampler = sampler;
  }

  @Override
  public final void run() {
    try {
      while (sampler.running) {
        sampler.recordSample(sampler.monitor, 1, System.currentTimeMillis());
        try {
          Thread.sleep(sampler.intervalMillis);
        } catch (Exception e) {
        }
      }
    } catch (Exception e) {
    }
  }
}
