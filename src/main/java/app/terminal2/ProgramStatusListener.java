/*
 * Callback for program status values that TerminalSession relays from the emulator.
 */
package app.terminal2;

import com.torsano.terminal.emulator.TerminalEmulator;

public interface ProgramStatusListener {
    void onProgramStatus(TerminalEmulator.ProgramStatus status);
}
