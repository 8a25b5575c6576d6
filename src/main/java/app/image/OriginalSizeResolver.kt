/*
 * Always hands back the size it was built with; resolvers holding equal sizes are equal.
 */
package app.image

internal class OriginalSizeResolver(private val size: Size) : ItemFactory<Size> {

    override suspend fun createItem(): Size {
        return size
    }

    override fun equals(other: Any?) = this === other || other is OriginalSizeResolver && size == other.size
    override fun hashCode() = size.hashCode()
}
