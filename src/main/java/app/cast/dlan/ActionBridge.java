/*
 * Pushes content to Qimo when the push animation ends, using the task's owner controller and
 * stored fromWhere value.
 */
package app.cast.dlan;

import com.velreren.animation.layer.IActionHandler;

class ActionBridge implements IActionHandler {

    final PlayAnimationTask target ;

    ActionBridge(PlayAnimationTask target) {

        this. target = target ;
    }

    @Override
    public void handleAction(String action) {
        target.owner.castController.pushToQimo(target.fromWhere);
    }
}
