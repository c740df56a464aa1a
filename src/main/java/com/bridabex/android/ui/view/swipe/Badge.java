/*
 * Holds the styling of a badge: text, background and text colours, text size, an optional icon
 * with its padding and size, and a corner radius. Instances are made through BadgeBuilder, whose
 * chained setters collect values that build passes to the private constructor.
 */
package com.bridabex.android.ui.view.swipe;

import android.graphics.Bitmap;

public class Badge {

    /**
     * Package-visible final fields, read directly by code in the same package.
     */
    final String text;
    final int backgroundColor;
    final float textSize;
    final int textColor;
    final float iconPadding;
    final float iconSize;
    final float cornerRadius;
    final Bitmap icon;

    private Badge(String text, int backgroundColor, float textSize, int textColor, Bitmap icon,
            float iconPadding, float iconSize, float cornerRadius) {
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
        this.textColor = textColor;
        this.icon = icon;
        this.iconPadding = iconPadding;
        this.iconSize = iconSize;
        this.cornerRadius = cornerRadius;
    }

    /**
     * Any field whose setter is never called keeps its Java default: null text and icon, 0 for
     * colours and sizes.
     */
    public static class BadgeBuilder {
        private String text;
        private int backgroundColor;
        private float textSize;
        private int textColor;
        private Bitmap icon;
        private float iconPadding;
        private float iconSize;
        private float cornerRadius;

        public BadgeBuilder setText(String text) {
            // Upper-cases at set time using the default locale; a null argument throws
            // NullPointerException.
            this.text = text.toUpperCase();
            return this;
        }

        public BadgeBuilder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public BadgeBuilder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public BadgeBuilder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public BadgeBuilder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public BadgeBuilder setIconPadding(float padding) {
            this.iconPadding = padding;
            return this;
        }

        public BadgeBuilder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public BadgeBuilder setIconSize(float iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        /**
         * Can be called repeatedly; each call copies the current values, so later setter calls do
         * not change badges already built, though the Bitmap reference is shared.
         */
        public Badge build() {
            return new Badge(text, backgroundColor, textSize, textColor, icon, iconPadding,
                    iconSize, cornerRadius);
        }
    }
}
