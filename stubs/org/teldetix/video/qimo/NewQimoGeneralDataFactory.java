// Stand-in for the host app's NewQimoGeneralDataFactory: empty general data for an action.
package org.teldetix.video.qimo;

import org.teldetix.video.qimo.parameterdata.QimoGeneralData;

public class NewQimoGeneralDataFactory {
    public static QimoGeneralData getData(int actionId) {
        return new QimoGeneralData((String[]) null);
    }
}
