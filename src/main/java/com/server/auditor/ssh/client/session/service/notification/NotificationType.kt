/*
 * Why the session service's ongoing notification is being rebuilt: a connection started, or the
 * service is being destroyed.
 */
package com.server.auditor.ssh.client.session.service.notification

enum class NotificationType {
    NOTIFICATION_START_CONNECTION,
    NOTIFICATION_DESTROY_SERVICE
}
