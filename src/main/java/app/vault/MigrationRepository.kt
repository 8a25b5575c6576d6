/*
 * The vault's encryption migration, over the migration API.
 */
package app.vault

import app.sync2.MigrationApi

class MigrationRepository(private val migrationApi: MigrationApi)
