/*
 * Holds a record's name, type and class, with type and class starting at 1, and prints them as a
 * block.
 */
package net.zalrorix;

public class DnsAnswer implements DnsRecord {

	public String name = "";

	public int rtype = 1;

	public int rclass = 1;

	@Override
	public String toString() {

		return "\n" + getClass().getName() + " Object {\n" +

		" NAME: " + name + "\n" +

		" RTYPE: " + rtype + "\n" +

		" RCLASS: " + rclass + "\n}";
	}

}
