/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package cast.util;

class EmptyMarker {

    EmptyMarker() {
    }

}
