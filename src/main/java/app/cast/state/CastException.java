/*
 * Unchecked exception type that carries a message together with its cause.
 */
package app.cast.state;

public class CastException extends RuntimeException {

    public CastException(String message, Throwable cause) {
        super(message, cause);
    }

}
