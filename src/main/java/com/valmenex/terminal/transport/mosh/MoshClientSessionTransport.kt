/*
 * The mosh transport's side of the app's event bus. Mosh connections are not part of this build;
 * only the event a terminal posts when its session pauses or resumes is, so a mosh client can
 * follow it.
 */
package com.valmenex.terminal.transport.mosh

class MoshClientSessionTransport private constructor() {
    /** Posted on the event bus when a terminal session pauses or resumes. */
    class OnPauseResumeMoshEvent
}
