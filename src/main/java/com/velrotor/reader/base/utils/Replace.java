package com.velrotor.reader.base.utils;

import com.velrotor.reader.Application;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text template with named placeholders (CUSTOMER, CATALOG, ID, TOKEN ...). All placeholders are
 * filled in one pass when the text is built: a longer placeholder wins over one it contains
 * (USERID is not read as USER + ID), and a filled-in value is never searched again.
 */
public class Replace {

    private final String template;
    private final Map<String, String> replacements = new LinkedHashMap<>();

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

    /** Sets the value of a placeholder; null fills in an empty text. */
    public Replace replace(String placeholder, String value) {
        // Null or empty placeholders are ignored, since an empty one would match at every
        // position. Setting the same placeholder again replaces its value.
        if (placeholder != null && !placeholder.isEmpty()) {
            replacements.put(placeholder, value == null ? "" : value);
        }
        return this;
    }

    public String build() {
        String text = template == null ? "" : template;
        // With no placeholders the template is returned as it is, and no pattern is compiled.
        if (replacements.isEmpty()) {
            return text;
        }
        List<String> keys = new ArrayList<>(replacements.keySet());
        // Regex alternation takes the first alternative that matches, not the longest: with
        // "USER|USERID", the text "USERID" would match USER. Sorting longest first prevents that.
        // The sort is stable, so equal lengths keep insertion order.
        keys.sort((a, b) -> b.length() - a.length());
        StringBuilder alternatives = new StringBuilder();
        for (String key : keys) {
            // Quoting makes placeholders that contain regex characters match literally.
            alternatives.append(alternatives.length() == 0 ? "" : "|").append(Pattern.quote(key));
        }
        Matcher matcher = Pattern.compile(alternatives.toString()).matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps a $ or \ in a value from being read as a group reference.
            // Values are appended behind the matcher, so they are never searched again.
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacements.get(matcher.group())));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
