/*
 * Reports an init task's outcome: onInit with the device id held in PMService.publicKey if the
 * service started, otherwise onInitFailed with the task's error.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMInitListener;

final class InitRunnable implements Runnable
{
  private InitTask task;

  private PMInitListener listener;

  InitRunnable(InitTask task, PMInitListener listener)
  {
    this.task = task;
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    if (PMService.started)
    {
      this.listener.onInit(PMService.publicKey);
    }
    else
    {
      this.listener.onInitFailed(task.error);
    }
  }
}
