package com.ixvelia.wype.ui.kiosk.frontpage;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.TitleItem;

/**
 * Turns a title of the titles list into the provisional its cover card shows: the title's newest
 * issue, named by the edition (the title's name) instead of the issue's own title.
 */
public final class IxveliaProvisionalTitleConverter {

    private IxveliaProvisionalTitleConverter() {
    }

    public static ProvisionalKt.ProvisionalItem replaceTitleWithEdition(String edition, TitleItem title) {
        // Only the title changes. Every other field stays as getProvisional returned it, so the
        // card still opens that issue.
        ProvisionalKt.ProvisionalItem provisional = title.getProvisional();
        provisional.setTitle(edition);
        return provisional;
    }
}
