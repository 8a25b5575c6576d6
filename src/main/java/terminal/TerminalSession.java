/*
 * Wires a terminal transport to a terminal emulator in both directions: bytes the transport
 * receives go through a 64 KB pipe to a background parser thread, and user keys and text are
 * encoded and written back to the transport. The parser thread feeds a StreamParser that drives
 * the TerminalEmulator. It reads raw bytes when the charset is UTF-8 and decoded chars otherwise.
 * Transport callbacks start the parser once, on the first connect, and end the session log on
 * disconnect or failure. Key input becomes a pair of key code and modifier bits, which the
 * emulator encodes. The result is sent as characters or as raw bytes, depending on whether any
 * byte has its high bit set.
 */
package terminal;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.valmenex.terminal.sessions.common.base.BaseSession;
import com.valmenex.terminal.transport.common.base.TerminalTransport;
import com.valmenex.torsano.libtermius.SessionLogWriter;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.ssh.terminal.TerminalEvents;

import transport.OsType;
import transport.TerminalSessionType;
import transport.TransportType;
import events.EventDispatcher;
import listeners.TransportListener;
import app.logging.ErrorLogger;
import lombok.SneakyThrows;
import sessionlog.SessionLogConfig;
import sessionlog.SessionLogFormat;
import sessions.SessionType;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import history.Scrollback;

import input.ExtraKeyEvent;
import input.KeyMapper;
import pty.OutputWriter;
import input.TerminalKey;

import handlers.InputHandler;
import handlers.ScreenSource;

import parsing.StreamParser;

import app.terminal2.ColorListener;
import app.terminal2.DesktopNotificationListener;
import app.terminal2.PwdListener;
import app.terminal2.ProgramStatusListener;
import app.terminal2.ResetListener;
import app.terminal2.ScrollListener;
import app.terminal2.TerminalOutputListener;
import app.terminal2.TitleListener;

public final class TerminalSession extends BaseSession {

    private InputHandler inputHandler;
    private TerminalOutputListener outputListener;
    private ScreenSource screenSource;
    private app.terminal2.TerminalSession emulator;
    /**
     * Null when the charset resolves to UTF-8, which makes the parser thread use the byte path.
     * Otherwise it decodes pipedInput with the chosen charset. Also picks which object shutdown
     * closes.
     */
    private final InputStreamReader pipedReader;
    /**
     * Read end of the pipe that the transport writes into. Only the parser thread reads it,
     * directly or through pipedReader.
     */
    private final PipedInputStream pipedInput;
    /**
     * Every encoded key or text write that comes from the emulator goes through here to the
     * transport.
     */
    private final OutputWriter outputWriter;
    private StreamParser parser;
    private int width, height;

    /**
     * Used as-is for getBytes in sendChars. It may differ from the charset actually used to decode
     * output, because an unknown name falls back to UTF-8 only for decoding.
     */
    private String encoding = "UTF-8";

    /**
     * Runnable which processes bytes from transport
     */
    private ParserThread parserRunnable = new ParserThread();
    /**
     * Created once with the session. A Thread can be started only once, so startParser's NEW-state
     * check runs the parser for the first connect only.
     */
    private Thread parserThread = new Thread(parserRunnable);

    private boolean paused = false;

    /**
     * Holds System.nanoTime() values, not wall-clock time. It is atomic because the parser thread
     * writes it while other threads read it through getLastActivityTimeInstance.
     */
    private AtomicLong lastActivityTime = new AtomicLong();

    private final Scrollback scrollback;
    private SessionLogWriter sessionLogWriter = null;

    private boolean outputSuppressed = false;

