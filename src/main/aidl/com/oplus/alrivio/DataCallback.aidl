package com.oplus.alrivio;

/** Receives the data (JSON or text) that a provider call() asked for. */
interface DataCallback {
    int onDataReady(String data);
}
