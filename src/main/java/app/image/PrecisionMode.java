/*
 * Three precision choices, exact, inexact and automatic, with a cached entries list.
 */
package app.image;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PrecisionMode {
    EXACT,
    INEXACT,
    AUTOMATIC;

    private static final EnumEntries<PrecisionMode> entries = EnumEntriesKt.enumEntries(values());
}
