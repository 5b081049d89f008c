/* Stand-in of the host platform: multilingual texts; this host shows the default text. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
