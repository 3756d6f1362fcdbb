package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.model.ProvisionalKt;

/**
 * A kiosk page showing one issue with its teaser and RSS cards.
 */
public interface IKioskContentFragment extends KioskFragment {

    /**
     * The issue whose teaser and RSS cards this page shows.
     */
    ProvisionalKt.ProvisionalItem getProvisional();

    void updateArticleTeasers();

    void updateRssTeasers();
}