    /**
     * Turns transport state changes into emulator render state, the parser start and BaseSession
     * notifications.
     */
    private final TransportListener transportListener = new TransportListener() {

        // Connected, but rendering stays paused and no connect notification is sent
        @Override
        public void onConnectedInBackground() {
            emulator.setRenderPaused(true);
            startParser();
        }

        @Override
        public void onConnected() {
            // The parser starts before rendering is unpaused and before listeners hear of the
            // connection. A background connect followed by a foreground connect therefore only
            // unpauses rendering, since the thread is already running.
            startParser();
            emulator.setRenderPaused(false);
            notifyOnConnect();
        }

        @Override
        public void onDisconnected() {
            // The log is ended before listeners are notified, so the writer is finished by the
            // time they react to the disconnect. onFail does the same.
            stopSessionLog();
            notifyOnDisconnect();
        }

        @Override
        public void onFail(int action, int reason, String message) {
            stopSessionLog();
            notifyFailed(action, reason, message);
        }

        @Override
        public void onPause() {
            notifyOnPause();
        }

        @Override
        public void onResume() {
            notifyOnResume();
        }

        @Override
        public void onMetadataUpdated() {
            notifyOnMetadataUpdate();
        }

        // Synchronized so that two connect callbacks racing cannot both see NEW and start the
        // thread twice. The transport is resized to the emulator size first, so the remote side
        // has the right dimensions before any output is parsed.
        private synchronized void startParser() {
            if (parserThread.getState() == Thread.State.NEW) {
                onConnectProcessingSuccessful();

                parserThread.start();
            }
        }
    };

    /**
     * Leaves sessionLogWriter set after end(). It may run more than once, from the disconnect,
     * fail and disconnect-processing paths.
     */
    private void stopSessionLog() {
        if (sessionLogWriter != null) {
            sessionLogWriter.end();
        }
    }

    /**
     * Loop that runs on parserThread. It reads fixed-size chunks from the pipe until the stream
     * ends, running is cleared or the thread is interrupted. After every chunk it runs the
     * per-chunk housekeeping.
     */
    class ParserThread implements Runnable {

        /**
         * Volatile because it is cleared from other threads, in shutdown and
         * onDisconnectProcessingSuccessful, while the loop polls it.
         */
        volatile boolean running;
        /**
         * Starts at 0, so the very first chunk always passes the one-second check and posts screen
         * text.
         */
        long lastUpdateTime = 0;

        private boolean isRunning() {
            return running && !Thread.currentThread().isInterrupted();
        }

        /**
         * Notify listeners of outputted lines.
         */
        private void onChunkProcessed() {
            // Throttles the screen-text event to at most one per 1000 ms. For example, chunks at 0
            // ms, 400 ms and 1100 ms post on the first and third only. The scroll, activity time
            // and input-handler steps still run on every chunk.
            if (System.currentTimeMillis() - lastUpdateTime >= 1000) {
                lastUpdateTime = System.currentTimeMillis();

                if (AppSettings.getInstance().shouldPostScreenText()) {
                    EventDispatcher.getInstance().post(new TerminalEvents.ScreenTextChanged(emulator.getScreenText()));
                }
            }

            emulator.maybeScrollToBottom();

            // Refreshed on each parsed chunk, so activity counts remote output, not only
            // connection start.
            lastActivityTime.set(System.nanoTime());

            // inputHandler can be swapped or cleared through setInputHandler from another thread,
            // so it is null-checked on every chunk.
            if (inputHandler != null) {
                inputHandler.onOutputProcessed();
            }
        }

        private void readChars(InputStreamReader reader) throws IOException {
            // Allocated once per run, not per read. Each read returns 1 to 8192 chars, or -1 once
            // the writer side has closed.
            char[] buffer = new char[8 * 1024];
            int bytesRead;
            while (isRunning()) {
                bytesRead = reader.read(buffer);
                if (-1 == bytesRead) {
                    break;
                }
                String data = new String(buffer, 0, bytesRead);
                // A read of n chars becomes a String of exactly n chars. Any stale tail of the
                // buffer from an earlier, longer read is never passed on.
                parser.parseChars(data);

                onChunkProcessed();
            }
        }

        private void readBytes() throws IOException {
            byte[] buffer = new byte[8 * 1024];
            int bytesRead;
            while (isRunning()) {
                bytesRead = pipedInput.read(buffer);
                if (-1 == bytesRead) {
                    break;
                }
                // Passes the byte count along with the buffer, because only the first bytesRead
                // entries are valid.
                parser.parseBytes(buffer, bytesRead);

                onChunkProcessed();
            }
        }

