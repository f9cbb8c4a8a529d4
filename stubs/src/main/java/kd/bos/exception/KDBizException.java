// Stand-in of the platform's kd.bos.exception.KDBizException, written for this module: a business error shown to the user.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
