package com.velrotor.reader.base.model;

import java.util.ArrayList;
import java.util.List;

/** The content server's answer for titles: each title with its newest provisional. */
public class TitlesKt {
    private List<TitleItem> titles = new ArrayList<>();

    public List<TitleItem> getTitles() {
        // Never returns null. The fallback list is a fresh one, so anything added to it is not
        // kept.
        return titles != null ? titles : new ArrayList<TitleItem>();
    }
}
