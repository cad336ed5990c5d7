/*
 * Reports token generation as failed with a fixed INTERNAL PMError, for a task that ended without
 * an error but left its token null or empty.
 */
package com.belvivio.android.service;

import com.belvivio.android.listener.PMGenerateTokenListener;

final class TokenInternalErrorRunnable implements Runnable
{
  private TokenGenerationTask task;

  private PMGenerateTokenListener listener;

  TokenInternalErrorRunnable(TokenGenerationTask task, PMGenerateTokenListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    this.listener.onGenerateTokenFailed(new PMError(PMError.Type.INTERNAL, "Internal error #5"));
  }
}
