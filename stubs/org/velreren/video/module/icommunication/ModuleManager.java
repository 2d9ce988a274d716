// Stand-in for the host app's module registry (v1): host modules as ICommunications; the plug-in module hands beans to the proxy registered for their package; the play-record module keeps the latest record (207) per video and answers it for a bean naming that video.
package org.velreren.video.module.icommunication;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.android.plugin.ipc.AbstractPluginEnterProxy;
import org.velreren.video.module.api.passport.IPassportApiV2;
import org.velreren.video.module.client.exbean.ClientExBean;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.player.exbean.PlayerExBean;
import org.velreren.video.module.playrecord.exbean.PlayRecordExBean;
import org.velreren.video.module.playrecord.exbean.RC;
import org.velreren.video.module.plugin.exbean.PluginExBean;
import org.velreren.video.module.v2.HostPassport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();
    private static final String CAST_PLUGIN = "com.velreren.plugin.qimo";

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    private final ICommunication<PluginExBean> pluginModule = new BaseCommunication<PluginExBean>() {
        @Override
        @SuppressWarnings("unchecked")
        public <V> V getDataFromModule(PluginExBean bean) {
            AbstractPluginEnterProxy proxy = AbstractPluginEnterProxy.getPluginEnterProxy(bean.getPackageName());
            return proxy == null ? null : (V) proxy.getDataFromPlugin(bean);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V> void sendDataToModule(PluginExBean bean, Callback<V> callback) {
            AbstractPluginEnterProxy proxy = AbstractPluginEnterProxy.getPluginEnterProxy(bean.getPackageName());
            if (proxy == null) {
                if (callback != null) callback.onFail(bean);
                return;
            }
            proxy.sendDataToPlugin(bean, result -> {
                if (callback != null) callback.onSuccess((V) result);
            });
        }
    };
    private final HostModule<ClientExBean> clientModule = new HostModule<>(
            bean -> bean.getAction() == 1017 ? System.getProperty("host.adInfo", "{}") : null,
            bean -> {
                if (bean.getAction() == 215) pluginModule.sendDataToModule(new PluginExBean(9014, CAST_PLUGIN));
            });
    private final HostModule<PassportExBean> passportModule = new HostModule<>(ModuleManager::answerPassport, bean -> {
        if (bean.getAction() == 201) HostPassport.logout();
    });
    private final HostModule<PlayerExBean> playerModule = new HostModule<>(bean -> bean.getAction() == 509 ? "" : null, bean -> {
    });
    private final HostModule<FingerPrintExBean> fingerPrintModule = new HostModule<>(bean -> bean.getAction() == 101 ? "" : null, bean -> {
    });
    private final EmptyCommunication<Object> payModule = new EmptyCommunication<>();
    private final Map<String, RC> playRecords = Collections.synchronizedMap(new HashMap<>());
    private final HostModule<PlayRecordExBean> playRecordModule = new HostModule<>(bean -> bean.mRc == null ? null : playRecords.get(bean.mRc.tvId), bean -> {
        if (bean.getAction() == 207 && bean.mRc != null) playRecords.put(bean.mRc.tvId, bean.mRc);
    });
    private final EmptyCommunication<Object> aiVoiceModule = new EmptyCommunication<>();

    private static Object answerPassport(PassportExBean bean) {
        IPassportApiV2 user = org.velreren.video.module.v2.ModuleManager.getModule("passport", IPassportApiV2.class);
        switch (bean.getAction()) {
            case 100:
            case 113:
                return user.isLogin();
            case 101:
                return userInfo(user);
            case 103:
                return user.getUserId();
            case 107:
                return user.isVipValid();
            case 108:
                return user.isHuangjinVip();
            case 111:
            case 112:
            case 227:
                return false;
            default:
                return null;
        }
    }

    private static UserInfo userInfo(IPassportApiV2 user) {
        if (!user.isLogin()) return new UserInfo();
        String id = user.getUserId();
        UserInfo.LoginResponse response = new UserInfo.LoginResponse() {
            @Override
            public String getUserId() {
                return id;
            }
        };
        return new UserInfo() {
            @Override
            public LoginResponse getLoginResponse() {
                return response;
            }
        };
    }

    public ICommunication<PluginExBean> getPluginModule() {
        return pluginModule;
    }

    public ICommunication getClientModule() {
        return clientModule;
    }

    public ICommunication getPassportModule() {
        return passportModule;
    }

    public ICommunication getPayModule() {
        return payModule;
    }

    public ICommunication getPlayerModule() {
        return playerModule;
    }

    public ICommunication getFingerPrintModule() {
        return fingerPrintModule;
    }

    public ICommunication getPlayRecordModule() {
        return playRecordModule;
    }

    public ICommunication getAIVoiceModule() {
        return aiVoiceModule;
    }

    public boolean isHostProcess() {
        return true;
    }

    private static class HostModule<T> extends BaseCommunication<T> {
        private final Function<T, Object> answer;
        private final Consumer<T> receive;

        HostModule(Function<T, Object> answer, Consumer<T> receive) {
            this.answer = answer;
            this.receive = receive;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V> V getDataFromModule(T bean) {
            return (V) answer.apply(bean);
        }

        @Override
        public <V> void sendDataToModule(T bean, Callback<V> callback) {
            receive.accept(bean);
        }
    }
}
