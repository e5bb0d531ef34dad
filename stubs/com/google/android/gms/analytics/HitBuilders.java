// Stand-in for Google Analytics v4 of Play services (not served): builds a timing hit's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class TimingBuilder {
        private final Map<String, String> params = new HashMap<>();

        public TimingBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            params.put("value", String.valueOf(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            params.put("variable", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        /**
         * Keys are plain field names and no hit type is set, unlike Analytics' "&utc"-style
         * parameters.
         */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
