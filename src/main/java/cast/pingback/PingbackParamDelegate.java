/*
 * Supplies the common parameters the pingback library asks for when initPingbackManager builds its
 * manager. Each override returns the current value from QimoPingbackUtils or QyContext when it is
 * called. Only u and mod use the application context, which is stored once at construction.
 */
package cast.pingback;

import android.content.Context;

import com.velreren.plugin.qimo.pingback.QimoPingbackUtils;

import org.velreren.android.pingback.context.AbsParameterDelegate;
import org.velreren.context.QyContext;

final class PingbackParamDelegate extends AbsParameterDelegate {

    final Context appContext;

    PingbackParamDelegate(Context context) {
        appContext = context;
    }

    @Override
    public String hu() {
        return  QimoPingbackUtils.getHu();
    }

    @Override
    public String u() {
        return QimoPingbackUtils.getQyId(appContext);
    }

    @Override
    public String p1() {
        return  QimoPingbackUtils.getPingbackP1Code();
    }

    @Override
    public String pu() {
        return QimoPingbackUtils.getUserId();
    }

    @Override
    public String dfp() {
        return QimoPingbackUtils.getDfp();
    }

    @Override
    public String mod() {
        return QimoPingbackUtils.getMod(appContext);
    }

    @Override
    public String mkey() {
        return QyContext.getAppChannelKey();
    }

}
