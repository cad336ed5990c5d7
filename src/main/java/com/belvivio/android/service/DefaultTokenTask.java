package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;

/**
 * Token generation task with a fixed channel id and service mode.
 */
final class DefaultTokenTask extends TokenGenerationTask {

    private String channelId;
    private PMService.ServiceMode serviceMode;

    public DefaultTokenTask(
            Context context,
            PMPaymentMethod paymentMethod,
            PMPaymentParams paymentParams,
            String channelId,
            PMService.ServiceMode serviceMode) {
        super(context, paymentMethod, paymentParams);
        this.channelId = channelId;
        this.serviceMode = serviceMode;
    }

    @Override
    final String getChannelId() {
        return channelId;
    }

    /**
     * Returns the mode given to the constructor. It never changes, so both getServiceMode calls in
     * execute agree.
     */
    @Override
    final PMService.ServiceMode getServiceMode() {
        return serviceMode;
    }

    /**
     * Token generation uses the channel id and mode passed in here, not the keys set by InitTask,
     * so no init is required.
     */
    @Override
    protected final boolean requiresInit() {
        return false;
    }
}
