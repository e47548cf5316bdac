package d.e.net.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Config args that are applied to the network connection.
 */
public class ConnectionConfig extends BaseConfig {
    /**
     * Public and mutable, so callers can overwrite these defaults after construction.
     */
    public Map<String, Object> properties = new HashMap<>();

    /**
     * Adds default args to config.
     */
    public ConnectionConfig() {
        // Defaults: both timeouts are 30000, and redirects and certificate bypass are off.
        properties.put("com.lanretro.rest.client.property.connectTimeout", 30000);
        properties.put("com.lanretro.rest.client.property.readTimeout", 30000);
        properties.put("com.lanretro.rest.client.property.followRedirects", Boolean.FALSE);
        properties.put("com.lanretro.rest.client.property.bypass.certificate", Boolean.FALSE);
    }
}
