/* Stand-in of the host platform: string checks. */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isNotBlank(String text) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(text);
    }
}
