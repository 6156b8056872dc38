/*
 * Five states a playlist storage or expansion task can be in.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * The state of a playlist storage or expansion task. CANCELLED may be set from another thread;
 * the task sees it at its next check and stops.
 */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
