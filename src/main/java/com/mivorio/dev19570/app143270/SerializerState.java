package com.mivorio.dev19570.app143270;

/**
 * Lifecycle of a serialization job: waiting, running, then one of three end states.
 */
public enum SerializerState {
    PENDING,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED
}
