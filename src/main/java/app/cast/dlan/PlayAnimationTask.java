/*
 * Plays the push animation when run on the UI thread by startPushAnimation. It builds a
 * LayerEngine player for the stored activity with the container as root view, and its fields are
 * package-private so ActionBridge can reach the owner and fromWhere.
 */
package app.cast.dlan;

import android.app.Activity;
import android.view.ViewGroup;

import com.velreren.animation.layer.LayerEngine;
import com.velreren.animation.layer.model.Animation;

class PlayAnimationTask implements Runnable {

    final DlanCommunication owner ;
    final Activity activity ;
    final ViewGroup container ;
    final Animation animation ;
    final String fromWhere ;

    PlayAnimationTask(DlanCommunication owner, Activity activity, ViewGroup container,
            Animation animation, String fromWhere ) {
        this.owner = owner ;
        this.activity = activity ;
        this.container = container ;
        this.animation = animation ;
        this.fromWhere = fromWhere ;
    }

    @Override
    public void run() {
        // The end handler is given this task so the push uses the same owner and fromWhere.
        LayerEngine.getInstance()
                .newPlayer(this.activity)
                .rootView(this.container)
                .animation(this.animation)
                .onEndPlay(new ActionBridge(this))
                .play();
    }

}