        public void shutdown() {
            running = false;
            // Closes whichever object the loop is reading from: the decoding reader when one
            // exists, otherwise the raw pipe.
            Closeable toClose = pipedReader != null ? pipedReader : pipedInput;
            try {
                // Wakes any thread waiting on the stream's monitor, so a read blocked on an empty
                // pipe gets a chance to see running false. Closing the stream afterwards makes
                // later reads end.
                synchronized (toClose) {
                    toClose.notifyAll();
                }
            } catch (IllegalMonitorStateException e) {
                ErrorLogger.INSTANCE.logException(e);
            } finally {
                try {
                    toClose.close();
                } catch (IOException e) {
                    ErrorLogger.INSTANCE.logException(e);
                }
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName("Parser Thread");

            // Set only once the thread really runs. onDisconnectProcessingSuccessful checks it to
            // decide whether shutdown and join are needed, so a never-started parser is not
            // joined.
            running = true;
            try {
                if (pipedReader == null) {
                    readBytes();
                } else {
                    readChars(pipedReader);
                }
            } catch (IOException e) {
                ErrorLogger.INSTANCE.logException(e);
            } catch (NullPointerException e) {
                ErrorLogger.INSTANCE.logException(e);
            }
        }
    }

    /**
     * SneakyThrows lets the checked IOException from connecting the pipe escape without a throws
     * clause. The charset is resolved before the reader is chosen, and the emulator must exist
     * before its method reference is handed to the transport.
     */
    @SneakyThrows
    public TerminalSession(final int rows, final int columns, int width,
                           int height, TerminalTransport transport, String encoding) {
        super(SessionType.Terminal, transport);

        InputStreamReader tmpReader = null;
        scrollback = new Scrollback();

        outputWriter = new OutputWriter() {
            @Override
            public void write(byte[] bytes) {
                ((TerminalTransport) mTransport).write(bytes);
            }
        };

        if (encoding != null) {
            this.encoding = encoding;
        }

        // 64 KB pipe buffer, in which the transport's writes wait while the parser falls behind.
        // The parser reads it in 8 KB chunks.
        pipedInput = new PipedInputStream(64 * 1024);
        PipedOutputStream outputStream = new PipedOutputStream(pipedInput);

        Charset c;
        try {
            // An illegal or unsupported name throws an IllegalArgumentException subclass, and
            // UTF-8 is used instead. With a null encoding, the default UTF-8 keeps the raw byte
            // path.
            c = Charset.forName(this.encoding);
        } catch (IllegalArgumentException e) {
            c = StandardCharsets.UTF_8;
        }

        // For UTF-8 the raw bytes go straight to parser.parseBytes and no InputStreamReader is
        // built.
        if (!StandardCharsets.UTF_8.equals(c)) {
            tmpReader = new InputStreamReader(pipedInput, c);
        }

        pipedReader = tmpReader;

        // From here on, data the transport receives is written into the pipe, where the parser
        // thread consumes it.
        transport.setOutputStream(outputStream);

        initEmulator(rows, columns, width, height,
                transport);

        // emulator::suspendRendering evaluates emulator immediately, so this line has to follow
        // initEmulator. Placed earlier, it would throw on a null emulator.
        transport.setRenderingSuspender(emulator::setRenderPaused);

        lastActivityTime.set(System.nanoTime());
    }

    /**
     * Sends emulator-encoded key bytes and returns false only for null or empty input. Pure 7-bit
     * input goes through sendChars, so the input handler sees it as text. For example, {0x1B, '[',
     * 'A'} becomes three chars. Any byte at 0x80 or above sends the whole array raw, so it is not
     * re-encoded with the session encoding.
     */
    private boolean processBytes(byte[] arr) {
        if (arr == null || arr.length == 0) {
            return false;
        }

        // Java bytes are signed, so b < 0 means the high bit is set, that is values 0x80 to 0xFF.
        boolean hasHighBytes = false;
        for (byte b : arr) {
            if (b < 0) {
                hasHighBytes = true;
                break;
            }
        }

        if (hasHighBytes) {
            writeRaw(arr);
        } else {
            // ISO-8859-1 maps each byte to the char of the same value. The all-ASCII array
            // therefore turns into chars one for one.
            sendChars(new String(arr, StandardCharsets.ISO_8859_1).toCharArray());
        }

        return true;
    }

