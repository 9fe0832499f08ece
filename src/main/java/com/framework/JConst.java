package com.framework;

/**
 * Constants shared with the engine's Java side; OGLActivity reads none of them yet.
 */
public interface JConst {
}
