/*
 * The vaults kept on this device, one instance for the app, over the app's database.
 */
package repository

import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess

class VaultsRepository(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper
) {
    companion object {
        private val shared by lazy { VaultsRepository() }

        @JvmStatic
        fun getInstance(): VaultsRepository = shared
    }
}
