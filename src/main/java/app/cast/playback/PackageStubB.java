/*
 * Empty package-private class that declares nothing and does nothing.
 */
package app.cast.playback;

class PackageStubB {}
