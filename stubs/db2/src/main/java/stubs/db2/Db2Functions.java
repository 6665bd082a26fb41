/* Stand-in for the Db2 built-in functions the code's queries call and Derby lacks (TIMESTAMP_FORMAT, VARCHAR_FORMAT,
 * CONCAT), created as Java functions in each schema by RCL_Database_DB2.sql. The formats take the Db2 elements the
 * code uses: YYYY, MM, MONTH, DD, HH24, MI, SS. */
package stubs.db2;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Db2Functions {

	public static Timestamp timestampFormat(String value, String format) throws ParseException {
		return null == value ? null : new Timestamp(javaFormat(format).parse(value).getTime());
	}

	public static String varcharFormat(Timestamp value, String format) {
		return null == value ? null : javaFormat(format).format(value).toUpperCase(Locale.ENGLISH);
	}

	public static String concat(String first, String second) {
		return null == first || null == second ? null : first + second;
	}

	private static SimpleDateFormat javaFormat(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format.replace("YYYY", "yyyy").replace("MONTH", "MMMM").replace("DD", "dd")
				.replace("HH24", "HH").replace("MI", "mm").replace("SS", "ss"), Locale.ENGLISH);
		sdf.setLenient(false);
		return sdf;
	}
}
