/*
 * Reports the outcome of an HTTP POST: the answer body, or a status code with a reason.
 */
package com.plugins.lib.base;

public interface NetWorkListener {
    void onRequestSuccess(String info);

    void onRequestFailed(int code, String msg);
}
