/*
 * Runs failover against the recovery unit IBM.2107-7598765 of a fresh sample site and checks both
 * the Response XML and the site file the run leaves. The static helpers edit the site before a
 * run, and args builds the command line that TestFailoverTest also uses. The tests cover the
 * normal failover with host mapping, rejected input, bad addresses, and the cases where a failing
 * pair or a revertible journal makes the ReturnCode -1 while the run still exits 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FailoverTest {
	/**
	 * The two host1 entries reappear in the Response as initiators 10000000C9BBBB01 and
	 * 10000000C9BBBB02, without colons and in upper case.
	 */
	static final String[] HOSTS = { "1", "2", "host1:10:00:00:00:c9:bb:bb:01", "host1:10:00:00:00:c9:bb:bb:02" };
	/**
	 * Each entry is host1: followed by the unit id IBM.2107-7598765 and the key; for example the
	 * first gives ReplicaLun key 75987651000.
	 */
	static final String[] VOLUMES = { "host1:IBM.2107-759876575987651000", "host1:IBM.2107-759876575987651001",
			"host1:IBM.2107-759876575987651100" };

	/** Adds a Global Mirror pair 1101 mirrored from a volume the protected unit does not have. */
	static void addPairWithoutProtectedVolume(ProgramRun r) throws Exception {
		r.edit("  volume 1180", "  volume 1101 pool=1 bytes=10737418240 se=false\n  volume 1180");
		// Only one volume 1101 is added, so the new pair names a protected volume that does not
		// exist and its failover is expected to fail.
		r.edit("flash ", "pprc IBM.2107-7512345/1101 IBM.2107-7598765/1101 mode=xd state=copypending\nflash ");
	}

	/** Makes the journal of 1100 revertible and, with removeIt, takes its volume 1180 away. */
	static void revertibleJournal(ProgramRun r, boolean removeIt) throws Exception {
		// Setting this flag makes the run revert the journal first; the tests then check the flag
		// and sequence number it leaves behind.
		r.edit("revertible=false seq=42", "revertible=true seq=42");
		if (removeIt)
			r.edit("  volume 1180 pool=1 bytes=10737418240 se=false\n", "");
	}

	/** Adds Global Mirror pair 1101 whose journal is revertible too but has the next sequence number. */
	static void twoRevertibleJournals(ProgramRun r) throws Exception {
		// Adds volumes 1101 and 1181 next to 1180 and another 1101 before the first host port
		// line, so the new pair has a volume on both sides.
		r.edit("  volume 1180", "  volume 1101 pool=1 bytes=10737418240 se=false\n  volume 1181 pool=1 bytes=10737418240 se=false\n  volume 1180");
		r.edit("  volume 1100 pool=1 bytes=10737418240 se=false\n  hostport 10000000C9AAAA01",
				"  volume 1100 pool=1 bytes=10737418240 se=false\n  volume 1101 pool=1 bytes=10737418240 se=false\n  hostport 10000000C9AAAA01");
		// The new journal has seq=43 against 42 for the journal of 1100, so the two revertible
		// journals disagree on their last sequence number.
		r.edit("revertible=false seq=42", "revertible=true seq=42\npprc IBM.2107-7512345/1101 IBM.2107-7598765/1101 mode=xd state=copypending\n"
				+ "flash IBM.2107-7598765/1101 IBM.2107-7598765/1181 persistent=true record=true revertible=true seq=43");
	}

	/**
	 * Copies head, HOSTS and the volumes into one array in that order, since the program reads its
	 * arguments by position; with the three VOLUMES the array has 5 + 4 + 3 = 12 entries.
	 */
	static String[] args(String password, String... volumes) {
		// Index 0 holds the address string that reportsBadEssniAndCimAddresses overwrites.
		String[] head = { "127.0.0.2:5989ESSNI127.0.0.2ESSNI", "admin", password, "failover.xml", "trivia" };
		String[] a = new String[head.length + HOSTS.length + volumes.length];
		System.arraycopy(head, 0, a, 0, head.length);
		System.arraycopy(HOSTS, 0, a, head.length, HOSTS.length);
		System.arraycopy(volumes, 0, a, head.length + HOSTS.length, volumes.length);
		return a;
	}

	@Test
	public void failsOverTheVolumesAndMapsThemToTheRecoveryHosts() throws Exception {
		ProgramRun r = new ProgramRun();
		assertEquals(0, r.run("failover", args("passw0rd", VOLUMES)));
		String f = "failover.xml";
		// Both recovery initiators end up in a single group.
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup)"));
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup/Initiator[@id='10000000C9BBBB01'])"));
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup/Initiator[@id='10000000C9BBBB02'])"));
		// LUN numbers follow the order of VOLUMES, 0 to 2.
		assertEquals("0", r.xpath(f, "//ReplicaLun[@key='75987651000']/Number"));
		assertEquals("1", r.xpath(f, "//ReplicaLun[@key='75987651001']/Number"));
		assertEquals("2", r.xpath(f, "//ReplicaLun[@key='75987651100']/Number"));
		assertEquals("0", r.xpath(f, "/Response/ReturnCode"));

		for (String v : new String[] { "1000", "1001", "1100" })
			assertTrue(r.siteLine("pprc IBM.2107-7512345/" + v).contains("failedover=true"));
		// matches needs the whole line, hence the .* at both ends; the journal of 1100 must carry
		// these flags in this order.
		assertTrue(r.siteLine("flash IBM.2107-7598765/1100 IBM.2107-7598765/1180")
				.matches(".*persistent=true record=true inhibit=true nocopy=true revertible=false flashinit=false.*"));
		// LUNs 0, 1 and 2 map 1000, 1001 and 1100, the same numbers as in the Response.
		assertEquals("volgroup 2 0=1000 1=1001 2=1100", r.siteLine("volgroup 2"));
		// The volume-group change must also be reported in the program's output.
		assertTrue(r.output.contains("VG Change notification received from ESSNI for IBM.2107-7598765/V2"));
		// No .d lock file may remain in the run folder.
		assertEquals(0, r.lockFiles().length);
	}

	@Test
	public void rejectsAWrongPasswordAndAFirstVolumeWithoutUnitId() throws Exception {
		ProgramRun r = new ProgramRun();
		assertEquals(3, r.run("failover", args("wrong", VOLUMES)));
		assertEquals("<Response><ReturnCode>3</ReturnCode></Response>", r.xml("failover.xml"));
		// The single volume has no IBM. unit id after host1:, which gives 4.
		assertEquals(4, r.run("failover", args("passw0rd", "host1:7598765759876510000000000000")));
		assertEquals("<Response><ReturnCode>4</ReturnCode></Response>", r.xml("failover.xml"));
		// The rejected runs leave volume group 2 empty.
		assertEquals("volgroup 2", r.siteLine("volgroup 2"));
	}

	@Test
	public void reportsBadEssniAndCimAddresses() throws Exception {
		ProgramRun r = new ProgramRun();
		String[] a = args("passw0rd", VOLUMES);
		// Only the address argument changes between the three runs.
		a[0] = "127.0.0.2:5989ESSNIno.such.host.invalidESSNI";
		assertEquals(203, r.run("failover", a));
		assertEquals("<Response><ReturnCode>203</ReturnCode></Response>", r.xml("failover.xml"));
		a[0] = "127.0.0.2:59x9ESSNI127.0.0.2ESSNI";
		assertEquals(2, r.run("failover", a));
		assertEquals("<Response><ReturnCode>2</ReturnCode></Response>", r.xml("failover.xml"));
		// This run exits 0 although the Response carries 204.
		a[0] = "127.0.0.2:5990ESSNI127.0.0.2ESSNI";
		assertEquals(0, r.run("failover", a));
		assertEquals("<Response><ReturnCode>204</ReturnCode></Response>", r.xml("failover.xml"));
	}

	@Test
	public void goesOnAndReportsIfAnotherGlobalMirrorPairFailsToFailOver() throws Exception {
		ProgramRun r = new ProgramRun();
		// Pair 1101 is not requested but still fails; the run goes on to fail over 1000 and map
		// 1100, then reports -1.
		addPairWithoutProtectedVolume(r);
		assertEquals(0, r.run("failover", args("passw0rd", VOLUMES)));
		assertEquals("-1", r.xpath("failover.xml", "/Response/ReturnCode"));
		assertEquals("2", r.xpath("failover.xml", "//ReplicaLun[@key='75987651100']/Number"));
		assertTrue(r.siteLine("pprc IBM.2107-7512345/1000").contains("failedover=true"));
		assertTrue(r.siteLine("pprc IBM.2107-7512345/1101").contains("failedover=false"));
	}

	@Test
	public void restoresFromTheJournalOnlyWhenNoneStaysRevertible() throws Exception {
		// one revertible journal: reverted, then restored and established again
		ProgramRun r = new ProgramRun();
		revertibleJournal(r, false);
		assertEquals(0, r.run("failover", args("passw0rd", VOLUMES)));
		assertEquals("0", r.xpath("failover.xml", "/Response/ReturnCode"));
		// After revert and restore, the journal of 1100 is no longer revertible and its sequence
		// number is back to 0.
		assertTrue(r.siteLine("flash IBM.2107-7598765/1100").matches(".*revertible=false .*seq=0"));

		// its revert fails (the journal volume is gone): no restore, -1, lock released
		r = new ProgramRun();
		revertibleJournal(r, true);
		assertEquals(0, r.run("failover", args("passw0rd", VOLUMES)));
		assertEquals("-1", r.xpath("failover.xml", "/Response/ReturnCode"));
		assertEquals("2", r.xpath("failover.xml", "//ReplicaLun[@key='75987651100']/Number"));
		assertEquals(0, r.lockFiles().length);
		// split gives two pieces when the message occurs exactly once, so the revert is tried only
		// once.
		assertEquals(2, r.output.split("RevertFlash failed for").length);

		// two revertible journals whose last sequence number differs: left alone, -1
		r = new ProgramRun();
		twoRevertibleJournals(r);
		assertEquals(0, r.run("failover", args("passw0rd", VOLUMES)));
		assertEquals("-1", r.xpath("failover.xml", "/Response/ReturnCode"));
		// When the sequence numbers differ, neither journal is reverted.
		assertTrue(r.siteLine("flash IBM.2107-7598765/1100").contains("revertible=true"));
		assertTrue(r.siteLine("flash IBM.2107-7598765/1101").contains("revertible=true"));
	}
}
