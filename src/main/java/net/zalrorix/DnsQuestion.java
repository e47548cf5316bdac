/*
 * Extends the header record. Its inner stub prints a fixed block with zero TTL, zero length and
 * null data.
 */
package net.zalrorix;

public class DnsQuestion extends DnsHeaderRecord implements DnsRecord {

	public class DnsQuestionStub {

		@Override
		public String toString() {

			return "\n" + getClass().getName() + " Object {\n" +

			" TTL: 0\n" +

			" DATA LEN: 0\n" +

			" DATA: null\n" +

                        " null\n}";
		}
	}

}
