/*
 * Empty package-private class with no fields, methods or constructors.
 */
package qimo.cast.action;

class CastActionMarker {
}
