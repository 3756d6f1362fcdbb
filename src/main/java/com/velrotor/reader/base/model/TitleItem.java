package com.velrotor.reader.base.model;

import java.io.Serializable;

/** One title ("customer/folderId") with its edition name and its newest provisional, if any. */
public class TitleItem implements Serializable {
    private Edition edition;
    private ProvisionalKt.ProvisionalItem provisional;

    public TitleItem() {
    }

    public TitleItem(Edition edition, ProvisionalKt.ProvisionalItem provisional) {
        this.edition = edition;
        this.provisional = provisional;
    }

    public Edition getEdition() {
        return edition;
    }

    public ProvisionalKt.ProvisionalItem getProvisional() {
        return provisional;
    }

    /** The title itself: its key parts and its name. */
    public static class Edition implements Serializable {
        private String customer;
        private long folderId;
        private String name;

        public Edition() {
        }

        public Edition(String customer, long folderId, String name) {
            this.customer = customer;
            this.folderId = folderId;
            this.name = name;
        }

        public String getCustomer() {
            return customer;
        }

        public long getFolderId() {
            return folderId;
        }

        public String getName() {
            return name;
        }
    }
}
