/*
 * Runs testFailover with the Start and Stop actions against a fresh sample site and checks the
 * Response XML and the site file after each run. start is the shared path: it runs Start, finds
 * the new volumes on the recovery unit, and checks that each requested volume has a FlashCopy to
 * one of them, mapped in volume group 2 under the LUN number the Response reports, while the
 * pairs, the journal and session 1 are left running. The Stop tests build on start; other tests
 * reuse FailoverTest's site edits and arrays for rejected input, a held lock and revertible
 * journals.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TestFailoverTest {
	static String[] args(String password, String action, String... volumes) {
		// Same layout as FailoverTest.args, with a Remote part added to the address and the action
		// before trivia; the head has 6 entries, so the three volumes give 13.
		String[] head = { "127.0.0.2:5989ESSNI127.0.0.2ESSNIRemote127.0.0.1Remote", "admin", password, "tfo.xml", action,
				"trivia" };
		String[] a = new String[head.length + FailoverTest.HOSTS.length + volumes.length];
		System.arraycopy(head, 0, a, 0, head.length);
		System.arraycopy(FailoverTest.HOSTS, 0, a, head.length, FailoverTest.HOSTS.length);
		System.arraycopy(volumes, 0, a, head.length + FailoverTest.HOSTS.length, volumes.length);
		return a;
	}

	/** The recovery unit's volumes beyond the four of the sample. */
	static List<String> testVolumes(ProgramRun r) throws Exception {
		List<String> v = new ArrayList<String>();
		String text = r.siteText();
		// Only text from the IBM.2107-7598765 unit line onward is scanned; indexOf returns -1 if
		// that line is missing, and substring then throws.
		text = text.substring(text.indexOf("unit IBM.2107-7598765"));
		for (String l : text.split("\n")) {
			String t = l.trim();
			// The space after the number keeps a volume such as 10000 from being taken for 1000.
			if (t.startsWith("volume ") && !t.matches("volume (1000|1001|1100|1180) .*"))
				v.add(t.split(" ")[1]);
		}
		return v;
	}

	/** Start on the sample site, then what the issue expects of the Response and of the site. */
	static List<String> start(ProgramRun r, boolean spaceEfficient) throws Exception {
		assertEquals(0, r.run("testFailover", args("passw0rd", "Start", FailoverTest.VOLUMES)));
		String f = "tfo.xml";
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup)"));
		assertEquals("2", r.xpath(f, "count(//InitiatorGroup/Initiator)"));
		assertEquals("0", r.xpath(f, "/Response/ReturnCode"));
		List<String> created = testVolumes(r);
		// Exactly one new volume per requested volume.
		assertEquals(3, created.size());
		String group = r.siteLine("volgroup 2");
		for (String v : new String[] { "1000", "1001", "1100" }) {
			String copy = null;
			// A copy is found through a flash line from the requested volume to it; if several
			// match, the last one wins.
			for (String c : created)
				if (r.siteLine("flash IBM.2107-7598765/" + v + " IBM.2107-7598765/" + c) != null)
					copy = c;
			assertTrue("no test copy of " + v, copy != null);
			// spaceEfficient picks se=true or se=false; the test with sefc=false expects standard
			// volumes.
			assertTrue(r.siteLine("volume " + copy).endsWith("se=" + spaceEfficient));
			String lun = r.xpath(f, "//ReplicaLun[@key='7598765" + v + "']/Number");
			// The LUN number in the Response must map the copy, not the original, in volume group
			// 2; the group line is the failure message.
			assertTrue(group, group.contains(" " + lun + "=" + copy));
		}
		assertTrue(r.siteLine("pprc IBM.2107-7512345/1000").contains("failedover=false"));
		// Unlike failover, Start leaves the pair copypending and not failed over.
		assertTrue(r.siteLine("pprc IBM.2107-7512345/1100").contains("state=copypending failedover=false"));
		assertTrue(r.siteLine("flash IBM.2107-7598765/1100 IBM.2107-7598765/1180").contains("persistent=true record=true"));
		// Session 1 runs again after Start.
		assertEquals("session 1 lss=11 state=running", r.siteLine("session 1"));
		assertEquals(0, r.lockFiles().length);
		return created;
	}

	@Test
	public void startTakesSpaceEfficientTestCopies() throws Exception {
		start(new ProgramRun(), true);
	}

	@Test
	public void startMakesStandardTestVolumesThroughCimWithoutSpaceEfficientSupport() throws Exception {
		ProgramRun r = new ProgramRun();
		// Port 500507630302B0B6 belongs to IBM.2107-7598765 in DiscoverArraysTest, so sefc is
		// turned off on the recovery unit.
		r.edit("lic=5,3,1,0 sefc=true\n  fcport 500507630302B0B6", "lic=5,3,1,0 sefc=false\n  fcport 500507630302B0B6");
		start(r, false);
	}

	@Test
	public void stopRemovesTheTestCopiesOnce() throws Exception {
		ProgramRun r = new ProgramRun();
		List<String> created = start(r, true);
		assertEquals(0, r.run("testFailover", args("passw0rd", "Stop", FailoverTest.VOLUMES)));
		assertEquals("<Response><ReturnCode>0</ReturnCode></Response>", r.xml("tfo.xml"));
		assertEquals(0, testVolumes(r).size());
		for (String c : created)
			assertTrue(!r.siteText().contains("/" + c + " "));
		// Volume group 2 is empty again, while the journal of 1100 and pair 1001 remain.
		assertEquals("volgroup 2", r.siteLine("volgroup 2"));
		assertTrue(r.siteLine("flash IBM.2107-7598765/1100 IBM.2107-7598765/1180") != null);
		assertTrue(r.siteLine("pprc IBM.2107-7512345/1001").contains("failedover=false"));

		// A second Stop finds no test copies and reports 4, yet still exits 0.
		assertEquals(0, r.run("testFailover", args("passw0rd", "Stop", FailoverTest.VOLUMES)));
		assertEquals("<Response><ReturnCode>4</ReturnCode></Response>", r.xml("tfo.xml"));
	}

	@Test
	public void startRejectsAWrongPasswordBadAddressesAndAFirstVolumeWithoutUnitId() throws Exception {
		ProgramRun r = new ProgramRun();
		assertEquals(3, r.run("testFailover", args("wrong", "Start", FailoverTest.VOLUMES)));
		assertEquals("<Response><ReturnCode>3</ReturnCode></Response>", r.xml("tfo.xml"));
		assertEquals(4, r.run("testFailover", args("passw0rd", "Start", "host1:7598765759876510000000000000")));
		assertEquals("<Response><ReturnCode>4</ReturnCode></Response>", r.xml("tfo.xml"));
		// The rejected Start created no FlashCopy from 1000.
		assertNull(r.siteLine("flash IBM.2107-7598765/1000"));
		String[] a = args("passw0rd", "Start", FailoverTest.VOLUMES);
		a[0] = "127.0.0.2:5989ESSNIno.such.host.invalidESSNIRemote127.0.0.1Remote";
		assertEquals(203, r.run("testFailover", a));
		assertEquals("<Response><ReturnCode>203</ReturnCode></Response>", r.xml("tfo.xml"));
		a[0] = "127.0.0.2:59x9ESSNI127.0.0.2ESSNIRemote127.0.0.1Remote";
		assertEquals(2, r.run("testFailover", a));
		assertEquals("<Response><ReturnCode>2</ReturnCode></Response>", r.xml("tfo.xml"));
		a[0] = "127.0.0.2:5990ESSNI127.0.0.2ESSNIRemote127.0.0.1Remote";
		// This run exits 0 with 204, and still no copy of 1000 exists.
		assertEquals(0, r.run("testFailover", a));
		assertEquals("<Response><ReturnCode>204</ReturnCode></Response>", r.xml("tfo.xml"));
		assertNull(r.siteLine("flash IBM.2107-7598765/1000"));
	}

	@Test
	public void startWaitsForTheQueryLockOfAnotherRun() throws Exception {
		ProgramRun r = new ProgramRun();
		// The run folder is the program's working directory; Start must wait while this lock file
		// exists, and the thread deletes it after three seconds.
		File lock = new File(r.dir, "queryRelsLock.d");
		assertTrue(lock.createNewFile());
		Thread release = new Thread(() -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			// Deleted even when the sleep is interrupted, so the run does not keep waiting for it.
			lock.delete();
		});
		release.start();
		start(r, true);
		release.join();
		// The output shows that Start waited for the lock.
		assertTrue(r.output.contains("Waiting for lock release to query Relationships"));
	}

	@Test
	public void startGoesOnAndReportsWhenGlobalMirrorPairsFailToFailOver() throws Exception {
		ProgramRun r = new ProgramRun();
		FailoverTest.addPairWithoutProtectedVolume(r);
		assertEquals(0, r.run("testFailover", args("passw0rd", "Start", FailoverTest.VOLUMES)));
		assertEquals("-1", r.xpath("tfo.xml", "/Response/ReturnCode"));
		// The failing pair 1101 does not stop Start: requested pair 1100 stays copypending and
		// session 1 runs again.
		assertTrue(r.siteLine("pprc IBM.2107-7512345/1100").contains("state=copypending failedover=false"));
		assertEquals("session 1 lss=11 state=running", r.siteLine("session 1"));
		assertEquals(0, r.lockFiles().length);

		// the requested pair 1100 itself cannot fail over: nothing to resume, the locks are released
		r = new ProgramRun();
		// Removing protected volume 1100 makes the requested pair itself fail.
		r.edit("  volume 1100 pool=1 bytes=10737418240 se=false\n  hostport 10000000C9AAAA01", "  hostport 10000000C9AAAA01");
		assertEquals(0, r.run("testFailover", args("passw0rd", "Start", FailoverTest.VOLUMES)));
		assertEquals("-1", r.xpath("tfo.xml", "/Response/ReturnCode"));
		assertEquals(0, r.lockFiles().length);
	}

	@Test
	public void startRestoresFromTheJournalOnlyWhenNoneStaysRevertible() throws Exception {
		// one revertible journal: reverted, restored and established again
		ProgramRun r = new ProgramRun();
		FailoverTest.revertibleJournal(r, false);
		// With a single revertible journal, Start succeeds and leaves exactly the state start
		// checks.
		start(r, true);

		// its revert fails (the journal volume is gone): one attempt, -1, locks released
		r = new ProgramRun();
		FailoverTest.revertibleJournal(r, true);
		assertEquals(0, r.run("testFailover", args("passw0rd", "Start", FailoverTest.VOLUMES)));
		assertEquals("-1", r.xpath("tfo.xml", "/Response/ReturnCode"));
		assertEquals(0, r.lockFiles().length);
		// Exactly one revert attempt, as in FailoverTest.
		assertEquals(2, r.output.split("RevertFlash failed for").length);

		// two revertible journals whose last sequence number differs: left alone, -1
		r = new ProgramRun();
		FailoverTest.twoRevertibleJournals(r);
		assertEquals(0, r.run("testFailover", args("passw0rd", "Start", FailoverTest.VOLUMES)));
		assertEquals("-1", r.xpath("tfo.xml", "/Response/ReturnCode"));
		// The differing sequence numbers are reported with this message.
		assertTrue(r.output.contains("Some of GMFCs are still revertible"));
	}

	@Test
	public void stopReportsATestVolumeThatCannotBeDeleted() throws Exception {
		ProgramRun r = new ProgramRun();
		start(r, true);
		// the test copy of 1000, the first one handled, is now the source of another FlashCopy
		String copy = r.siteLine("flash IBM.2107-7598765/1000 ").split(" ")[2];
		r.edit("  volume 1180", "  volume 1190 pool=1 bytes=10737418240 se=false\n  volume 1180");
		// The copy becomes the source of a new FlashCopy to 1190, placed before the journal line,
		// so Stop cannot delete it.
		r.edit("flash IBM.2107-7598765/1100 IBM.2107-7598765/1180", "flash " + copy + " IBM.2107-7598765/1190 persistent=true record=true\n"
				+ "flash IBM.2107-7598765/1100 IBM.2107-7598765/1180");
		assertEquals(0, r.run("testFailover", args("passw0rd", "Stop", FailoverTest.VOLUMES)));
		assertEquals("<Response><ReturnCode>-1</ReturnCode></Response>", r.xml("tfo.xml"));
		// Two volumes outside the sample remain, the blocked copy and 1190; the bare number after
		// / with a trailing space finds the copy's volume line.
		assertEquals(2, testVolumes(r).size());
		assertTrue(r.siteLine("volume " + copy.substring(copy.indexOf('/') + 1) + " ") != null);
	}
}
