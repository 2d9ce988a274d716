/*
 * Calls onShowTransitioning on the controller reached through the receiver that posted this task.
 */
package app.cast.playback;

class ResetRunnable implements Runnable
{
    final EnterForegroundReceiver owner;
    
    ResetRunnable(EnterForegroundReceiver owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        owner.owner.onShowTransitioning();
    }
}
