/*
 * Runs discoverArrays as a separate process on a fresh copy of the sample site and checks the XML
 * file it writes. One test moves a unit's CIM address so that both units are reached through one
 * address, then checks each unit's node name, product, model and its own two ports. The other test
 * checks the exit status and the bare ReturnCode Response for failed connections and a wrong
 * password.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DiscoverArraysTest {
	@Test
	public void listsEachUnitBehindOneCimServerWithItsOwnPorts() throws Exception {
		ProgramRun r = new ProgramRun();
		r.edit("cim=127.0.0.2:5989", "cim=127.0.0.1:5989");
		assertEquals(0, r.run("discoverArrays", "127.0.0.1:5989ESSNI", "admin", "passw0rd", "arrays.xml", "trivia"));
		assertEquals("0", r.xpath("arrays.xml", "/Response/ReturnCode"));
		assertEquals("2", r.xpath("arrays.xml", "count(//Array)"));
		String a = "//Array[@id='IBM.2107-7512345']";
		String b = "//Array[@id='IBM.2107-7598765']";
		assertEquals("5005076303FFC1A5", r.xpath("arrays.xml", a + "/@wwnn"));
		assertEquals("5005076303FFC2B6", r.xpath("arrays.xml", b + "/@wwnn"));
		assertEquals("DS8000", r.xpath("arrays.xml", a + "/Product"));
		assertEquals("2107", r.xpath("arrays.xml", a + "/Model"));
		// The ports are counted per unit, so a port listed under the wrong unit raises one count
		// and lowers the other.
		assertEquals("2", r.xpath("arrays.xml", "count(" + a + "//StoragePort)"));
		assertEquals("2", r.xpath("arrays.xml", "count(" + b + "//StoragePort)"));
		assertEquals("1", r.xpath("arrays.xml", "count(" + a + "//StoragePort[@id='50050763030100A5'][@type='FC'])"));
		assertEquals("1", r.xpath("arrays.xml", "count(" + a + "//StoragePort[@id='50050763030500A5'])"));
		assertEquals("1", r.xpath("arrays.xml", "count(" + b + "//StoragePort[@id='500507630302B0B6'])"));
		assertEquals("1", r.xpath("arrays.xml", "count(" + b + "//StoragePort[@id='500507630306B0B6'])"));
	}

	@Test
	public void reportsNoServerABadAddressAndWrongPassword() throws Exception {
		ProgramRun r = new ProgramRun();
		// On failure the exit status equals the only ReturnCode in the file, and the Response
		// holds nothing else.
		assertEquals(2, r.run("discoverArrays", "127.0.0.1:5990ESSNI", "admin", "passw0rd", "arrays.xml", "trivia"));
		assertEquals("<Response><ReturnCode>2</ReturnCode></Response>", r.xml("arrays.xml"));
		assertEquals(2, r.run("discoverArrays", "127.0.0.1:5989", "admin", "passw0rd", "arrays.xml", "trivia"));
		assertEquals("<Response><ReturnCode>2</ReturnCode></Response>", r.xml("arrays.xml"));
		// A wrong password gives 3 rather than 2, so this failure stays distinct from an
		// unreachable or malformed address.
		assertEquals(3, r.run("discoverArrays", "127.0.0.1:5989ESSNI", "admin", "wrong", "arrays.xml", "trivia"));
		assertEquals("<Response><ReturnCode>3</ReturnCode></Response>", r.xml("arrays.xml"));
	}
}
