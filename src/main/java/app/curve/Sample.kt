/*
 * One timed sample of a tracked quantity; slots are reused by overwriting both fields.
 */
package app.curve

class Sample(var time: Long, var value: Float)
