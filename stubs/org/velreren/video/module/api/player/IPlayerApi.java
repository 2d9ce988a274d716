// Stand-in for the host app's player module API.
package org.velreren.video.module.api.player;

import java.util.List;
import java.util.Map;

public interface IPlayerApi {
    boolean getIsHasEpisodeData(int panelType);

    void showEpisodeViewForDlan(int panelType);

    Map<String, String> getEffectiveLibPath(List<String> soNames);
}
