/*
 * Holds a fixed set of long values that are computed once, when the class initializes, and handed
 * out through static getters that do no further work. Each value comes from one of four sources: a
 * 32-bit hex literal passed to ColorKt.Color, ComposeColors.copy applied to such a value, a copy of an
 * earlier field, or ComposeColors.unspecified(). The class is abstract and has only static members, so it is never
 * instantiated directly and is used by name alone. Static fields initialize from top to bottom, so
 * every field that reads another must stay below the field it reads.
 */
package app.terminal.theme;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ThemeColors {

    /**
     * Literals with the top bit clear are written as int and go to ColorKt.Color(int). Literals with the top
     * bit set carry an L suffix and go to ColorKt.Color(long): as an int, a literal such as 0xFF141729 would be
     * negative, and the suffix keeps it a positive long. The whole file follows this split,
     * including the 0x80 literals, which use d.
     */
    private static final long colorTransparent = ColorKt.Color(0x00000000);
    /**
     * The literal of colorSurface recurs in colorMenuDivider, and its low 24 bits, 141729, recur
     * under smaller top bytes in colorSelectLightAlt through colorHint.
     */
    private static final long colorSurface = ColorKt.Color(0xFF141729L);
    private static final long colorPrimaryDark = ColorKt.Color(0xFF1D2033L);
    private static final long colorPrimary = ColorKt.Color(0xFF282B3DL);
    private static final long colorAccent = ColorKt.Color(0xFF32364AL);

    private static final long colorHighlight = ColorKt.Color(0xFF3E4257L);
    private static final long colorOnPrimary = ColorKt.Color(0xFF5A5E73L);
    private static final long colorDivider = ColorKt.Color(0xFF8D91A5L);
    /**
     * These five reuse the low 24 bits of colorDivider, 8D91A5, and differ only in the top byte,
     * which rises 0x0D, 0x1A, 0x26, 0x33, 0x40 from Light to Deepest. The same top-byte series
     * appears again below over 798C94, FFFFFF and 141729.
     */
    private static final long colorOverlayLight = ColorKt.Color(0x0D8D91A5);
    private static final long colorOverlayMedium = ColorKt.Color(0x1A8D91A5);
    private static final long colorOverlayStrong = ColorKt.Color(0x268D91A5);
    private static final long colorOverlayDeep = ColorKt.Color(0x338D91A5);
    private static final long colorOverlayDeepest = ColorKt.Color(0x408D91A5);

    private static final long colorTextPrimary = ColorKt.Color(0xFF798C94L);
    private static final long colorTextSecondary = ColorKt.Color(0xFF8FA1A8L);
    private static final long colorTextHint = ColorKt.Color(0xFFA4B3BAL);
    private static final long colorIconTint = ColorKt.Color(0xFFD5DDE0L);
    private static final long colorRipple = ColorKt.Color(0xFFE6EBEDL);

    private static final long colorStatusBar = ColorKt.Color(0xFFEDF1F2L);
    private static final long colorNavBar = ColorKt.Color(0xFFF7F9FAL);

    /**
     * Same top-byte series as the overlay group, here over the low bits of colorTextPrimary,
     * 798C94.
     */
    private static final long colorSelectLight = ColorKt.Color(0x0D798C94);
    private static final long colorSelectMedium = ColorKt.Color(0x1A798C94);
    private static final long colorSelectStrong = ColorKt.Color(0x26798C94);
    private static final long colorSelectDeep = ColorKt.Color(0x33798C94);
    private static final long colorSelectDeepest = ColorKt.Color(0x40798C94);

    private static final long colorBorder = ColorKt.Color(0xFF182542L);
    private static final long colorShadow = ColorKt.Color(0xFF004878L);

    private static final long colorMenuBackground = ColorKt.Color(0xFF2091F6L);
    private static final long colorMenuText = ColorKt.Color(0xFF58ADF8L);
    /**
     * The cursor group pairs two bases, 2091F6 from colorMenuBackground and 21B568 from
     * colorCursorTint, each at top bytes 0x1A, 0x40 and 0x80.
     */
    private static final long colorCursorLight = ColorKt.Color(0x1A2091F6);
    private static final long colorCursorDark = ColorKt.Color(0x402091F6);
    private static final long colorCursorAccent = ColorKt.Color(0x802091F6L);
    private static final long colorCursorTint = ColorKt.Color(0xFF21B568L);
    private static final long colorCursorSelected = ColorKt.Color(0x1A21B568);
    private static final long colorCursorSelectedDark = ColorKt.Color(0x4021B568);
    private static final long colorCursorOutline = ColorKt.Color(0x8021B568L);

    private static final long colorWhite = ColorKt.Color(0xFFFFFFFFL);
    private static final long colorTitle = ColorKt.Color(0x0DFFFFFF);
    private static final long colorSubtitle = ColorKt.Color(0x1AFFFFFF);
    private static final long colorScrollThumb = ColorKt.Color(0x26FFFFFF);
    private static final long colorScrollTrack = ColorKt.Color(0x33FFFFFF);
    private static final long colorFocusRing = ColorKt.Color(0x40FFFFFF);
    private static final long colorMenuDivider = ColorKt.Color(0xFF141729L);// same as colorSurface
    /**
     * These six share the low bits of colorSurface, 141729, with top bytes 0x0D through 0x40, then
     * 0x80 for colorHint.
     */
    private static final long colorSelectLightAlt = ColorKt.Color(0x0D141729);
    private static final long colorErrorMedium = ColorKt.Color(0x1A141729);
    private static final long colorErrorStrong = ColorKt.Color(0x26141729);
    private static final long colorWarning = ColorKt.Color(0x33141729);
    private static final long colorInfo = ColorKt.Color(0x40141729);
    private static final long colorHint = ColorKt.Color(0x80141729L);
    private static final long colorSuccess = ColorKt.Color(0xFFF25E61L);
    private static final long colorSearchHighlight = ColorKt.Color(0x26F25E61);
    private static final long colorSearchActive = ColorKt.Color(0x33F25E61);
    private static final long colorDanger = ColorKt.Color(0xFFCA7E20L);
    private static final long colorDangerDeep = ColorKt.Color(0xFFF8AA4BL);
    private static final long colorTabAccent = ColorKt.Color(0x33F8AA4B);
    private static final long colorScrollThumbAlt = ColorKt.Color(0xFFF2C94CL);
    private static final long colorSurfaceHighlight = ColorKt.Color(0xFFFFCB00L);
    private static final long colorOnSurface = ColorKt.Color(0xFFAF5FFFL);
    /**
     * These copy earlier fields by qualified name. A qualified read of a field declared further
     * down compiles, but it sees the default 0L because its source is not yet initialized, so each
     * copy must stay below its source.
     */
    private static final long colorMenuBackgroundRef = ThemeColors.colorMenuBackground;
    private static final long colorCursorTintRef = ThemeColors.colorCursorTint;
    private static final long colorCursorAccentRef = ThemeColors.colorCursorAccent;
    private static final long colorCursorOutlineRef = ThemeColors.colorCursorOutline;
    /**
     * Every ComposeColors.copy call passes the same trailing arguments 0, 0, 0, 14, null. The calls vary only
     * in the first value and the float, which is 0.15 here and for the white and primary-dark
     * variants.
     */
    private static final long colorPrimaryDim = ComposeColors.copy(ThemeColors.colorAccent, 0.15f);
    private static final long colorWhiteDim = ComposeColors.copy(ThemeColors.colorWhite, 0.15f);
    private static final long colorNavBarRef = ThemeColors.colorNavBar;
    /**
     * colorNavBarDim and colorPrimaryTint pass 0 as the float, and each reaches its source through
     * a one-step alias.
     */
    private static final long colorNavBarDim = ComposeColors.copy(ThemeColors.colorNavBarRef, 0);
    private static final long colorShadowDim = ComposeColors.copy(ThemeColors.colorPrimaryDark, 0.15f);
    /**
     * Same arguments as colorWhiteDim, computed by a separate call.
     */
    private static final long colorAccentDim = ComposeColors.copy(ThemeColors.colorWhite, 0.15f);
    private static final long colorPrimaryRef = ThemeColors.colorPrimary;
    private static final long colorPrimaryTint = ComposeColors.copy(ThemeColors.colorPrimaryRef, 0);
    /**
     * From here the first argument to ComposeColors.copy is an inline literal rather than a field, with floats
     * of 0.5 and 0.4, and 0 for colorBorderDim.
     */
    private static final long colorSelectHalf = ComposeColors.copy(ColorKt.Color(0xFF05091CL), 0.5f);
    private static final long colorSelectHalfAlt = ComposeColors.copy(ColorKt.Color(0xFF12253EL), 0.5f);
    private static final long colorSelectOverlay = ComposeColors.copy(ColorKt.Color(0xFF4D6EA9L), 0.4f);
    private static final long colorSelectOverlayAlt = ComposeColors.copy(ColorKt.Color(0xFF0C1A38L), 0.4f);
    private static final long colorScrollHalf = ComposeColors.copy(ColorKt.Color(0xFF2D3435L), 0.5f);
    private static final long colorBorderDim = ComposeColors.copy(ColorKt.Color(0xFF060A1DL), 0);
    /**
     * This starts an alias chain. colorCursorLightRef copies this field, colorCursorSelectedRef
     * copies that one, and colorCursorOutlineAlt copies colorCursorSelectedRef, so all of them
     * resolve to colorMenuBackground through colorMenuBackgroundRef. Moving any link above its
     * source would leave that link, and every later one, at 0L.
     */
    private static final long colorMenuBackgroundAlt = ThemeColors.colorMenuBackgroundRef;
    private static final long colorOnSurfaceRef = ThemeColors.colorOnSurface;
    /**
     * Same literal as colorShadow, written again rather than copied from that field, so editing
     * one leaves the other unchanged.
     */
    private static final long colorPrimaryAlt = ColorKt.Color(0xFF004878L);
    private static final long colorTextAltPale = ColorKt.Color(0xFF6666D2L);
    private static final long colorTabAlt = ColorKt.Color(0xFF55AFA2L);
    private static final long colorCursorLightRef = ThemeColors.colorMenuBackgroundAlt;
    /**
     * Repeats the literal of colorCursorDark instead of copying that field;
     * colorCursorSelectedDarkRef does the same.
     */
    private static final long colorCursorDarkRef = ColorKt.Color(0x402091F6);
    private static final long colorHintAlt = ColorKt.Color(0xFFC1DFF9L);
    private static final long colorCursorTintAlt = ColorKt.Color(0x26141729);
    private static final long colorCursorSelectedRef = ThemeColors.colorCursorLightRef;
    private static final long colorCursorSelectedDarkRef = ColorKt.Color(0x402091F6);
    private static final long colorCursorOutlineAlt = ThemeColors.colorCursorSelectedRef;
    /**
     * Same literal as colorFocusRing. In the same way, colorTransparentRef repeats
     * colorTransparent, and colorSearchInactive repeats colorOnSurface, while colorOnSurfaceRef
     * copies that field.
     */
    private static final long colorWhiteRef = ColorKt.Color(0x40FFFFFF);
    private static final long colorTerminalBackground = ColorKt.Color(0xFF247DFFL);
    private static final long colorSearchInactive = ColorKt.Color(0xFFAF5FFFL);
    private static final long colorSearchAlt = ColorKt.Color(0xFFA042FFL);
    private static final long colorTransparentRef = ColorKt.Color(0x00000000);
    private static final long colorScrollTrackRef = ColorKt.Color(0xFF050A1BL);
    private static final long colorTextMuted = ColorKt.Color(0xFF0C182CL);
    private static final long colorFocusRingRef = ColorKt.Color(0xFF13828BL);
    /**
     * Its top byte is 0x3F, one below the 0x40 that colorCursorDark uses for the same low bits, so
     * it takes the int form and ColorKt.Color(int).
     */
    private static final long colorMenuDividerRef = ColorKt.Color(0x3F2091F6);
    /**
     * The only value here not derived from a literal or another field; ComposeColors.unspecified() runs once,
     * during class initialization.
     */
    private static final long colorDefaultBackground = ComposeColors.unspecified();
    private static final long colorWarningRef = ColorKt.Color(0xFF8B989EL);
    private static final long colorErrorRef = ColorKt.Color(0xFFF5F5F5L);
    private static final long colorSuccessRef = ColorKt.Color(0xFF16B8F0L);
    private static final long colorErrorRefAlt = ColorKt.Color(0xFF00A1F1L);
    private static final long colorWarningAlt = ColorKt.Color(0xFF00245EL);
    private static final long colorInfoAlt = ColorKt.Color(0xFF0D597FL);
    private static final long colorTabIndicator = ColorKt.Color(0xFFFF9900L);
    private static final long colorTabActive = ColorKt.Color(0xFF34D399L);
    private static final long colorTabInactive = ColorKt.Color(0xFF171719L);

    /**
     * Each getter returns the value fixed at class initialization, so repeated calls always give
     * the same result.
     */
    public static final long getColorPrimary() {
        return colorPrimary;
    }

    public static final long getColorMenuDividerRef() {
        return colorMenuDividerRef;
    }

    public static final long getColorFocusRing() {
        return colorFocusRing;
    }

    public static final long getColorTabActive() {
        return colorTabActive;
    }

    public static final long getColorDangerDeep() {
        return colorDangerDeep;
    }

    public static final long getColorScrollThumbAlt() {
        return colorScrollThumbAlt;
    }

    public static final long getColorAccentDim() {
        return colorAccentDim;
    }

    public static final long getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public static final long getColorSelectLight() {
        return colorSelectLight;
    }

    public static final long getColorTabInactive() {
        return colorTabInactive;
    }

    public static final long getColorWarningAlt() {
        return colorWarningAlt;
    }

    public static final long getColorCursorLight() {
        return colorCursorLight;
    }

    public static final long getColorFocusRingRef() {
        return colorFocusRingRef;
    }

    public static final long getColorWhite() {
        return colorWhite;
    }

    public static final long getColorTerminalBackground() {
        return colorTerminalBackground;
    }

    public static final long getColorWarning() {
        return colorWarning;
    }

    public static final long getColorHintAlt() {
        return colorHintAlt;
    }

    public static final long getColorCursorTintAlt() {
        return colorCursorTintAlt;
    }

    public static final long getColorSuccess() {
        return colorSuccess;
    }

    public static final long getColorPrimaryAlt() {
        return colorPrimaryAlt;
    }

    public static final long getColorWarningRef() {
        return colorWarningRef;
    }

    public static final long getColorSearchInactive() {
        return colorSearchInactive;
    }

    public static final long getColorTransparentRef() {
        return colorTransparentRef;
    }

    public static final long getColorErrorStrong() {
        return colorErrorStrong;
    }

    public static final long getColorCursorDark() {
        return colorCursorDark;
    }

    public static final long getColorErrorRef() {
        return colorErrorRef;
    }

    public static final long getColorDanger() {
        return colorDanger;
    }

    public static final long getColorPrimaryDim() {
        return colorPrimaryDim;
    }

    public static final long getColorSuccessRef() {
        return colorSuccessRef;
    }

    public static final long getColorSelectDeepest() {
        return colorSelectDeepest;
    }

    public static final long getColorShadowDim() {
        return colorShadowDim;
    }

    /**
     * Reaches colorMenuBackground through three aliases, so it returns the same value as
     * getColorMenuBackground and getColorMenuBackgroundRef.
     */
    public static final long getColorCursorLightRef() {
        return colorCursorLightRef;
    }

    public static final long getColorErrorRefAlt() {
        return colorErrorRefAlt;
    }

    public static final long getColorSelectStrong() {
        return colorSelectStrong;
    }

    public static final long getColorCursorSelectedRef() {
        return colorCursorSelectedRef;
    }

    public static final long getColorTextPrimary() {
        return colorTextPrimary;
    }

    /**
     * Returns whatever ComposeColors.unspecified() produced when the class initialized; later calls do not run it
     * again.
     */
    public static final long getColorDefaultBackground() {
        return colorDefaultBackground;
    }

    public static final long getColorCursorAccent() {
        return colorCursorAccent;
    }

    public static final long getColorSearchHighlight() {
        return colorSearchHighlight;
    }

    public static final long getColorNavBar() {
        return colorNavBar;
    }

    public static final long getColorInfoAlt() {
        return colorInfoAlt;
    }

    public static final long getColorSelectMedium() {
        return colorSelectMedium;
    }

    /**
     * Returns a value built by its own ColorKt.Color(int) call on the same literal as getColorCursorDark.
     */
    public static final long getColorCursorDarkRef() {
        return colorCursorDarkRef;
    }

    public static final long getColorTabAlt() {
        return colorTabAlt;
    }

    public static final long getColorTabIndicator() {
        return colorTabIndicator;
    }

    public static final long getColorHighlight() {
        return colorHighlight;
    }

    /**
     * End of the alias chain; it equals getColorCursorLightRef and getColorCursorSelectedRef.
     */
    public static final long getColorCursorOutlineAlt() {
        return colorCursorOutlineAlt;
    }

    public static final long getColorOnPrimary() {
        return colorOnPrimary;
    }

    public static final long getColorDivider() {
        return colorDivider;
    }

    public static final long getColorOverlayDeepest() {
        return colorOverlayDeepest;
    }

    public static final long getColorOverlayStrong() {
        return colorOverlayStrong;
    }

    public static final long getColorAccent() {
        return colorAccent;
    }

    public static final long getColorTextHint() {
        return colorTextHint;
    }

    public static final long getColorIconTint() {
        return colorIconTint;
    }

    public static final long getColorWhiteDim() {
        return colorWhiteDim;
    }

    public static final long getColorMenuBackgroundRef() {
        return colorMenuBackgroundRef;
    }

    public static final long getColorCursorTint() {
        return colorCursorTint;
    }

    public static final long getColorSubtitle() {
        return colorSubtitle;
    }

    public static final long getColorCursorSelected() {
        return colorCursorSelected;
    }

    public static final long getColorRipple() {
        return colorRipple;
    }

    public static final long getColorWhiteRef() {
        return colorWhiteRef;
    }

    public static final long getColorStatusBar() {
        return colorStatusBar;
    }

    public static final long getColorTabAccent() {
        return colorTabAccent;
    }

    public static final long getColorOverlayMedium() {
        return colorOverlayMedium;
    }

    public static final long getColorOverlayLight() {
        return colorOverlayLight;
    }

    public static final long getColorTextMuted() {
        return colorTextMuted;
    }

    public static final long getColorTitle() {
        return colorTitle;
    }

    /**
     * Same value as getColorCursorTint, copied once at initialization.
     */
    public static final long getColorCursorTintRef() {
        return colorCursorTintRef;
    }

    public static final long getColorBorder() {
        return colorBorder;
    }

    public static final long getColorSearchAlt() {
        return colorSearchAlt;
    }

    public static final long getColorMenuBackground() {
        return colorMenuBackground;
    }

    public static final long getColorCursorSelectedDarkRef() {
        return colorCursorSelectedDarkRef;
    }

    public static final long getColorScrollTrackRef() {
        return colorScrollTrackRef;
    }

    public static final long getColorSurface() {
        return colorSurface;
    }

    public static final long getColorCursorOutline() {
        return colorCursorOutline;
    }
}
