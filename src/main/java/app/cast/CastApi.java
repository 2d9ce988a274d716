/*
 * Declares the interface that CastManager implements; it has no members.
 */
package app.cast;

public interface CastApi {

}
