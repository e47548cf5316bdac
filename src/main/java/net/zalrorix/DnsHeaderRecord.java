/*
 * The constructor builds a library Header and keeps no reference to it.
 */
package net.zalrorix;

import com.lanretro.netutil.dns.Header;

public class DnsHeaderRecord implements DnsRecord {

	public DnsHeaderRecord() {

		new Header();

        }

}
