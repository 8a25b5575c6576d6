/*
 * The purchase action state the plan flow shares: one holder for the whole flow.
 */
package purchase

class PurchaseActionState
