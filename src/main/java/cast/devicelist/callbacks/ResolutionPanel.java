package cast.devicelist.callbacks;

import android.content.Context;

import app.cast.control.DlnaCastController;
import app.cast.CastDataCenter;
import app.cast.CastManager;
import cast.dlan.module.event.RateUiChangedEvent;
import cast.panel.adapters.RateAdapter;
import cast.util.DeviceUtils;
import cast.util.DlnaLog;

import com.velreren.baselib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.velreren.basecore.eventbus.MessageEventBusManager;

/**
 * Presenter for the resolution / rate selection panel.
 * Manages available rate lists (primary and secondary), filtering,
 * sorting, and user-initiated rate change requests.
 */
public class ResolutionPanel {

    private static final String TAG = "p";

    private Context context;
    private RateAdapter rateAdapter;

    /** Collected rate codes filtered to the supported ones. */
    private List<Integer> primaryRates;

    /** Rate list derived by normalizing the collected rate codes. */
    private List<Integer> secondaryRates;

    private int mode;
    private DlnaCastController castController;
    private CastManager castManager;
    private CastDataCenter dataCenter;

    public ResolutionPanel(Context context, RateAdapter callback, int panelType) {
        this.context = context;
        this.mode = panelType;
        this.rateAdapter = callback;
        init();
    }

    private void init() {
        this.dataCenter = CastDataCenter.getInstance();
        this.castController = DlnaCastController.getInstance();
        this.castManager = CastManager.getInstance();
    }

    public void onRatePanelHidden() {
        // no-op
    }

    public boolean isRateSelectable(int rateCode) {
        // Always false outside the Qimo protocol.
        if (!castManager.isQimoProtocol()) {
            return false;
        }
        return !DeviceUtils.isCurrentDeviceSupported()
                && dataCenter.isFourKCandidate(rateCode)
                && dataCenter.getDanmaState() == 1;
    }

    public void refreshRates() {
        notifyRateListener();
    }

    private void notifyRateListener() {
        if (rateAdapter != null) {
            rateAdapter.setItems(getRateList());
        }
    }

    public void onRateSelected(int rateCode) {
        // A tap on the current rate is ignored. When there is no Qimo, any rate is sent.
        if (dataCenter.getQimo() != null && rateCode == dataCenter.getQimo().getResolution()) {
            DlnaLog.logDebug(TAG, " onRateSelected rate is current rate");
            return;
        }
        DlnaLog.logDebug(TAG, " onRateSelected rate is : ", String.valueOf(rateCode));
        castController.changeResolution(rateCode);
        MessageEventBusManager.getInstance().
                post(new RateUiChangedEvent(1, String.valueOf(false)));
    }

    private void collectRates() {
        List<Integer> rawCodes = new ArrayList<>();
        // DLNA reads codes from the rate options and skips null entries. Qimo takes the supported
        // codes. Any other protocol leaves the list empty, so both derived lists start from empty
        // input.
        if (castManager.isDlnaProtocol()) {
            for (CastDataCenter.RateOption option : dataCenter.getRateOptions()) {
                if (option != null) {
                    rawCodes.add(option.code);
                }
            }
        } else if (castManager.isQimoProtocol()) {
            rawCodes = dataCenter.getSupportedCodes();
        }

        primaryRates = dataCenter.filterSupportedCodes(rawCodes);
        secondaryRates = dataCenter.normalizeCodeList(rawCodes);
    }

    /**
     * Returns the rate list ready for display.
     *
     * Logic:
     * - If the secondary rate list is non-empty and using QIMO protocol, the list is
     *   chosen by how the current resolution matches its normalized and mapped codes.
     * - Otherwise use the primary list directly.
     * - For QIMO protocol, filter out duplicate HDR/SD variants.
     * - Sort the final list by translated rate code, descending.
     */
    public List<Integer> getRateList() {
        // Rebuilt on every call, so the lists follow the data center's current state.
        collectRates();
        List<Integer> displayRates = new ArrayList<>();

        if (!StringUtils.isEmptyList(secondaryRates) && castManager.isQimoProtocol()) {
            int currentResolution = 0;
            if (dataCenter.getQimo() != null) {
                currentResolution = dataCenter.getQimo().getResolution();
            }

            int normalizedCurrent = dataCenter.normalizeCode(currentResolution);
            int convertedCurrent = dataCenter.mapToSupportedCode(currentResolution);

            // Taken together, the branches mean: the primary list when the current code equals its
            // normalized form and the mapped code is non-zero; the secondary list when it equals
            // its mapped form and the normalized code is non-zero. Otherwise no branch runs and
            // the result stays empty.
            if (currentResolution == normalizedCurrent && convertedCurrent > 0) {
                displayRates.addAll(primaryRates);
            } else if (currentResolution == normalizedCurrent && convertedCurrent < 0) {
                displayRates.addAll(primaryRates);
            } else if (currentResolution == convertedCurrent && normalizedCurrent > 0) {
                displayRates.addAll(secondaryRates);
            } else if (currentResolution == convertedCurrent && normalizedCurrent < 0) {
                displayRates.addAll(secondaryRates);
            }
        } else {
            displayRates.addAll(primaryRates);
        }

        if (castManager.isQimoProtocol()) {
            // Dedupe runs before the sort, so the HDR or SD entry kept is the first in collected
            // order, not the highest ranked.
            displayRates = filterDuplicateRates(displayRates);
        }

        Collections.sort(displayRates, new ResolutionComparator());
        return displayRates;
    }

    /**
     * Removes duplicate HDR and SD entries, keeping only the first occurrence of each.
     */
    private List<Integer> filterDuplicateRates(List<Integer> rates) {
        if (rates == null || rates.isEmpty()) {
            return rates;
        }

        List<Integer> result = new ArrayList<>();
        boolean hdrAdded = false;
        boolean sdAdded = false;

        for (Integer code : rates) {
            if (CastDataCenter.isHdrRate(code)) {
                if (!hdrAdded) {
                    result.add(code);
                    hdrAdded = true;
                }
            } else if (CastDataCenter.isSdRate(code)) {
                if (!sdAdded) {
                    result.add(code);
                    sdAdded = true;
                }
            } else {
                result.add(code);
            }
        }
        return result;
    }

    /**
     * Comparator that sorts rates from highest to lowest using translated rate codes.
     */
    public class ResolutionComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer rateA, Integer rateB) {
            // Descending order. For example, if rateA translates to 2 and rateB to 4, the result
            // is 4 - 2 = 2, so rateA sorts after rateB. The subtraction assumes translated codes
            // are small enough that the difference cannot overflow.
            return CastDataCenter.toTranslatedCode(rateB) - CastDataCenter.toTranslatedCode(rateA);
        }
    }
}
