/**
 * Checked exception whose message text the connection code inspects, for example "badPort".
 */
class srmException extends Exception {
	public srmException(String msg) {
		super(msg);
	}
}
