// Stand-in for the host app's AI-voice module request bean.
package com.velreren.aivoice.module.exbean;

public class AIVoiceExBean {
    private final int action;
    public long instanceID;

    private AIVoiceExBean(int action) {
        this.action = action;
    }

    public static AIVoiceExBean obtain(int action) {
        return new AIVoiceExBean(action);
    }

    public int getAction() {
        return action;
    }
}
