/*
 * The recent connections: last-connection rows mapped to list items.
 */
package app.recents

import repository.LastConnectionsRepository

class RecentConnectionsInteractor(
    private val lastConnectionsRepository: LastConnectionsRepository,
    private val recentConnectionsMapper: RecentConnectionsMapper
)
