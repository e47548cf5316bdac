/*
 * Groups three fixed public lists of DNS server addresses. Each new instance points its servers
 * field at the first list.
 */
package net.zalrorix;

import java.util.Arrays;
import java.util.List;

public class DnsServers {

    // google
    public static final List<String> googleDnsServers = Arrays.asList(new String[]{
		"8.8.8.8", "8.8.4.4"
	});


    public static final List<String> openDnsServers = Arrays.asList(new String[]{
		"4.2.2.1", "4.2.2.2", "4.2.2.3", "4.2.2.4", "4.2.2.5", "4.2.2.6"
	});

    // alternate
    public static final List<String> alternateDnsServers = Arrays.asList(
        new String[]{
        "151.197.0.38", "151.197.0.39", "151.202.0.84", "151.202.0.85", "151.202.0.85", "151.203.0.84",
        "151.203.0.85", "199.45.32.37", "199.45.32.38", "199.45.32.40", "199.45.32.43"
    });    public List<String> servers;


	public DnsServers() {

        // Arrays.asList lists are fixed-size, so add or remove on servers throws
        // UnsupportedOperationException. Set writes through to the shared static list.
        servers = googleDnsServers;
	}

}
