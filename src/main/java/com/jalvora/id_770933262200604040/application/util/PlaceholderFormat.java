package com.jalvora.id_770933262200604040.application.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills "{name}" placeholders of a template, e.g.
 * from("{react_url}/{app_id}").with("react_url", "http://h").with("app_id", "7").replacePlaceholder()
 * gives "http://h/7". Placeholders without a value are left as they are.
 */
public class PlaceholderFormat {

    private final String template;
    private final Map<String, String> values = new LinkedHashMap<>();

    private PlaceholderFormat(String template) {
        this.template = template;
    }

    public static PlaceholderFormat from(String template) {
        return new PlaceholderFormat(template);
    }

    public PlaceholderFormat with(String key, String value) {
        values.put(key, value);
        return this;
    }

    /**
     * Replaces every "{key}" with its value, in the order the values were given.
     */
    public String replacePlaceholder() {
        String result = template;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return result;
    }
}
