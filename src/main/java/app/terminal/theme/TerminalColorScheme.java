/*
 * Colours of a terminal: default foreground (and its bold variant), background, cursor and the
 * 256-entry palette (ARGB). Starts as the xterm palette on black; clone() gives an independent copy.
 */
package app.terminal.theme;

/**
 * Setters only store values and nothing is told of a change, so callers that draw with the scheme
 * must read it again after setting a colour.
 */
public class TerminalColorScheme implements Cloneable {
    private static final int[] BASE16 = {
            0xFF000000, 0xFFCD0000, 0xFF00CD00, 0xFFCDCD00, 0xFF0000EE, 0xFFCD00CD, 0xFF00CDCD, 0xFFE5E5E5,
            0xFF7F7F7F, 0xFFFF0000, 0xFF00FF00, 0xFFFFFF00, 0xFF5C5CFF, 0xFFFF00FF, 0xFF00FFFF, 0xFFFFFFFF};

    /**
     * Holds exactly 256 entries, so any index masked with 0xFF lands inside it; clone() gives each
     * copy its own array.
     */
    private int[] palette = new int[256];
    private int foreground = 0xFFE5E5E5;
    private int boldForeground = 0xFFFFFFFF;
    private int background = 0xFF000000;
    private int cursorColor = 0xFFE5E5E5;

    public TerminalColorScheme() {
        System.arraycopy(BASE16, 0, palette, 0, 16);
        int[] steps = {0, 95, 135, 175, 215, 255};
        for (int i = 0; i < 216; i++) {
            // Index 16 + i writes i in base 6 as red i / 36, green (i / 6) % 6 and blue i % 6; for
            // i = 100 that is steps 2, 4 and 4, so palette[116] is 0xFF87D7D7.
            palette[16 + i] = 0xFF000000 | steps[i / 36] << 16 | steps[(i / 6) % 6] << 8 | steps[i % 6];
        }
        for (int i = 0; i < 24; i++) {
            // The 24 greys run from 8 (i = 0) to 238 (i = 23) in steps of 10 and fill indices 232
            // to 255.
            int v = 8 + i * 10;
            palette[232 + i] = 0xFF000000 | v << 16 | v << 8 | v;
        }
    }

    public int getColor(int index) {
        // Masking keeps the low 8 bits, so index 256 reads entry 0 and -1 reads entry 255 instead
        // of throwing.
        return palette[index & 0xFF];
    }

    public void setColor(int index, int color) {
        palette[index & 0xFF] = color;
    }

    public int getForeground(boolean bold) {
        return bold ? boldForeground : foreground;
    }

    /**
     * Both fields take the same colour, so after this call getForeground returns it whatever bold
     * is.
     */
    public void setForeground(int color) {
        foreground = color;
        boldForeground = color;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int color) {
        background = color;
    }

    public int getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(int color) {
        cursorColor = color;
    }

    // The name the scheme is chosen by.
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public TerminalColorScheme clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; without its own palette array, setColor on the copy
        // would also change this scheme.
        TerminalColorScheme copy = (TerminalColorScheme) super.clone();
        copy.palette = palette.clone();
        return copy;
    }
}
