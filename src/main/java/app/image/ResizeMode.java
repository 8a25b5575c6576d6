/*
 * Two resize modes, fill or fit, with a cached entries list.
 */
package app.image;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ResizeMode {
    FILL,
    FIT;

    private static final EnumEntries<ResizeMode> entries = EnumEntriesKt.enumEntries(values());
}
