/*
 * Turns a `when` used as a statement into an expression, so the compiler insists that every case
 * of a sealed type is handled.
 */
package app.helpers

val <T> T.exhaustive: T
    get() = this
