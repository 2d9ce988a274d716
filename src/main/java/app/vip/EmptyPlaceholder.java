/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.vip;

class EmptyPlaceholder {
}
