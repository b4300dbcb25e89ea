/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. It talks to the simulated storage site
 * (simsite.Site, file named by the system property site.file) through
 * org.sblim.wbem.cim.SiteCimServer instead of a network CIM server. */
package org.sblim.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.cim.SiteCimServer;

/**
 * A client of one CIM server. The constructor only records its arguments; every operation checks
 * the address (EXT_ERR_UNABLE_TO_CONNECT) and the user and password (EXT_ERR_AUTHENTICATION)
 * first. Errors are org.sblim.wbem.cim.CIMException, which is unchecked.
 */
public class CIMClient {
	private final SiteCimServer server;
	private boolean closed = false;

	public CIMClient(CIMNameSpace nameSpace, UserPrincipal user, PasswordCredential password) {
		server = new SiteCimServer(nameSpace, user == null ? null : user.name,
				password == null ? null : password.password);
	}

	/** The instances of the class and its subclasses, as a snapshot (the flag is ignored). */
	@SuppressWarnings("rawtypes")
	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep) {
		open();
		return server.enumerateInstances(path, null).elements();
	}

	/**
	 * The same, with only the properties named in the list (null: all). The four flags are
	 * ignored; the callers always pass false.
	 */
	@SuppressWarnings("rawtypes")
	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean flag2, boolean flag3,
			boolean flag4, String[] propertyList) {
		open();
		return server.enumerateInstances(path, propertyList).elements();
	}

	/** The instance named by the path, looked up again in the current site state. */
	public CIMInstance getInstance(CIMObjectPath path) {
		open();
		return server.getInstance(path);
	}

	/**
	 * Runs an extrinsic method. Out-parameters are appended to the caller's out vector; the return
	 * value prints as the decimal method return code.
	 */
	@SuppressWarnings("rawtypes")
	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inArgs, Vector outArgs) {
		open();
		return server.invokeMethod(path, methodName, inArgs, outArgs);
	}

	/** Ends the session; calling it again does nothing. */
	public void close() {
		closed = true;
	}

	private void open() {
		if (closed)
			throw SiteCimServer.closedClient();
	}
}
