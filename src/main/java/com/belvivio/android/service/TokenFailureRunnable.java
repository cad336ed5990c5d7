/*
 * Passes a failed token task's error to the listener's onGenerateTokenFailed when run, reading
 * task.error at that time.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMGenerateTokenListener;

final class TokenFailureRunnable implements Runnable
{
  private TokenGenerationTask task;

  private PMGenerateTokenListener listener;

  TokenFailureRunnable(TokenGenerationTask task, PMGenerateTokenListener listener)
  {
    this.task = task;
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    this.listener.onGenerateTokenFailed(task.error);
  }
}
