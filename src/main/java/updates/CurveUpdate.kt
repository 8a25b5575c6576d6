/*
 * One update queued on a curve tracker; implementers carry what changes.
 */
package updates

interface CurveUpdate
