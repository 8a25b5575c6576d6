package com.valmenex.torsano.libtermius.wrappers.options

/**
 * Removes the host key methods that are listed as unstable.
 */
class FilterUnstableHostKeyMethodsUseCase {
    operator fun invoke(hostKeyMethods: Array<String>): Array<String> {
        return hostKeyMethods.filter { !UNSTABLE_HOST_KEY_METHODS.contains(it) }.toTypedArray()
    }

    companion object {
        private val UNSTABLE_HOST_KEY_METHODS = listOf(
            "",
            "",
            ""
        )
    }
}
