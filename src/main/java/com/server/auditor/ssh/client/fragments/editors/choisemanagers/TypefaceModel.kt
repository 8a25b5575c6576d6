/*
 * One terminal font the user can choose: the asset path of its typeface and the name shown for it.
 */
package com.server.auditor.ssh.client.fragments.editors.choisemanagers

data class TypefaceModel(val typefacePath: String, val name: String)
