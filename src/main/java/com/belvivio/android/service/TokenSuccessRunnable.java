/*
 * Hands the token produced by a token generation task to the listener's onGenerateToken, reading
 * task.token when run.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMGenerateTokenListener;

final class TokenSuccessRunnable implements Runnable
{
  private TokenGenerationTask task;

  private PMGenerateTokenListener listener;

  TokenSuccessRunnable(TokenGenerationTask task, PMGenerateTokenListener listener)
  {
    this.task = task;
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    this.listener.onGenerateToken(task.token);
  }
}
