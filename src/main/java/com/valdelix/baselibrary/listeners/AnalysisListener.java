package com.valdelix.baselibrary.listeners;

/** Receives the messages that the device link parsed, on the main thread. */
public interface AnalysisListener {
    void data(int what, byte[] res);
}
