/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.common.util;

import java.sql.Timestamp;

public class DateUtil {

	/** The current time, such as "2026-12-12 06:45:32.0". */
	public static Timestamp getCurTime() {
		return new Timestamp(System.currentTimeMillis());
	}
}
