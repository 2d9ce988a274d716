/*
 * Runnable that captures a swipe position and two flags and, when run, passes them unchanged to
 * the owner's controller.sendSwipeSeek.
 */
package app.cast.control;

class SendPositionTask implements
        Runnable {
    final TouchProcessor owner;
    final int position;
    final boolean produce;
    final boolean process;

    SendPositionTask(TouchProcessor owner, int position, boolean p1, boolean p2) {
        this.owner = owner;
        this.position = position;
        produce = p1;
        process = p2;
    }

    public void run() {
        owner.controller.sendSwipeSeek(position, produce, process);
    }
}
