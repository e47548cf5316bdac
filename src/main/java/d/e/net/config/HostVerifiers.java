package d.e.net.config;

/**
 * TLS hostname verification strategies.
 */
public class HostVerifiers {
}
