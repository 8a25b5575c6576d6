/*
 * The kinds of device an account signs in from, as the sync server names them.
 */
package com.server.auditor.ssh.client.synchronization.api.models

enum class UserDeviceType { ANDROID, IOS, MACOS, WINDOWS, LINUX, UNKNOWN }
