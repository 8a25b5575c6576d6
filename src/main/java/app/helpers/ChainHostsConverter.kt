/*
 * Reads and writes a host chain's list of host ids, kept as comma-separated ids ("3,7,12").
 * Blank or non-numeric parts are skipped.
 */
package app.helpers

object ChainHostsConverter {

    fun parseIds(chain: String?): List<Long> =
        chain.orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }

    fun parseHostIds(chain: String?): Iterable<Long> = parseIds(chain)

    fun convertStringToArrayListOfIds(chain: String?): ArrayList<Long> = ArrayList(parseIds(chain))

    fun toChainString(ids: List<Long?>): String = ids.filterNotNull().joinToString(",")

    fun convertArrayListOfIdsToString(ids: ArrayList<Long?>): String = toChainString(ids)
}
