/*
 * Declares an empty public class with no members.
 */
package net.zalrorix;

public class DnsBase {
}