    /**
     * Maps a TerminalKey to {key code, modifier bits} for the emulator's key encoder. Returns null
     * for a null key or any key not listed. Callers then fall back to KeyMapper sequences or
     * ignore the key.
     */
    private static int[] keyCodesFor(TerminalKey key) {
        if (key == null) {
            return null;
        }

        switch (key) {
            case Key_BackSpace:
                return new int[]{KeyEvent.KEYCODE_DEL, 0};
            case Key_Tab:
                return new int[]{KeyEvent.KEYCODE_TAB, 0};
            case Key_ShiftTab:
                return new int[]{KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON};
            case Key_ShiftEnter:
                return new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.META_SHIFT_ON};
            case Key_Esc:
                return new int[]{KeyEvent.KEYCODE_ESCAPE, 0};
            case Key_Page_Up:
                return new int[]{KeyEvent.KEYCODE_PAGE_UP, 0};
            case Key_Page_Down:
                return new int[]{KeyEvent.KEYCODE_PAGE_DOWN, 0};
            case Key_Insert:
                return new int[]{KeyEvent.KEYCODE_INSERT, 0};
            case Key_Delete:
                return new int[]{KeyEvent.KEYCODE_FORWARD_DEL, 0};
            case Key_F1:
                return new int[]{KeyEvent.KEYCODE_F1, 0};
            case Key_F2:
                return new int[]{KeyEvent.KEYCODE_F2, 0};
            case Key_F3:
                return new int[]{KeyEvent.KEYCODE_F3, 0};
            case Key_F4:
                return new int[]{KeyEvent.KEYCODE_F4, 0};
            case Key_F5_XTERM:
                return new int[]{KeyEvent.KEYCODE_F5, 0};
            case Key_F6_XTERM:
                return new int[]{KeyEvent.KEYCODE_F6, 0};
            case Key_F7_XTERM:
                return new int[]{KeyEvent.KEYCODE_F7, 0};
            case Key_F8_XTERM:
                return new int[]{KeyEvent.KEYCODE_F8, 0};
            case Key_F9_XTERM:
                return new int[]{KeyEvent.KEYCODE_F9, 0};
            case Key_F10_XTERM:
                return new int[]{KeyEvent.KEYCODE_F10, 0};
            case Key_F11_XTERM:
                return new int[]{KeyEvent.KEYCODE_F11, 0};
            case Key_F12_XTERM:
                return new int[]{KeyEvent.KEYCODE_F12, 0};
            case Key_F13_XTERM:
                return new int[]{326, 0};
            case Key_F14_XTERM:
                return new int[]{327, 0};
            case Key_F15_XTERM:
                return new int[]{328, 0};
            case Key_F16_XTERM:
                return new int[]{329, 0};
            case Key_F17_XTERM:
                return new int[]{330, 0};
            case Key_F18_XTERM:
                return new int[]{331, 0};
            case Key_F19_XTERM:
                return new int[]{332, 0};
            case Key_F20_XTERM:
                return new int[]{333, 0};
            case Key_UpArrow:
            // Each _APP variant maps to the same pair as its plain key, so any difference in
            // output comes from the emulator's encoding, not from this table.
            case Key_UpArrow_APP:
                return new int[]{KeyEvent.KEYCODE_DPAD_UP, 0};
            case Key_DownArrow:
            case Key_DownArrow_APP:
                return new int[]{KeyEvent.KEYCODE_DPAD_DOWN, 0};
            case Key_LeftArrow:
            case Key_LeftArrow_APP:
                return new int[]{KeyEvent.KEYCODE_DPAD_LEFT, 0};
            case Key_RightArrow:
            case Key_RightArrow_APP:
                return new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, 0};
            case Key_Home:
            case Key_Home_APP:
                return new int[]{KeyEvent.KEYCODE_MOVE_HOME, 0};
            case Key_End:
            case Key_End_APP:
                return new int[]{KeyEvent.KEYCODE_MOVE_END, 0};
            // Modified arrows reuse the plain arrow code and change only the second element, which
            // sendKeyWithFlags and sendKeyAction then combine with further modifier bits using OR.
            case Key_ShiftUpArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_SHIFT_ON};
            case Key_ShiftDownArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_SHIFT_ON};
            case Key_ShiftLeftArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_SHIFT_ON};
            case Key_ShiftRightArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_SHIFT_ON};
            case Key_CtrlUpArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_CTRL_ON};
            case Key_CtrlDownArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_CTRL_ON};
            case Key_CtrlLeftArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_CTRL_ON};
            case Key_CtrlRightArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_CTRL_ON};
            case Key_CtrlUpArrowMac:
                return new int[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_META_ON};
            case Key_CtrlDownArrowMac:
                return new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_META_ON};
            case Key_CtrlLeftArrowMac:
                return new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_META_ON};
            case Key_CtrlRightArrowMac:
                return new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_META_ON};
            case Key_AltUpArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_UP, KeyEvent.META_ALT_ON};
            case Key_AltDownArrow:
                return new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.META_ALT_ON};
            default:
                return null;
        }
    }

    /**
     * A null or empty log name yields null, and startSessionLog then leaves logging off.
     */
    private SessionLogConfig createSessionLogConfig(String str, byte[] key, SessionLogFormat format) {
        if (!TextUtils.isEmpty(str)) {
            return new SessionLogConfig(str, key, format);
        } else {
            return null;
        }
    }

    /**
     * width and height are kept for the first transport resize in onConnectProcessingSuccessful.
     * The emulator must be built before the parser and screen source, because both capture it.
     */
    private void initEmulator(int rows, int columns, int width,
                              int height, TerminalTransport transport) {
        this.width = width;
        this.height = height;
        emulator = new app.terminal2.TerminalSession(rows, columns);
        emulator.setPtyWriter(outputWriter);
        mTransport = transport;
        transport.setOnTransportStateChangedListener(transportListener);
        parser = new StreamParser(emulator);
        screenSource = createScreenSource();
    }

    /**
     * Gives the input handler a live view of the screen and cursor. It reads the emulator on each
     * call, so nothing is cached.
     */
    private ScreenSource createScreenSource() {
        return new ScreenSource() {
            @Override
            public char[] getScreenChars() {
                return emulator.getScreenChars();
            }

            @Override
            public int getCursorIndex() {
                // Flattened row-major cursor index. For example, row 2, x 5 on an 80-column screen
                // gives 2 * 80 + 5 = 165. sendChars computes the same value.
                int columns = emulator.getColumns();

                return emulator.getCursorRow() * columns + emulator.getCursorX();
            }
        };
    }

    @Override
    protected void onConnectProcessingFailed(int action, int reason, String msg) {
        notifyFailed(action, reason, msg);
    }

    /**
     * Called from startParser before the parser thread starts. It tells the transport the current
     * emulator rows and columns and the stored pixel size.
     */
    protected void onConnectProcessingSuccessful() {
        ((TerminalTransport) mTransport).resize(emulator.getRows(),
                emulator.getColumns(), width, height);
    }

    @Override
    protected void onDisconnectProcessingSuccessful() {
        // The session log ends even when the parser never ran. The join runs only if the thread
        // had set running.
        stopSessionLog();

        // Clearing running first stops the loop at its next check. shutdown then closes the stream,
        // the interrupt ends a read blocked on the empty pipe (closing it from the reading side
        // does not wake that read), and join waits for run() to finish.
        if (parserRunnable.running) {
            parserRunnable.running = false;
            try {
                parserRunnable.shutdown();
                parserThread.interrupt();
                parserThread.join();
            } catch (InterruptedException e) {
                ErrorLogger.INSTANCE.logException(e);
            }
        }
    }

    /**
     * Encodes and sends the key with action 1. Only when that produced bytes and the emulator has
     * kitty event reporting on does it also encode and send the same key with action 0. The result
     * reflects the first send only.
     */
    public boolean sendKeyPair(int ch, int mods, int actionAndCursorKeys, int alternate,
                               boolean releaseState) {
        boolean result = processKeyInput(ch, mods, 1, actionAndCursorKeys, alternate,
                releaseState);
        if (result && emulator.isKittyReportingEvents()) {
            processKeyInput(ch, mods, 0, actionAndCursorKeys, alternate, releaseState);
        }
        return result;
    }

    /**
     * Does nothing when disconnected. sendChars checks the connection again itself.
     */
    public void sendText(String value) {
        if (((TerminalTransport) mTransport).isConnected()) {
            sendChars(value.toCharArray());
        }
    }

    public void sendChar(char ch) {
        sendChars(new char[]{ch});
    }

    /**
     * Shift upper-cases the char, Ctrl maps it through KeyMapper.toControlChar. Alt sends character
     * 27 as its own write before the char, so the input handler sees two single-char inputs.
     */
    public void sendCharWithModifiers(char ch, boolean ctrl, boolean alt, boolean shift) {
        if (shift) {
            ch = Character.toUpperCase(ch);
        }
        if (ctrl) {
            ch = KeyMapper.toControlChar(ch);
        }
        if (alt) {
            sendChar((char) 27);
        }
        sendChar(ch);
    }

    /**
     * Tab and ShiftTab send KEYCODE_TAB without and with META_SHIFT_ON, the same pairs keyCodesFor
     * gives Key_Tab and Key_ShiftTab. The other keys are plain or Ctrl chars, and types not handled
     * here are ignored.
     */
    public void sendKeyEvent(ExtraKeyEvent ev) {
        if (ev.getType() == ExtraKeyEvent.KeyEventType.Terminal_Key) {
            sendKey(ev.getTerminalKey());
        } else if (ev.getType() == ExtraKeyEvent.KeyEventType.Other_Key) {
            ExtraKeyEvent.KeyEventKey k = ev.getOtherKey();
            if (k == ExtraKeyEvent.KeyEventKey.Tab) {
                sendKeyCode(KeyEvent.KEYCODE_TAB, 0);
            } else if (k == ExtraKeyEvent.KeyEventKey.Colon) {
                sendChar(':');
            } else if (k == ExtraKeyEvent.KeyEventKey.Dot) {
                sendChar('.');
            } else if (k == ExtraKeyEvent.KeyEventKey.Slash) {
                sendChar('/');
            } else if (k == ExtraKeyEvent.KeyEventKey.Space) {
                sendChar(' ');
            } else if (k == ExtraKeyEvent.KeyEventKey.Dollar) {
                sendChar('$');
            } else if (k == ExtraKeyEvent.KeyEventKey.Minus) {
                sendChar('-');
            } else if (k == ExtraKeyEvent.KeyEventKey.Question) {
                sendChar('?');
            } else if (k == ExtraKeyEvent.KeyEventKey.CtrlC) {
                sendCharWithModifiers('c', true, false, false);
            } else if (k == ExtraKeyEvent.KeyEventKey.CtrlL) {
                sendCharWithModifiers('l', true, false, false);
            } else if (k == ExtraKeyEvent.KeyEventKey.CtrlX) {
                sendCharWithModifiers('x', true, false, false);
            } else if (k == ExtraKeyEvent.KeyEventKey.CtrlZ) {
                sendCharWithModifiers('z', true, false, false);
            } else if (k == ExtraKeyEvent.KeyEventKey.ShiftTab) {
                sendKeyCode(KeyEvent.KEYCODE_TAB, KeyEvent.META_SHIFT_ON);
            }
        }
    }

    public void sendKey(TerminalKey key) {
        sendKeyWithFlags(key, 0);
    }

    /**
     * value is combined with the table's modifier bits using OR. For example, Key_UpArrow with
     * value 1 gives {19, 1}, the same pair as Key_ShiftUpArrow. Keys missing from the table use
     * KeyMapper.getSequence, and a null sequence sends nothing.
     */
    public void sendKeyWithFlags(TerminalKey key, int value) {
        if (((TerminalTransport) mTransport).isConnected()) {
            int[] keyInfo = keyCodesFor(key);
            if (keyInfo != null) {
                sendKeyCode(keyInfo[0], keyInfo[1] | value);
                return;
            }
            char[] chars = KeyMapper.getSequence(key);
            if (chars != null) {
                sendChars(chars);
            }
        }
    }

    /**
     * Central path for text: the connection check, then the input-handler hook, then encoding with
     * the session encoding and writing. An unsupported encoding name is only logged, and nothing
     * is sent.
     */
    public void sendChars(char[] chars) {
        if (((TerminalTransport) mTransport).isConnected()) {
            String charsAsIs = new String(chars);

            if (inputHandler != null) {
                if (chars.length == 1) {
                    int columns = emulator.getColumns();
                    int index = emulator.getCursorRow() * columns + emulator.getCursorX();
                    // Only single chars can be consumed. When onCharInput returns true the char is
                    // not written to the transport. Multi-char input is reported to onCharsInput
                    // but is always sent.
                    if (inputHandler.onCharInput(chars[0], index)) {
                        return;
                    }
                } else {
                    int columns = emulator.getColumns();
                    int index = emulator.getCursorRow() * columns + emulator.getCursorX();
                    inputHandler.onCharsInput(chars, index);
                }
            }

            try {
                ((TerminalTransport) mTransport).writeUserInput(charsAsIs.getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.INSTANCE.logException(e);
            }
        }
    }

    /**
     * Unlike sendKeyPair, it sends exactly the given action with no follow-up. Unmapped keys go
     * through sendKey only when action is non-zero, so an unmapped key with action 0 sends
     * nothing.
     */
    public void sendKeyAction(TerminalKey keyId, int modifiers, int action) {
        int[] keyInfo = keyCodesFor(keyId);
        if (keyInfo != null) {
            processKeyInput(keyInfo[0], keyInfo[1] | modifiers, action, 0, 0, false);
        } else if (action != 0) {
            sendKey(keyId);
        }
    }

    /**
     * Asks the emulator how KEYCODE_DEL with action 1 and no modifiers is encoded. If the emulator
     * gives nothing, the single char 0x7F is returned.
     */
    public char[] getBackspaceSequence() {
        byte[] arr = emulator.encodeKey(KeyEvent.KEYCODE_DEL, 1, 0, false, 0, 0);
        if (arr == null || arr.length == 0) {
            return new char[]{0x7F};
        }
        return new String(arr, StandardCharsets.ISO_8859_1).toCharArray();
    }

    public String getEncoding() {
        return encoding;
    }

    public List<String> getHistoryCommands() {
        return ((TerminalTransport) mTransport).getHistoryCommands();
    }

    public InputHandler getInputHandlerInstance() {
        return inputHandler;
    }

    public Scrollback getScrollbackInstance() {
        return scrollback;
    }

    public AtomicLong getLastActivityTimeInstance() {
        return lastActivityTime;
    }

    /**
     * Reads the field into a local once, so the null check and the call use the same reference.
     * Returns 0 when there is no parser.
     */
    public long getBytesParsed() {
        StreamParser parser = this.parser;
        return parser != null ? parser.getParsedByteCount() : 0L;
    }

    public String getShellType() {
        return ((TerminalTransport) mTransport).getShellType();
    }

    public app.terminal2.TerminalSession getTerminalEmulator() {
        return emulator;
    }

    public final TerminalSessionType getTerminalSessionType() {
        return ((TerminalTransport) mTransport).getTerminalSessionType();
    }

    public TerminalTransport getTransport() {
        return (TerminalTransport) mTransport;
    }

    public TransportType getTransportType() {
        return ((TerminalTransport) mTransport).getTransportType();
    }

    public OsType getOSType() {
        return ((TerminalTransport) mTransport).getOSType();
    }

    public boolean isOutputSuppressed() {
        return outputSuppressed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void updateOsType() {
        if (inputHandler != null) {
            inputHandler.setOsType(getOSType());
        }
    }

    /**
     * A width or height of -1 and a missing transport both mean no resize. Otherwise it resizes
     * only if rows, columns or pixel size differ, emulator first and then transport, and returns
     * whether it did.
     */
    public boolean resize(int rows, int columns, int width, int height) {
        if (width == -1 || height == -1 || mTransport == null) {
            return false;
        }

        if (emulator.getRows() != rows
                || emulator.getColumns() != columns
                || width != ((TerminalTransport) mTransport).getWidth()
                || height != ((TerminalTransport) mTransport).getHeight()) {
            emulator.resize(rows, columns);
            ((TerminalTransport) mTransport).resize(rows, columns, width, height);
            return true;
        }

        return false;
    }

    public void setOutputSuppressed(boolean value) {
        outputSuppressed = value;
    }

    /**
     * Passing null detaches the handler. The input and output hooks in sendChars, writeRaw and the
     * parser loop all skip a null handler.
     */
    public void setInputHandler(InputHandler inputHandler) {
        this.inputHandler = inputHandler;
        if (inputHandler != null) {
            inputHandler.setScreenSource(screenSource);
        }
    }

    public void setEventListener(DesktopNotificationListener listener) {
        emulator.setDesktopNotificationListener(listener);
    }

    public void setColorListener(ColorListener listener) {
        emulator.setColorListener(listener);
    }

    public void setProgramStatusListener(ProgramStatusListener listener) {
        emulator.setProgramStatusListener(listener);
    }

    public void setScrollListener(ScrollListener listener) {
        emulator.setScrollListener(listener);
    }

    public void setPwdListener(PwdListener listener) {
        emulator.setPwdListener(listener);
    }

    public void setResetListener(ResetListener listener) {
        emulator.setResetListener(listener);
    }

    /**
     * Keeps the listener in this session as well as registering it on the emulator.
     */
    public void setTerminalDelegate(TerminalOutputListener listener) {
        this.outputListener = listener;
        emulator.setOutputListener(listener);
    }

    public void setTitleListener(TitleListener listener) {
        emulator.setTitleListener(listener);
    }

    /**
     * Reports raw input to the handler, with no char hook that could consume it, then writes the
     * bytes unchanged. Any exception from the transport write is logged, not thrown.
     */
    public void writeRaw(byte[] array) {
        if (((TerminalTransport) mTransport).isConnected()) {
            if (inputHandler != null) {
                inputHandler.onRawInput();
            }

            try {
                ((TerminalTransport) mTransport).writeUserInput(array);
            } catch (Exception e) {
                ErrorLogger.INSTANCE.logException(e);
            }
        }
    }

    public void setPaused(boolean value) {
        paused = value;
    }

    public void sendKeyCode(int ch, int modifiers) {
        sendKeyCodeWithFlag(ch, modifiers, false);
    }

    /**
     * Nothing happens for an empty name. Otherwise the new writer is handed to the parser, which
     * logs output from then on, and stopSessionLog ends it on disconnect or failure.
     */
    public void startSessionLog(String logName, byte[] keyEntropy, SessionLogFormat format) {
        SessionLogConfig config = createSessionLogConfig(logName, keyEntropy, format);
        if (config != null) {
            sessionLogWriter = new SessionLogWriter(config);
            if (parser != null) {
                parser.setSessionLogWriter(sessionLogWriter);
            }
        }
    }

    public void sendKeyCodeWithFlag(int ch, int mods, boolean releaseState) {
        sendKeyPair(ch, mods, 0, 0, releaseState);
    }

    /**
     * The emulator turns the key code, action and modifiers into bytes, and processBytes returns
     * false when that produced nothing. This false result is what keeps sendKeyPair from sending
     * its second event.
     */
    public boolean processKeyInput(int ch, int mods, int action, int actionAndCursorKeys, int alternate,
                                   boolean releaseState) {
        byte[] arr = emulator.encodeKey(ch, action, mods, releaseState, actionAndCursorKeys, alternate);
        return processBytes(arr);
    }

    /** The network the session was opened on, so a lost network closes it. */
    public String network = "";

    /** The transport's connection log, or null for a transport that keeps none. */
    public com.valmenex.torsano.libtermius.wrappers.ConnectionLogger getConnectionLogger() {
        return mTransport instanceof com.valmenex.terminal.transport.common.base.SessionTransport
                ? ((com.valmenex.terminal.transport.common.base.SessionTransport) mTransport).getLogger() : null;
    }
}
