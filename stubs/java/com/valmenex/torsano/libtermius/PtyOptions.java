/*
 * Stand-in for the native SSH library's PTY request options: the terminal type and the size in
 * characters and pixels that SshClient sends with a shell's pty-req (Apache MINA SSHD does the
 * request).
 */
package com.valmenex.torsano.libtermius;

public class PtyOptions {

    private final String terminalType;
    private final int columns;
    private final int rows;
    private final int width;
    private final int height;

    public PtyOptions(String terminalType, int columns, int rows, int width, int height) {
        this.terminalType = terminalType;
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
