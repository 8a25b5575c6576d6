/*
 * Extends the suspending item factory with synchronous access to a View.
 */
package app.image;

import android.view.View;

/**
 * Provider for a View.
 */
public interface ViewProvider extends ItemFactory {

    View getView();
}
