/*
 * Holds a numeric id with a text label, built only by parse from an id string; the label falls
 * back to "Unknow" when empty.
 */
package app.cast.dlan.model;

import android.text.TextUtils;

public class IdLabel {

    private int    id    = -1;

    private String label = "Unknow";

    private IdLabel(int id, String label) {
        this.id = id;
        if (!TextUtils.isEmpty(label)) {
            this.label = label;
        }
    }

    public String getLabel() {
        return this.label;
    }

    public int getId() {
        return this.id;
    }

    /**
     * "5|High" gives id 5 and label "High"; "5" or "5|" keeps the label "Unknow"; null, empty or a
     * non-numeric id such as "x|y" gives null. Only the first bar splits.
     */
    public static IdLabel parse(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        int bsNo = -1;
        try {
            int index = id.indexOf("|");
            String bsName = "";
            if (index < 0) {
                bsNo = Integer.parseInt(id);
            } else {
                bsNo = Integer.parseInt(id.substring(0, index));
                bsName = id.substring(index + 1);
            }
            return new IdLabel(bsNo, bsName);

        } catch (NumberFormatException e) {
            // not a number, falls through to null
        }

        return null;
    }
}
