package com.calneno.ggapi;

/**
 * Constants of the in-app billing.
 */
public interface GConst {
    /** The request code of the purchase flow. */
    int RC_REQUEST = 10001;
}
