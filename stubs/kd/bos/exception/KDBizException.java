// Stand-in for the host ERP platform's class of the same name, which can't be had here.
package kd.bos.exception;

/**
 * A business error whose message is shown to the user.
 */
public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
