package com.sysavan.gemorolib;

/**
 * Shared key names of the library, taken in by implementing (as HyvesActivity does). No code reads a
 * key from it yet, so it holds none.
 */
public interface BaseKeys {
}
