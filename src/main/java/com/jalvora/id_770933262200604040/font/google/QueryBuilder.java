/*
 * Builds the font query once, in the constructor, from the values a Builder collected; the Builder
 * setters return the builder so calls chain before build.
 */
package com.jalvora.id_770933262200604040.font.google;

/**
 * Query for the Google font provider, e.g.
 * "name=Roboto&amp;width=100.0&amp;weight=700&amp;italic=0.0&amp;besteffort=false".
 */
public class QueryBuilder {

    private final String query;

    private QueryBuilder(Builder builder) {
        // Values are appended in a fixed order by Java string conversion: a float 100 becomes
        // "100.0", and the name goes in unchanged. Unset fields stay at 0, 0.0 and false, so new
        // Builder("Roboto").build() yields width=0.0, weight=0, italic=0.0 and besteffort=false.
        query = "name=" + builder.familyName
                + "&width=" + builder.mWidth
                + "&weight=" + builder.mWeight
                + "&italic=" + builder.mItalic
                + "&besteffort=" + builder.mBesteffort;
    }

    public String getQuery() {
        return query;
    }

    public static class Builder {

        private final String familyName;
        private float mWidth;
        private int mWeight;
        private float mItalic;
        private boolean mBesteffort;

        public Builder(String familyName) {
            this.familyName = familyName;
        }

        public Builder withMWidth(float width) {
            mWidth = width;
            return this;
        }

        public Builder withMWeight(int weight) {
            mWeight = weight;
            return this;
        }

        public Builder withMItalic(float italic) {
            mItalic = italic;
            return this;
        }

        public Builder withMBesteffort(boolean besteffort) {
            mBesteffort = besteffort;
            return this;
        }

        public QueryBuilder build() {
            return new QueryBuilder(this);
        }
    }
}
