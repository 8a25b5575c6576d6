/*
 * Describes this device to the sync server.
 */
package com.server.auditor.ssh.client.synchronization.api.models

class MobileDeviceHelper
