/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.base.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUtil {

	public static Log log = LogFactory.getLog("ltts");
}
