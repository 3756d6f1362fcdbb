package com.velrotor.reader.base.model;

import java.io.Serializable;

/** One title ("customer/folderId"): its edition (the title's name) and its newest provisional, if any. */
public class TitleItem implements Serializable {
    private String edition;
    /**
     * Null when the parsed answer gives this title no provisional. Callers must check before use.
     */
    private ProvisionalKt.ProvisionalItem provisional;

    public String getEdition() {
        return edition;
    }

    public ProvisionalKt.ProvisionalItem getProvisional() {
        return provisional;
    }
}
