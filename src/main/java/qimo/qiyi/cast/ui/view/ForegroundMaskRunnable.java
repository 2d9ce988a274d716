/*
 * Lays a StarDrawable over the panel's root frame as its foreground and starts its stars. The
 * drawable is sized to the frame's current width and height, which are 0 before layout, so it
 * covers nothing if this runs first.
 */
package qimo.qiyi.cast.ui.view;

class ForegroundMaskRunnable implements Runnable {
    final DevicesListPanel panel;

    ForegroundMaskRunnable(DevicesListPanel devicesListPanel) {
        this.panel = devicesListPanel;
    }

    @Override
    public void run() {
        StarDrawable starDrawable = new StarDrawable();
        starDrawable.setBounds(0, 0, this.panel.rootFrameLayout.getWidth(), this.panel.rootFrameLayout.getHeight());
        this.panel.rootFrameLayout.setForeground(starDrawable);
        starDrawable.initStars();
    }
}
