package com.dortafen.goldmomente.utils;

public interface StringReceiver {
    /**
     * Single-string callback with the result of a request.
     */
    public void stringReceiver(String result);
}
