/*
 * Runs discoverLuns for unit IBM.2107-7512345 on a fresh copy of the sample site and checks the
 * initiator groups, LUN numbers and mirror peers in the XML it writes. Group ids are read back
 * from the output through a member initiator instead of being fixed, so only group membership is
 * pinned down. The other tests change the site or the arguments first: one drops every pprc and
 * flash line and adds a host port, the last feeds bad addresses and an unknown unit.
 */
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DiscoverLunsTest {
	@Test
	public void listsMirroredVolumesWithTheirLunsHostsAndPeers() throws Exception {
		ProgramRun r = new ProgramRun();
		assertEquals(0, r.run("discoverLuns", "127.0.0.1:5989ESSNI127.0.0.1ESSNI", "admin", "passw0rd", "luns.xml",
				"IBM.2107-7512345", "trivia"));
		String f = "luns.xml";
		assertEquals("2", r.xpath(f, "count(//InitiatorGroup)"));
		// The id is looked up through one of the group's initiators, so the checks below hold
		// whatever id the program assigns.
		String g1 = r.xpath(f, "//InitiatorGroup[Initiator/@id='10000000C9AAAA01']/@id");
		String g3 = r.xpath(f, "//InitiatorGroup[Initiator/@id='10000000C9AAAA03']/@id");
		assertEquals("2", r.xpath(f, "count(//InitiatorGroup[@id='" + g1 + "']/Initiator[@type='FC'])"));
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup[@id='" + g1 + "']/Initiator[@id='10000000C9AAAA02'])"));
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup[@id='" + g3 + "']/Initiator)"));
		assertEquals("3", r.xpath(f, "count(//LunList[@arrayId='IBM.2107-7512345']/Lun)"));
		// Each pair is a volume suffix and its LUN number in group g1; for example 1001 gives Lun
		// id 75123451001 with Number 1 and peer replica key 75987651001.
		String[][] luns = { { "1000", "0" }, { "1001", "1" }, { "1100", "2" } };
		for (String[] l : luns) {
			String lun = "//Lun[@id='7512345" + l[0] + "']";
			assertEquals(l[1], r.xpath(f, lun + "/Number[@initiatorGroupId='" + g1 + "']"));
			assertEquals("IBM.2107-7598765", r.xpath(f, lun + "/Peer/ArrayKey"));
			assertEquals("7598765" + l[0], r.xpath(f, lun + "/Peer/ReplicaLunKey"));
		}
		// Volume 1001 also has Number 3 in the second group, while 1000 has a single Number, so a
		// volume carries one Number per group that maps it.
		assertEquals("3", r.xpath(f, "//Lun[@id='75123451001']/Number[@initiatorGroupId='" + g3 + "']"));
		assertEquals("1", r.xpath(f, "count(//Lun[@id='75123451000']/Number)"));
		assertEquals("1", r.xpath(f, "count(//ReturnCode)"));
		assertEquals("0", r.xpath(f, "//ReturnCode"));
	}

	@Test
	public void listsEveryInitiatorGroupOfAUnitThatMirrorsNothing() throws Exception {
		ProgramRun r = new ProgramRun();
		// With (?m), ^ matches at each line start, so every line starting with pprc or flash is
		// removed with its newline, leaving no mirror or FlashCopy relations.
		Files.write(r.site.toPath(), r.siteText().replaceAll("(?m)^(pprc|flash) .*\n", "").getBytes(StandardCharsets.UTF_8));
		r.edit("hostport 10000000C9AAAA03 group=3", "hostport 10000000C9AAAA03 group=3\n  hostport 10000000C9AAAA04 group=1");
		assertEquals(0, r.run("discoverLuns", "127.0.0.1:5989ESSNI127.0.0.1ESSNI", "admin", "passw0rd", "luns.xml",
				"IBM.2107-7512345", "trivia"));
		String f = "luns.xml";
		assertEquals("2", r.xpath(f, "count(//InitiatorGroup)"));
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup[Initiator/@id='10000000C9AAAA03']/Initiator)"));
		assertEquals("3", r.xpath(f, "count(//InitiatorGroup[Initiator/@id='10000000C9AAAA04']/Initiator)"));
		// Without mirrors the LunList stays empty, yet both initiator groups are still listed.
		assertEquals("0", r.xpath(f, "count(//LunList/*)"));
		assertEquals("1", r.xpath(f, "count(//ReturnCode)"));
		assertEquals("0", r.xpath(f, "//ReturnCode"));
	}

	@Test
	public void rejectsBadAddressesAndAnUnknownUnit() throws Exception {
		ProgramRun r = new ProgramRun();
		assertEquals(2, r.run("discoverLuns", "127.0.0.1ESSNI127.0.0.1ESSNI", "admin", "passw0rd", "luns.xml",
				"IBM.2107-7512345", "trivia"));
		assertEquals("<Response><ReturnCode>2</ReturnCode></Response>", r.xml("luns.xml"));
		// A unit id that no server reports gives 4.
		assertEquals(4, r.run("discoverLuns", "127.0.0.1:5989ESSNI127.0.0.1ESSNI", "admin", "passw0rd", "luns.xml",
				"IBM.2107-7500000", "trivia"));
		assertEquals("<Response><ReturnCode>4</ReturnCode></Response>", r.xml("luns.xml"));
		// A second address that does not resolve gives 203; the 5990 run below exits 0 yet writes
		// 204, so the exit status and ReturnCode can differ.
		assertEquals(203, r.run("discoverLuns", "127.0.0.1:5989ESSNIno.such.host.invalidESSNI", "admin", "passw0rd",
				"luns.xml", "IBM.2107-7512345", "trivia"));
		assertEquals("<Response><ReturnCode>203</ReturnCode></Response>", r.xml("luns.xml"));
		assertEquals(2, r.run("discoverLuns", "127.0.0.1:59x9ESSNI127.0.0.1ESSNI", "admin", "passw0rd", "luns.xml",
				"IBM.2107-7512345", "trivia"));
		assertEquals("<Response><ReturnCode>2</ReturnCode></Response>", r.xml("luns.xml"));
		assertEquals(0, r.run("discoverLuns", "127.0.0.1:5990ESSNI127.0.0.1ESSNI", "admin", "passw0rd", "luns.xml",
				"IBM.2107-7512345", "trivia"));
		assertEquals("<Response><ReturnCode>204</ReturnCode></Response>", r.xml("luns.xml"));
	}
}
