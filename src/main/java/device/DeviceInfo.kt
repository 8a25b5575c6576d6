/*
 * This device as a connection end: the address a shell on it is reached at.
 */
package device

class DeviceInfo private constructor() {

    val host: String = "localhost"

    companion object {
        private val instance = DeviceInfo()

        @JvmStatic
        fun getInstance(): DeviceInfo = instance
    }
}
