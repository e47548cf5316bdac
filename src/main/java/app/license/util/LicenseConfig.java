package app.license.util;

/**
 * The licence settings read from the properties at start: hex vendor, product and SKU ids, the
 * "N-XXX" SKU, the activation-key and serial templates, and the licence server's public key.
 */
public class LicenseConfig {
    public String vendorId;
    public String productId;
    public String skuX;
    public String skuM;
    public String templateBase;
    public String templateInput;
    public String sasPublicKey;
}
