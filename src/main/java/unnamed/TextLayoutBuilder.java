/*
 * Collects text, paint, width and display options, then builds a StaticLayout through
 * StaticLayout.Builder. By default it uses the whole text, normal alignment, unlimited lines,
 * padding included and no ellipsizing. build first adjusts its inputs: null text becomes empty and
 * a negative width becomes 0. Single-line text is shortened to fit the width, and RTL forces
 * opposite alignment.
 */
package unnamed;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

public final class TextLayoutBuilder {
    public CharSequence text;
    public final TextPaint paint;
    public final int width;
    public int start;
    public int end;
    public Layout.Alignment alignment;
    public int maxLines;
    public boolean isRtl;
    public boolean includePad = true;
    public TextUtils.TruncateAt ellipsize = null;

    /**
     * Does the same as calling the constructor.
     */
    public static TextLayoutBuilder obtain(CharSequence text, TextPaint paint, int width) {
        return new TextLayoutBuilder(text, paint, width);
    }

    public TextLayoutBuilder(CharSequence text, TextPaint paint, int width) {
        this.text = text;
        this.paint = paint;
        this.width = width;
        this.start = 0;
        // end is taken from the text passed in, so that text must not be null here, even though
        // build accepts a null text.
        this.end = text.length();
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
    }

    public TextLayoutBuilder setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextLayoutBuilder setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        return this;
    }

    public TextLayoutBuilder setIncludePad(boolean includePad) {
        this.includePad = includePad;
        return this;
    }

    public TextLayoutBuilder setRtl(boolean isRtl) {
        this.isRtl = isRtl;
        return this;
    }

    public TextLayoutBuilder setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public StaticLayout build() {
        if (this.text == null) {
            this.text = "";
        }
        int modifiedWidth = Math.max(0, this.width);
        CharSequence textToLayout = this.text;
        if (this.maxLines == 1) {
            // For a single line, the text is cut down to fit modifiedWidth before layout.
            textToLayout = TextUtils.ellipsize(textToLayout, this.paint, modifiedWidth, this.ellipsize);
        }
        // Clamps end because ellipsizing can make the text shorter than the stored end.
        this.end = Math.min(textToLayout.length(), this.end);
        if (this.isRtl) {
            // Overwrites the stored alignment, so an earlier setAlignment value is lost once build
            // runs with RTL set.
            this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        StaticLayout.Builder layout = StaticLayout.Builder.obtain(textToLayout, this.start, this.end, this.paint, modifiedWidth);
        layout.setAlignment(this.alignment);
        layout.setIncludePad(this.includePad);
        layout.setTextDirection(this.isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
        // Only a non-null mode is passed on; otherwise the Builder's own default applies.
        if (this.ellipsize != null) {
            layout.setEllipsize(this.ellipsize);
        }
        layout.setMaxLines(this.maxLines);
        return layout.build();
    }


    public static abstract class BuildException
    extends Exception {
    }
}
