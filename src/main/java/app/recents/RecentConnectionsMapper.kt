/*
 * Maps last-connection rows to the recent-connections list items.
 */
package app.recents

class RecentConnectionsMapper
