package d.e.net.config;

/**
 * Base class for configuration objects.
 */
public abstract class BaseConfig {
}
