/*
 * Single-method callback that hands an asynchronous result to its caller.
 */
package com.hyphenate.easeui.utils;

public interface ActionCallback<T> {
    public void ok(T result);
}
