package app.cast.playback;

/**
 * Calls the controller's startQimoService when the posted task runs.
 */
class DelayedRunnable implements Runnable
{
    final QimoCastController owner;
    
    DelayedRunnable(QimoCastController owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        owner.startQimoService();
    }
}
