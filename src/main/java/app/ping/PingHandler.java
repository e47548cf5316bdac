/*
 * Empty class; PingRequest accepts one as its first constructor argument.
 */
package app.ping;

public class PingHandler {
}
