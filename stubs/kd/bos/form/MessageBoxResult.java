/* Stand-in of the host platform: the user's answer to a confirm box. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
