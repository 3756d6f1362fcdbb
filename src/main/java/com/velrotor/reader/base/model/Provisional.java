package com.velrotor.reader.base.model;

import java.io.Serializable;

/** An issue offered in the kiosk, as handed between screens; ProvisionalKt.ProvisionalItem is the one kind. */
public interface Provisional extends Serializable {
    String getCustomer();

    /**
     * Together with getCustomer(), this identifies the issue.
     */
    int getCatalog();
}
