/*
 * Marks a run of text to be drawn as a chip (a variable in a snippet script): the text views that
 * know it paint a rounded background behind the run.
 */
package com.server.auditor.ssh.client.widget.textview

class TextRoundedBgAnnotation
