/*
 * Suspending factory: createItem takes a Continuation and returns the item as Object.
 */
package app.image;

import kotlin.coroutines.Continuation;

public interface ItemFactory {
    Object createItem(Continuation $completion);
}
