/*
 * One text element of a print request, written by Gson with type "text". Instances are made only
 * through Builder, which can set the text and the double width and height flags.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

class TextLine extends RequestBase {
    @SerializedName("text")
    private final String text;

    @SerializedName("alignment")
    private final String alignment;

    @SerializedName("wrap")
    private final String wrap;

    @SerializedName("font")
    private final Integer font;

    /**
     * Primitive flags are always written, as false when they were not set.
     */
    @SerializedName("doubleWidth")
    private final boolean doubleWidth;

    @SerializedName("doubleHeight")
    private final boolean doubleHeight;

    private TextLine(Builder builder) {
        super("text");
        this.text = builder.text;
        this.alignment = builder.alignment;
        this.wrap = builder.wrap;
        this.font = builder.font;
        this.doubleWidth = builder.doubleWidth;
        this.doubleHeight = builder.doubleHeight;
    }

    static class Builder {
        private String text;
        /**
         * alignment, wrap and font have no setters, so they stay null. With Gson's default of
         * skipping nulls, they are left out of the JSON.
         */
        private String alignment;
        private String wrap;
        private Integer font;
        private boolean doubleWidth;
        private boolean doubleHeight;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setDoubleWidth(boolean doubleWidth) {
            this.doubleWidth = doubleWidth;
            return this;
        }

        public Builder setDoubleHeight(boolean doubleHeight) {
            this.doubleHeight = doubleHeight;
            return this;
        }

        /**
         * Each call makes a new TextLine from the builder's current values, so one builder can
         * produce several lines.
         */
        public TextLine build() {
            return new TextLine(this);
        }
    }
}
