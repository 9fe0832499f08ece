package com.calneno.ggapi;

/**
 * Stand-in for the billing helper's purchase (the store is not rebuilt here).
 */
public class Purchase {
    private final String sku;
    private final String packageName;
    private final String developerPayload;

    Purchase(String sku, String packageName, String developerPayload) {
        this.sku = sku;
        this.packageName = packageName;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
