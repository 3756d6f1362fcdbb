package com.velrotor.reader.base.utils;

import com.velrotor.reader.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * A text template with named placeholders (CUSTOMER, ID, TOKEN ...), replaced in the order given
 * when the text is built.
 */
public class Replace {
    private final String template;
    private final List<String[]> replacements = new ArrayList<>();

    private Replace(String template) {
        this.template = template;
    }

    public static Replace of(String template) {
        return new Replace(template);
    }

    /** Same as {@link #of(String)}; Kotlin calls it as Replace.`in`(...). */
    public static Replace in(String template) {
        return new Replace(template);
    }

    public static Replace fromResource(int id) {
        return new Replace(Application.getVR().getString(id));
    }

    public Replace replace(String placeholder, String value) {
        replacements.add(new String[] {placeholder, value == null ? "" : value});
        return this;
    }

    public String build() {
        String text = template == null ? "" : template;
        for (String[] r : replacements) {
            text = text.replace(r[0], r[1]);
        }
        return text;
    }

    @Override
    public String toString() {
        return build();
    }
}
