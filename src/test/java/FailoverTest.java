import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FailoverTest {
	static final String[] HOSTS = { "1", "2", "host1:10:00:00:00:c9:bb:bb:01", "host1:10:00:00:00:c9:bb:bb:02" };
	static final String[] VOLUMES = { "host1:IBM.2107-759876575987651000", "host1:IBM.2107-759876575987651001",
			"host1:IBM.2107-759876575987651100" };

	static String[] args(String password, String... volumes) {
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
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup)"));
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup/Initiator[@id='10000000C9BBBB01'])"));
		assertEquals("1", r.xpath(f, "count(//InitiatorGroup/Initiator[@id='10000000C9BBBB02'])"));
		assertEquals("0", r.xpath(f, "//ReplicaLun[@key='75987651000']/Number"));
		assertEquals("1", r.xpath(f, "//ReplicaLun[@key='75987651001']/Number"));
		assertEquals("2", r.xpath(f, "//ReplicaLun[@key='75987651100']/Number"));
		assertEquals("0", r.xpath(f, "/Response/ReturnCode"));

		for (String v : new String[] { "1000", "1001", "1100" })
			assertTrue(r.siteLine("pprc IBM.2107-7512345/" + v).contains("failedover=true"));
		assertTrue(r.siteLine("flash IBM.2107-7598765/1100 IBM.2107-7598765/1180")
				.matches(".*persistent=true record=true inhibit=true nocopy=true revertible=false flashinit=false.*"));
		assertEquals("volgroup 2 0=1000 1=1001 2=1100", r.siteLine("volgroup 2"));
		assertTrue(r.output.contains("VG Change notification received from ESSNI for IBM.2107-7598765/V2"));
		assertEquals(0, r.lockFiles().length);
	}

	@Test
	public void rejectsAWrongPasswordAndAFirstVolumeWithoutUnitId() throws Exception {
		ProgramRun r = new ProgramRun();
		assertEquals(3, r.run("failover", args("wrong", VOLUMES)));
		assertEquals("<Response><ReturnCode>3</ReturnCode></Response>", r.xml("failover.xml"));
		assertEquals(4, r.run("failover", args("passw0rd", "host1:7598765759876510000000000000")));
		assertEquals("<Response><ReturnCode>4</ReturnCode></Response>", r.xml("failover.xml"));
		assertEquals("volgroup 2", r.siteLine("volgroup 2"));
	}
}
