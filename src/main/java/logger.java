import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes each entry to standard output as "[ time module level ] entry".
 */
public class logger {

    private SimpleDateFormat formatter;
    private String moduleName;
    private String threadName;

    public logger(String modName) {

	moduleName=modName;
	// The time shows the weekday, month, day and clock time. S gives milliseconds without padding.
	formatter = new SimpleDateFormat ("E MMM dd HH:mm:ss.S");

    }

    /**
     * 
     * @param logLevel The Log Level for the logging to occur
     * @return int The Return code of the method call 
     */
    public int printDebug(String logEntry,String logLevel) {

	try {
	    System.out.println(new StringBuffer("[ ").append(TimeStamp()).append(" ").append(moduleName)
			       .append(" ").append(logLevel).append(" ] ").append(logEntry).toString());
	} catch(Exception e) {
	    e.printStackTrace();
	    // Returns 1 when the write fails and 0 otherwise.
	    return 1;
	}
	return 0;

    }

    private  String TimeStamp(){
	return formatter.format(new Date());
    }

}
