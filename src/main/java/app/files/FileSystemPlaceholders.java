/*
 * Builds one fixed list of six blank FileSystemEntryWithMeta placeholders when the class loads,
 * and getPlaceholderEntries returns that same object on every call.
 */
package app.files;

import filesystem.FileSystemEntry;

import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemEntryWithMeta;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Only the first entry passes true as the fourth FileSystemEntry argument; the other five are
 * identical and pass false.
 */
public abstract class FileSystemPlaceholders {
    // Blank entries shown as placeholders.
    private static final List placeholderEntries = CollectionsKt.listOf(new FileSystemEntryWithMeta[]{new FileSystemEntryWithMeta(new FileSystemEntry("", "", 0L, true, 0), false, false, null), new FileSystemEntryWithMeta(new FileSystemEntry("", "", 0L, false, 0), false, false, null), new FileSystemEntryWithMeta(new FileSystemEntry("", "", 0L, false, 0), false, false, null), new FileSystemEntryWithMeta(new FileSystemEntry("", "", 0L, false, 0), false, false, null), new FileSystemEntryWithMeta(new FileSystemEntry("", "", 0L, false, 0), false, false, null), new FileSystemEntryWithMeta(new FileSystemEntry("", "", 0L, false, 0), false, false, null)});

    public static final List getPlaceholderEntries() {
        return placeholderEntries;
    }
}
