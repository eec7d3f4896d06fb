/*
 * Single-method callback through which asynchronous work hands its result, of any type, back to
 * the caller.
 */
package com.elrerel.defaultClasses;

/**
 * Callback for a finished action. By convention (see BaseHandler) the result is true for success,
 * false for failure, null when there was no connection, and any other object for an extra
 * result.
 */
public interface BaseListener {

    void onActionCompleted(Object result);
}
