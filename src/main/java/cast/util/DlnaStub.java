/*
 * Empty package-private class that has no fields and only a no-argument constructor.
 */
package cast.util;

class DlnaStub {
    DlnaStub() {
    }
}
