/*
 * Exposes the stored user profile id as a Flow that emits the current value and each later change,
 * with 0 passed as the default.
 */
package app.sync2

import androidx.lifecycle.asFlow
import app.helpers.LiveInsensitiveKeyValueStorage
import kotlinx.coroutines.flow.Flow

class UserIdProvider(private val liveInsensitiveKeyValueStorage: LiveInsensitiveKeyValueStorage) {

    fun observeUserId(): Flow<Int?> {
        return liveInsensitiveKeyValueStorage.getIntLiveData("user_profile_user_id", 0).asFlow()
    }
}
