/*
 * Closes or releases any resource by checking its runtime type in a fixed order, and rethrows
 * whatever that throws unchanged.
 */
package androidx.activity;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

public abstract class r0_2 {
    public static void a(Object resource) {
        try {
            // AutoCloseable is checked first, so a type that also matches a later branch is
            // closed, not recycled or released.
            if (resource instanceof AutoCloseable) {
                ((AutoCloseable) resource).close();
            } else if (resource instanceof ExecutorService) {
                s0_2.a((ExecutorService) resource);
            } else if (resource instanceof TypedArray) {
                ((TypedArray) resource).recycle();
            } else if (resource instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) resource).release();
            } else if (resource instanceof MediaDrm) {
                ((MediaDrm) resource).release();
            } else {
                t0_2.a(resource);
            }
        } catch (Throwable th) {
            // rethrow never returns normally; the unchecked cast to T is erased, so checked
            // exceptions escape unwrapped.
            throw rethrow(th);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
