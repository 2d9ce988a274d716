// Stand-in for the host's layer animation engine: callback run when a layer animation ends.
package com.velreren.animation.layer;

public interface IActionHandler {
    void handleAction(String action);
}
