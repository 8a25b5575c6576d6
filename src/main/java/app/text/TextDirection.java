/*
 * Two text directions, left-to-right and right-to-left, with a cached entries list.
 */
package app.text;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextDirection {
    Ltr,
    Rtl;

    private static final EnumEntries<TextDirection> entries = EnumEntriesKt.enumEntries(values());
}
