/*
 * Combines a boolean receiver with a nullable current state using logical or.
 */
package com.server.auditor.ssh.client.debug

class CombineFlagsCoroutine {

    /**
     * A true receiver short-circuits and ignores currentState; a false receiver with null
     * currentState throws NullPointerException.
     */
    suspend operator fun Boolean.invoke(currentState: Boolean?) = this || currentState!!
}
