/*
 * Builds price text by joining a currency string and a value string.
 */
package com.server.auditor.ssh.client.navigation

object PriceFormatter {
    fun formatPrice(currency: String, value: String): String {
        // No separator is added: "$" and "4.99" give "$4.99".
        return currency + value
    }
}
