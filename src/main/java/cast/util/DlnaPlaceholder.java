/*
 * Empty package-private class with only a no-argument constructor and no state.
 */
package cast.util;

class DlnaPlaceholder {
    DlnaPlaceholder() {
    }
}
