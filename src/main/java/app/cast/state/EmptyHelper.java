/*
 * Declares a package-private class whose body is empty, so it has only the default constructor.
 */
package app.cast.state;

class EmptyHelper {
}
