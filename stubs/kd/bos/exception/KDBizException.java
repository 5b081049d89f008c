/* Stand-in of the host platform: a business error; the host shows its message to the user. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
