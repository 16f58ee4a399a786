/*
 * Declares one no-argument operation, enableStrictMode, for implementing classes to supply.
 */
package com.sysavan.gemorolib.utils.base;

public interface IStrictMode {
    public void enableStrictMode();
}
