/*
 * The one queue of new-connection flows waiting to be shown.
 */
package com.valmenex.torsano.libtermius.wrappers

object NewConnectionFlowQueue
