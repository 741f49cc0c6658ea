// Stand-in for com.jrummyapps.android.util.HtmlBuilder (com.jrummyapps:html-builder), which no registry here serves:
// builds an HTML string for Html.fromHtml.
package com.jrummyapps.android.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlBuilder {
    private final StringBuilder html = new StringBuilder();

    /** Starts a font tag; its close() writes it and returns to this builder. */
    public Font font() {
        return new Font(this);
    }

    public HtmlBuilder append(String text) {
        html.append(text);
        return this;
    }

    public HtmlBuilder br() {
        html.append("<br>");
        return this;
    }

    public Spanned build() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html.toString(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html.toString());
    }

    @Override
    public String toString() {
        return html.toString();
    }

    public static class Font {
        private final HtmlBuilder builder;
        private final StringBuilder text = new StringBuilder();
        private String color;

        Font(HtmlBuilder builder) {
            this.builder = builder;
        }

        public Font color(int color) {
            this.color = String.format("#%06X", 0xFFFFFF & color);
            return this;
        }

        public Font text(String text) {
            this.text.append(text);
            return this;
        }

        public HtmlBuilder close() {
            builder.html.append("<font");
            if (color != null) builder.html.append(" color=\"").append(color).append('"');
            builder.html.append('>').append(text).append("</font>");
            return builder;
        }
    }
}
