package com.dortafen.goldmomente.utils;

public interface StringReceiver {
    /**
     * Single-string callback; the parameter name marks the value as a response URL.
     */
    public void stringReceiver(String responseURL);
}
