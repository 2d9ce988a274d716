/*
 * Registers and unregisters with the AI voice module by sending request beans built from numeric
 * codes. It keeps a process-wide bound flag and the last known instance id. bind fetches a fresh
 * id, whereas unbind sends the id cached by the most recent getInstanceId call without fetching
 * again.
 */
package network.voice;

import cast.util.DlnaLog;

import com.velreren.aivoice.module.exbean.AIVoiceExBean;

import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class AiVoiceBinder {
    public static boolean bound;
    public static long instanceId;

    public static void bind() {
        // A second bind while bound is only logged, so repeated calls send at most one bind
        // request until unbind clears the flag.
        if (bound) {
            DlnaLog.logError("VoiceUtil", "dlna is bind return!");
            return;
        }
        bound = true;
        ICommunication aiVoiceModule = ModuleManager.getInstance().getAIVoiceModule();
        AIVoiceExBean obtain = AIVoiceExBean.obtain(218);
        obtain.instanceID = getInstanceId();
        aiVoiceModule.sendDataToModule(obtain);
    }

    public static long getInstanceId() {
        ICommunication aiVoiceModule = ModuleManager.getInstance().getAIVoiceModule();
        AIVoiceExBean obtain = AIVoiceExBean.obtain(222);
        Long l = (Long) aiVoiceModule.getDataFromModule(obtain);
        // When the module returns null, the previously cached id is kept, which is 0 before any
        // successful fetch.
        if (l != null) {
            instanceId = l.longValue();
        }
        obtain.instanceID = instanceId;
        return instanceId;
    }

    public static void unbind() {
        bound = false;
        ICommunication aiVoiceModule = ModuleManager.getInstance().getAIVoiceModule();
        AIVoiceExBean obtain = AIVoiceExBean.obtain(219);
        obtain.instanceID = instanceId;
        aiVoiceModule.sendDataToModule(obtain);
    }
}
