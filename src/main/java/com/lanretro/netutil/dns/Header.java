package com.lanretro.netutil.dns;

/**
 * The header of a DNS message; DnsHeaderRecord creates one and reads none of its fields.
 */
public class Header {
}
