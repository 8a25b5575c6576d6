/*
 * Holds one drawable resource id and loads it with the caller's theme, and mutate() gives each
 * returned drawable its own state.
 */
package app.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableProvider {
    private final int resId;

    public DrawableProvider(int resId) {
        this.resId = resId;
    }

    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(this.resId, context.getTheme()).mutate();
    }

    public int getResId() {
        return resId;
    }
}
