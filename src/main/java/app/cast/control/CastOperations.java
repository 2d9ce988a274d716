package app.cast.control;

/**
 * Declares no methods, so CastController's operations are not bound by it.
 */
public interface CastOperations {
}
