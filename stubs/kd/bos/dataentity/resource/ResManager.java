// Stand-in for the host ERP platform's class of the same name, which can't be had here.
package kd.bos.dataentity.resource;

/**
 * Has no resource files: every text is the default text that the caller passes.
 */
public class ResManager {

    public static String loadKDString(String defaultText, String key, String project, Object... args) {
        return defaultText;
    }
}
