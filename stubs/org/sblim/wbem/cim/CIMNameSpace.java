/* STAND-IN for the CIM client library (org.sblim.wbem, version 1 API): written from the callers in
 * src/main/java only; it is not the real library. */
package org.sblim.wbem.cim;

/**
 * Where the CIM server is: a URL such as "https://127.0.0.1" or "https://127.0.0.1:5989", the
 * namespace (e.g. "/root/ibm") and the port given to setPort.
 */
public class CIMNameSpace {
	final String url;
	final String nameSpace;
	/** -1 until setPort is called. */
	int port = -1;

	public CIMNameSpace(String url, String nameSpace) {
		this.url = url;
		this.nameSpace = nameSpace;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** The host part of the URL: after "scheme://", up to the port or path. */
	String host() {
		String s = url == null ? "" : url;
		int scheme = s.indexOf("://");
		if (scheme != -1)
			s = s.substring(scheme + 3);
		int end;
		if (s.startsWith("[")) {
			end = s.indexOf(']');
			end = end == -1 ? s.length() : end + 1;
		} else {
			end = s.length();
			int colon = s.indexOf(':');
			int slash = s.indexOf('/');
			if (colon != -1)
				end = colon;
			if (slash != -1 && slash < end)
				end = slash;
		}
		return s.substring(0, end);
	}

	/** The port given to setPort; without one, the URL's port, else 5989. */
	int effectivePort() {
		if (port != -1)
			return port;
		String s = url == null ? "" : url;
		int scheme = s.indexOf("://");
		if (scheme != -1)
			s = s.substring(scheme + 3);
		String h = host();
		String rest = s.substring(Math.min(h.length(), s.length()));
		if (rest.startsWith(":")) {
			int slash = rest.indexOf('/');
			try {
				return Integer.parseInt(rest.substring(1, slash == -1 ? rest.length() : slash));
			} catch (NumberFormatException e) {
				// fall through to the default
			}
		}
		return 5989;
	}
}
