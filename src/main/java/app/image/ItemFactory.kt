/*
 * Suspending factory: createItem produces one item of type T, possibly after suspending.
 */
package app.image

fun interface ItemFactory<T> {
    suspend fun createItem(): T
}
