package d.e.net.config;

/**
 * Adds only a string form and declares no state of its own.
 */
public class RequestConfig extends BaseConfig {

    /**
     * Gets the string representation of this object.
     *
     * @return A string representation of this object.
     */
    @Override
    public String toString() {
        return new StringBuilder().append((String) null).append("=").append((String) null).toString();
    }
}
