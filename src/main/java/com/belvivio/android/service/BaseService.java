package com.belvivio.android.service;

import android.content.Context;

/**
 * Name under which the service-style tasks extend {@link ServiceTask}.
 */
abstract class BaseService<T> extends ServiceTask<T> {

    BaseService(Context context) {
        super(context);
    }
}
