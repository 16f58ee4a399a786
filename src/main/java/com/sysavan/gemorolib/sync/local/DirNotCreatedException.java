/*
 * Checked exception whose message is always the same and which holds no cause or path.
 */
package com.sysavan.gemorolib.sync.local;

/**
 * Thrown when a directory for a local file could not be created.
 */
public class DirNotCreatedException extends Exception {
    private static final long serialVersionUID = 1L;

    public DirNotCreatedException() {
        super("Directory could not be created");
    }
}
