/*
 * Callback contract HTTPPostAsyncTaskVoucher uses to deliver its parsed reply, which may be null.
 */
package com.dortafen.goldmomente.utils;

import org.json.JSONObject;

public interface JSONObjectReceiver {
	void jsonObjectReceiver(JSONObject jsonObject);
}
