/*
 * The two states a connection reports: connected or disconnected.
 */
package com.rscja.deviceapi.interfaces;

public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED
}
