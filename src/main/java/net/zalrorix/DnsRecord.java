package net.zalrorix;

// marker interface for dns record types
public interface DnsRecord {
}
