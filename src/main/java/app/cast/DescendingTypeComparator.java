/*
 * Orders devices by type, largest first, by subtracting the first type from the second. For
 * example, types 1000 and 3 put the 1000 device ahead.
 */
package app.cast;

import java.util.Comparator;

import org.teldetix.video.qimo.businessdata.QimoDevicesDesc;

class DescendingTypeComparator implements Comparator<QimoDevicesDesc> {

    final CastManager owner;

    DescendingTypeComparator(CastManager owner) {
        this.owner = owner;
    }

    @Override
    public int compare(QimoDevicesDesc o1, QimoDevicesDesc o2) {
        return o2.type - o1.type;
    }

}
