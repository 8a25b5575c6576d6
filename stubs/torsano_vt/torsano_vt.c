/*
 * Stand-in for the native terminal library "torsano_vt" (a libghostty-vt wrapper) that
 * com.torsano.terminal.emulator.TerminalEmulator loads. A small VT/xterm emulator behind the same
 * 23 JNI functions and onNative* callbacks: UTF-8 text with wide characters, CR/LF/BS/TAB, cursor
 * moves, erase, insert/delete, SGR colours and attributes, scroll regions and scrollback, the
 * alternate screen, DEC/ANSI modes, OSC 0/2 title, 7 working directory, 8 hyperlinks, 9/777
 * notifications, 9;4 program status, 52 clipboard, 133 prompts, bell, DA/DSR/XTVERSION replies,
 * selection and its text, and key/mouse/paste encoding. Keys are Android key codes with Android
 * meta-state bits (shift 0x1, alt 0x2, ctrl 0x1000, meta 0x10000), as the app's callers pass them.
 * Built by gcc into target/native/libtorsano_vt.so during the Maven build.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

typedef struct { uint32_t cp; int fg, bg, fl, link; } Cell;
typedef struct { int wrapped; Cell c[]; } Line;

enum { F_BOLD = 1, F_OVER = 2, F_INV = 4, F_WIDE = 8, F_SPACER = 16, F_ITAL = 32, F_STRIKE = 64,
       F_FAINT = 128, F_INVIS = 256, F_LINK = 512, UL_SHIFT = 10 };
enum { M_LNM, M_IRM, M_DECCKM, M_DECSCNM, M_DECAWM, M_DECTCEM, M_X10, M_M1000, M_M1001, M_M1002,
       M_M1003, M_M1004, M_M1005, M_M1006, M_M1015, M_M2004, M_ALT, M_COUNT };
enum { S_GROUND, S_ESC, S_CSI, S_OSC, S_OSC_ESC, S_DCS, S_DCS_ESC, S_CHARSET };

typedef struct {
    JNIEnv *env; jobject self;
    int cols, rows, cellw, cellh;
    Line **pri; int prin, maxsb;      /* primary: scrollback + screen, prin lines */
    Line **alt;
    int cx, cy, wrapnext, top, bot;
    int fg, bg, fl, link;
    int scx, scy, sfg, sbg, sfl;      /* DECSC */
    int modes[M_COUNT];
    int viewtop;                      /* absolute top row of the viewport (primary) */
    int sel, ssc, ssr, sec, ser;
    int state, np, params[32], sub[32], priv, inter;
    char osc[4096]; int oscn;
    uint32_t ucp; int uneed;
    char tabs[1024];
    char **links; int nlinks;
    int dirty, frozen, kitty[8], kittyn, cstyle;
    int dfg, dbg, dcur;
    char xtv[128];
} Term;

static jmethodID m_bell, m_clip, m_notif, m_status, m_pwd, m_reset, m_prompt, m_title, m_pty;

/* ---------- helpers ---------- */

static int wcw(uint32_t c) {
    if (c == 0) return 0;
    if ((c >= 0x300 && c <= 0x36F) || (c >= 0x200B && c <= 0x200F) || (c >= 0xFE00 && c <= 0xFE0F)) return 0;
    if ((c >= 0x1100 && c <= 0x115F) || (c >= 0x2E80 && c <= 0xA4CF && c != 0x303F) ||
        (c >= 0xAC00 && c <= 0xD7A3) || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0xFE30 && c <= 0xFE4F) ||
        (c >= 0xFF00 && c <= 0xFF60) || (c >= 0xFFE0 && c <= 0xFFE6) || (c >= 0x1F300 && c <= 0x1F64F) ||
        (c >= 0x1F900 && c <= 0x1F9FF) || (c >= 0x20000 && c <= 0x3FFFD)) return 2;
    return 1;
}

static int is_rtl(uint32_t c) {
    return (c >= 0x590 && c <= 0x8FF) || (c >= 0xFB1D && c <= 0xFDFF) || (c >= 0xFE70 && c <= 0xFEFF);
}

static Line *newline(Term *t) {
    Line *l = calloc(1, sizeof(Line) + sizeof(Cell) * t->cols);
    for (int i = 0; i < t->cols; i++) { l->c[i].bg = t->bg; }
    return l;
}

static int total(Term *t) { return t->modes[M_ALT] ? t->rows : t->prin; }
static int astart(Term *t) { return total(t) - t->rows; }
static Line *absline(Term *t, int r) {
    if (r < 0 || r >= total(t)) return NULL;
    return t->modes[M_ALT] ? t->alt[r] : t->pri[r];
}
static Line *L(Term *t, int y) { return t->modes[M_ALT] ? t->alt[y] : t->pri[t->prin - t->rows + y]; }

static void clearcell(Term *t, Cell *c) { c->cp = 0; c->fg = 0; c->bg = t->bg; c->fl = 0; c->link = 0; }

static jbyteArray bytes(JNIEnv *env, const void *p, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
    return a;
}

static void reply(Term *t, const char *s) {
    if (!t->env) return;
    jbyteArray a = bytes(t->env, s, (int)strlen(s));
    (*t->env)->CallVoidMethod(t->env, t->self, m_pty, a);
    (*t->env)->DeleteLocalRef(t->env, a);
}

static void cb_bytes(Term *t, jmethodID m, const char *s, int n) {
    if (!t->env) return;
    jbyteArray a = bytes(t->env, s, n);
    (*t->env)->CallVoidMethod(t->env, t->self, m, a);
    (*t->env)->DeleteLocalRef(t->env, a);
}

/* ---------- scrolling ---------- */

static void push_scrollback(Term *t) {
    /* the top screen line becomes history; a fresh line is appended at the bottom */
    int live = t->viewtop == astart(t);
    t->pri = realloc(t->pri, sizeof(Line *) * (t->prin + 1));
    t->pri[t->prin++] = newline(t);
    int sb = t->prin - t->rows;
    if (sb > t->maxsb) {
        int drop = sb - t->maxsb;
        for (int i = 0; i < drop; i++) free(t->pri[i]);
        memmove(t->pri, t->pri + drop, sizeof(Line *) * (t->prin - drop));
        t->prin -= drop;
        if (t->sel) { t->ssr -= drop; t->ser -= drop; if (t->ser < 0) t->sel = 0; if (t->ssr < 0) { t->ssr = 0; t->ssc = 0; } }
        if (!live) { t->viewtop -= drop; if (t->viewtop < 0) t->viewtop = 0; }
    }
    if (live) t->viewtop = astart(t);
}

static void scroll_up(Term *t, int top, int bot, int n) {
    for (int k = 0; k < n; k++) {
        if (!t->modes[M_ALT] && top == 0 && bot == t->rows - 1) { push_scrollback(t); continue; }
        Line *first = L(t, top);
        for (int y = top; y < bot; y++) {
            if (t->modes[M_ALT]) t->alt[y] = t->alt[y + 1]; else t->pri[t->prin - t->rows + y] = t->pri[t->prin - t->rows + y + 1];
        }
        free(first);
        if (t->modes[M_ALT]) t->alt[bot] = newline(t); else t->pri[t->prin - t->rows + bot] = newline(t);
    }
}

static void scroll_down(Term *t, int top, int bot, int n) {
    for (int k = 0; k < n; k++) {
        Line *last = L(t, bot);
        for (int y = bot; y > top; y--) {
            if (t->modes[M_ALT]) t->alt[y] = t->alt[y - 1]; else t->pri[t->prin - t->rows + y] = t->pri[t->prin - t->rows + y - 1];
        }
        free(last);
        if (t->modes[M_ALT]) t->alt[top] = newline(t); else t->pri[t->prin - t->rows + top] = newline(t);
    }
}

static void linefeed(Term *t) {
    t->wrapnext = 0;
    if (t->cy == t->bot) scroll_up(t, t->top, t->bot, 1);
    else if (t->cy < t->rows - 1) t->cy++;
}

static void reverse_index(Term *t) {
    if (t->cy == t->top) scroll_down(t, t->top, t->bot, 1);
    else if (t->cy > 0) t->cy--;
}

/* ---------- printing ---------- */

static void put(Term *t, uint32_t cp) {
    int w = wcw(cp);
    if (w == 0) return;
    if (t->wrapnext && t->modes[M_DECAWM]) {
        L(t, t->cy)->wrapped = 1;
        t->cx = 0; linefeed(t);
    }
    t->wrapnext = 0;
    if (w == 2 && t->cx == t->cols - 1) {
        if (!t->modes[M_DECAWM]) return;
        clearcell(t, &L(t, t->cy)->c[t->cx]);
        L(t, t->cy)->wrapped = 1; t->cx = 0; linefeed(t);
    }
    Line *l = L(t, t->cy);
    if (t->modes[M_IRM]) {
        memmove(&l->c[t->cx + w], &l->c[t->cx], sizeof(Cell) * (t->cols - t->cx - w));
    }
    Cell *c = &l->c[t->cx];
    c->cp = cp; c->fg = t->fg; c->bg = t->bg; c->fl = t->fl | (w == 2 ? F_WIDE : 0) | (t->link ? F_LINK : 0);
    c->link = t->link;
    if (w == 2) { Cell *s = &l->c[t->cx + 1]; *s = *c; s->cp = 0; s->fl = (t->fl & ~F_WIDE) | F_SPACER; }
    if (t->cx + w >= t->cols) { t->cx = t->cols - 1; t->wrapnext = 1; } else t->cx += w;
}

static void erase_cells(Term *t, int y, int from, int to) {
    Line *l = L(t, y);
    for (int x = from; x < to && x < t->cols; x++) clearcell(t, &l->c[x]);
}

static void clamp_cursor(Term *t) {
    if (t->cx < 0) t->cx = 0;
    if (t->cx >= t->cols) t->cx = t->cols - 1;
    if (t->cy < 0) t->cy = 0;
    if (t->cy >= t->rows) t->cy = t->rows - 1;
    t->wrapnext = 0;
}

static void reset(Term *t) {
    t->fg = t->bg = t->fl = t->link = 0;
    t->top = 0; t->bot = t->rows - 1; t->cx = t->cy = 0; t->wrapnext = 0;
    memset(t->modes, 0, sizeof t->modes);
    t->modes[M_DECAWM] = 1; t->modes[M_DECTCEM] = 1;
    for (int i = 0; i < 1024; i++) t->tabs[i] = (i % 8 == 0);
    t->kittyn = 0; t->cstyle = 1;
    t->scx = t->scy = t->sfg = t->sbg = t->sfl = 0;
}

/* ---------- modes ---------- */

static int mode_index(int mode, int ansi) {
    if (ansi) return mode == 20 ? M_LNM : mode == 4 ? M_IRM : -1;
    switch (mode) {
        case 1: return M_DECCKM; case 5: return M_DECSCNM; case 7: return M_DECAWM; case 9: return M_X10;
        case 25: return M_DECTCEM; case 1000: return M_M1000; case 1001: return M_M1001;
        case 1002: return M_M1002; case 1003: return M_M1003; case 1004: return M_M1004;
        case 1005: return M_M1005; case 1006: return M_M1006; case 1015: return M_M1015;
        case 2004: return M_M2004; case 47: case 1047: case 1049: return M_ALT;
    }
    return -1;
}

static void set_alt(Term *t, int on, int mode) {
    if (on == t->modes[M_ALT]) return;
    if (on) {
        if (mode == 1049) { t->scx = t->cx; t->scy = t->cy; t->sfg = t->fg; t->sbg = t->bg; t->sfl = t->fl; }
        t->alt = calloc(t->rows, sizeof(Line *));
        t->modes[M_ALT] = 1;
        for (int y = 0; y < t->rows; y++) t->alt[y] = newline(t);
        t->sel = 0;
    } else {
        for (int y = 0; y < t->rows; y++) free(t->alt[y]);
        free(t->alt); t->alt = NULL;
        t->modes[M_ALT] = 0;
        t->viewtop = astart(t);
        t->sel = 0;
        if (mode == 1049) { t->cx = t->scx; t->cy = t->scy; t->fg = t->sfg; t->bg = t->sbg; t->fl = t->sfl; clamp_cursor(t); }
    }
}

static void set_mode(Term *t, int mode, int ansi, int on) {
    int i = mode_index(mode, ansi);
    if (i < 0) return;
    if (i == M_ALT) { set_alt(t, on, mode); return; }
    t->modes[i] = on;
}

/* ---------- SGR ---------- */

static int colour(int *p, int n, int *k) {
    /* p[*k] is 38/48/58; returns packed colour and advances *k */
    if (*k + 1 < n && p[*k + 1] == 5 && *k + 2 < n) { int v = p[*k + 2] & 255; *k += 2; return (1 << 24) | v; }
    if (*k + 1 < n && p[*k + 1] == 2 && *k + 4 < n) {
        int v = ((p[*k + 2] & 255) << 16) | ((p[*k + 3] & 255) << 8) | (p[*k + 4] & 255); *k += 4; return (2 << 24) | v;
    }
    *k = n; return 0;
}

static void sgr(Term *t) {
    int n = t->np ? t->np : 1;
    for (int k = 0; k < n; k++) {
        int p = t->np ? t->params[k] : 0;
        switch (p) {
            case 0: t->fg = t->bg = 0; t->fl = 0; break;
            case 1: t->fl |= F_BOLD; break;
            case 2: t->fl |= F_FAINT; break;
            case 3: t->fl |= F_ITAL; break;
            case 4: { int u = t->sub[k] >= 0 ? t->sub[k] : 1; if (u > 5) u = 1; t->fl = (t->fl & ~(7 << UL_SHIFT)) | (u << UL_SHIFT); break; }
            case 7: t->fl |= F_INV; break;
            case 8: t->fl |= F_INVIS; break;
            case 9: t->fl |= F_STRIKE; break;
            case 21: t->fl = (t->fl & ~(7 << UL_SHIFT)) | (2 << UL_SHIFT); break;
            case 22: t->fl &= ~(F_BOLD | F_FAINT); break;
            case 23: t->fl &= ~F_ITAL; break;
            case 24: t->fl &= ~(7 << UL_SHIFT); break;
            case 27: t->fl &= ~F_INV; break;
            case 28: t->fl &= ~F_INVIS; break;
            case 29: t->fl &= ~F_STRIKE; break;
            case 38: t->fg = colour(t->params, n, &k); break;
            case 39: t->fg = 0; break;
            case 48: t->bg = colour(t->params, n, &k); break;
            case 49: t->bg = 0; break;
            case 53: t->fl |= F_OVER; break;
            case 55: t->fl &= ~F_OVER; break;
            case 58: colour(t->params, n, &k); break;
            default:
                if (p >= 30 && p <= 37) t->fg = (1 << 24) | (p - 30);
                else if (p >= 40 && p <= 47) t->bg = (1 << 24) | (p - 40);
                else if (p >= 90 && p <= 97) t->fg = (1 << 24) | (p - 90 + 8);
                else if (p >= 100 && p <= 107) t->bg = (1 << 24) | (p - 100 + 8);
        }
    }
}

/* ---------- CSI ---------- */

static int P(Term *t, int i, int def) { return (i < t->np && t->params[i] > 0) ? t->params[i] : def; }

static void csi(Term *t, int f) {
    char buf[160];
    int n = P(t, 0, 1);
    if (t->priv == '?' && (f == 'h' || f == 'l')) {
        for (int i = 0; i < t->np; i++) set_mode(t, t->params[i], 0, f == 'h');
        return;
    }
    if (t->priv == '>') {
        if (f == 'c') reply(t, "\033[>1;10;0c");
        else if (f == 'q') { snprintf(buf, sizeof buf, "\033P>|%s\033\\", t->xtv); reply(t, buf); }
        else if (f == 'u' && t->kittyn < 8) t->kitty[t->kittyn++] = P(t, 0, 0);
        return;
    }
    if (t->priv == '<') { if (f == 'u') { t->kittyn -= n; if (t->kittyn < 0) t->kittyn = 0; } return; }
    if (t->priv == '=') return;
    if (t->priv == '?') {
        if (f == 'u') { snprintf(buf, sizeof buf, "\033[?%du", t->kittyn ? t->kitty[t->kittyn - 1] : 0); reply(t, buf); }
        else if (f == 'n' && P(t, 0, 0) == 6) { snprintf(buf, sizeof buf, "\033[?%d;%dR", t->cy + 1, t->cx + 1); reply(t, buf); }
        return;
    }
    if (t->inter == ' ' && f == 'q') { int s = P(t, 0, 1); t->cstyle = s <= 2 ? 1 : s <= 4 ? 2 : 0; return; }
    if (t->inter) return;
    Line *l;
    switch (f) {
        case '@': l = L(t, t->cy); if (n > t->cols - t->cx) n = t->cols - t->cx;
            memmove(&l->c[t->cx + n], &l->c[t->cx], sizeof(Cell) * (t->cols - t->cx - n)); erase_cells(t, t->cy, t->cx, t->cx + n); break;
        case 'P': l = L(t, t->cy); if (n > t->cols - t->cx) n = t->cols - t->cx;
            memmove(&l->c[t->cx], &l->c[t->cx + n], sizeof(Cell) * (t->cols - t->cx - n)); erase_cells(t, t->cy, t->cols - n, t->cols); break;
        case 'X': erase_cells(t, t->cy, t->cx, t->cx + n); break;
        case 'A': t->cy -= n; if (t->cy < t->top && t->cy + n >= t->top) t->cy = t->top; clamp_cursor(t); break;
        case 'B': case 'e': t->cy += n; if (t->cy > t->bot && t->cy - n <= t->bot) t->cy = t->bot; clamp_cursor(t); break;
        case 'C': case 'a': t->cx += n; clamp_cursor(t); break;
        case 'D': t->cx -= n; clamp_cursor(t); break;
        case 'E': t->cy += n; t->cx = 0; clamp_cursor(t); break;
        case 'F': t->cy -= n; t->cx = 0; clamp_cursor(t); break;
        case 'G': case '`': t->cx = n - 1; clamp_cursor(t); break;
        case 'd': t->cy = n - 1; clamp_cursor(t); break;
        case 'H': case 'f': t->cy = P(t, 0, 1) - 1; t->cx = P(t, 1, 1) - 1; clamp_cursor(t); break;
        case 'I': while (n-- > 0) { do t->cx++; while (t->cx < t->cols - 1 && !t->tabs[t->cx]); } clamp_cursor(t); break;
        case 'Z': while (n-- > 0) { do t->cx--; while (t->cx > 0 && !t->tabs[t->cx]); } clamp_cursor(t); break;
        case 'J': {
            int m = P(t, 0, 0);
            if (m == 0) { erase_cells(t, t->cy, t->cx, t->cols); for (int y = t->cy + 1; y < t->rows; y++) erase_cells(t, y, 0, t->cols); }
            else if (m == 1) { erase_cells(t, t->cy, 0, t->cx + 1); for (int y = 0; y < t->cy; y++) erase_cells(t, y, 0, t->cols); }
            else if (m == 2) { for (int y = 0; y < t->rows; y++) { erase_cells(t, y, 0, t->cols); L(t, y)->wrapped = 0; } }
            else if (m == 3 && !t->modes[M_ALT]) {
                int sb = t->prin - t->rows;
                for (int i = 0; i < sb; i++) free(t->pri[i]);
                memmove(t->pri, t->pri + sb, sizeof(Line *) * t->rows); t->prin = t->rows; t->viewtop = 0; t->sel = 0;
            }
            break;
        }
        case 'K': { int m = P(t, 0, 0);
            if (m == 0) erase_cells(t, t->cy, t->cx, t->cols); else if (m == 1) erase_cells(t, t->cy, 0, t->cx + 1); else erase_cells(t, t->cy, 0, t->cols);
            break; }
        case 'L': if (t->cy >= t->top && t->cy <= t->bot) scroll_down(t, t->cy, t->bot, n); t->cx = 0; break;
        case 'M': if (t->cy >= t->top && t->cy <= t->bot) scroll_up(t, t->cy, t->bot, n); t->cx = 0; break;
        case 'S': { int save = t->modes[M_ALT]; (void)save; scroll_up(t, t->top, t->bot, n); break; }
        case 'T': scroll_down(t, t->top, t->bot, n); break;
        case 'm': sgr(t); break;
        case 'h': case 'l': for (int i = 0; i < t->np; i++) set_mode(t, t->params[i], 1, f == 'h'); break;
        case 'r': { int a = P(t, 0, 1) - 1, b = P(t, 1, t->rows) - 1;
            if (b >= t->rows) b = t->rows - 1;
            if (a < b) { t->top = a; t->bot = b; t->cx = 0; t->cy = 0; t->wrapnext = 0; }
            break; }
        case 's': t->scx = t->cx; t->scy = t->cy; t->sfg = t->fg; t->sbg = t->bg; t->sfl = t->fl; break;
        case 'u': t->cx = t->scx; t->cy = t->scy; t->fg = t->sfg; t->bg = t->sbg; t->fl = t->sfl; clamp_cursor(t); break;
        case 'g': if (P(t, 0, 0) == 3) memset(t->tabs, 0, sizeof t->tabs); else if (t->cx < 1024) t->tabs[t->cx] = 0; break;
        case 'c': reply(t, "\033[?62;22c"); break;
        case 'n':
            if (P(t, 0, 0) == 5) reply(t, "\033[0n");
            else if (P(t, 0, 0) == 6) { snprintf(buf, sizeof buf, "\033[%d;%dR", t->cy + 1, t->cx + 1); reply(t, buf); }
            break;
        case 't': if (P(t, 0, 0) == 18) { snprintf(buf, sizeof buf, "\033[8;%d;%dt", t->rows, t->cols); reply(t, buf); } break;
    }
}

/* ---------- OSC ---------- */

static int b64v(char c) {
    if (c >= 'A' && c <= 'Z') return c - 'A'; if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52; if (c == '+') return 62; if (c == '/') return 63; return -1;
}

static char *field(char **s) {
    /* splits off the next ';'-separated field */
    char *f = *s, *e = strchr(f, ';');
    if (e) { *e = 0; *s = e + 1; } else *s = f + strlen(f);
    return f;
}

static void osc(Term *t) {
    t->osc[t->oscn] = 0;
    char *s = t->osc;
    int num = atoi(field(&s));
    char buf[200];
    switch (num) {
        case 0: case 2: cb_bytes(t, m_title, s, (int)strlen(s)); break;
        case 7: {
            char *p = s;
            if (!strncmp(p, "file://", 7)) { p += 7; char *sl = strchr(p, '/'); p = sl ? sl : p + strlen(p); }
            char out[4096]; int n = 0;
            for (; *p && n < 4095; p++) {
                if (*p == '%' && p[1] && p[2]) { char h[3] = { p[1], p[2], 0 }; out[n++] = (char)strtol(h, NULL, 16); p += 2; }
                else out[n++] = *p;
            }
            cb_bytes(t, m_pwd, out, n);
            break;
        }
        case 8: {
            field(&s); /* params */
            if (!*s) { t->link = 0; break; }
            t->links = realloc(t->links, sizeof(char *) * (t->nlinks + 1));
            t->links[t->nlinks++] = strdup(s);
            t->link = t->nlinks;
            break;
        }
        case 9:
            if (!strncmp(s, "4;", 2)) {
                s += 2;
                int st = atoi(field(&s)); int pr = atoi(field(&s));
                char *id = field(&s), *app = field(&s), *ti = field(&s), *msg = s;
                if (!t->env) break;
                JNIEnv *e = t->env;
                jbyteArray a = bytes(e, id, (int)strlen(id)), b = bytes(e, app, (int)strlen(app)),
                           c = bytes(e, ti, (int)strlen(ti)), d = bytes(e, msg, (int)strlen(msg));
                (*e)->CallVoidMethod(e, t->self, m_status, st, 0, pr, a, b, c, d);
            } else if (t->env) {
                JNIEnv *e = t->env;
                (*e)->CallVoidMethod(e, t->self, m_notif, bytes(e, "", 0), bytes(e, s, (int)strlen(s)));
            }
            break;
        case 777: {
            char *kind = field(&s);
            if (strcmp(kind, "notify") || !t->env) break;
            char *ti = field(&s);
            JNIEnv *e = t->env;
            (*e)->CallVoidMethod(e, t->self, m_notif, bytes(e, ti, (int)strlen(ti)), bytes(e, s, (int)strlen(s)));
            break;
        }
        case 10: case 11:
            if (!strcmp(s, "?")) {
                int v = num == 10 ? t->dfg : t->dbg;
                snprintf(buf, sizeof buf, "\033]%d;rgb:%02x%02x/%02x%02x/%02x%02x\033\\", num,
                         (v >> 16) & 255, (v >> 16) & 255, (v >> 8) & 255, (v >> 8) & 255, v & 255, v & 255);
                reply(t, buf);
            }
            break;
        case 52: {
            field(&s);
            char *out = malloc(strlen(s) + 1); int n = 0, acc = 0, bits = 0;
            for (; *s; s++) { int v = b64v(*s); if (v < 0) continue; acc = (acc << 6) | v; bits += 6;
                if (bits >= 8) { bits -= 8; out[n++] = (char)((acc >> bits) & 255); } }
            cb_bytes(t, m_clip, out, n); free(out);
            break;
        }
        case 133: {
            char k = *s; int kind = k == 'A' ? 1 : k == 'B' ? 2 : k == 'C' ? 3 : k == 'D' ? 4 : 0;
            if (!kind || !t->env) break;
            field(&s);
            int code = kind == 4 && *s ? atoi(s) : 0;
            JNIEnv *e = t->env;
            (*e)->CallVoidMethod(e, t->self, m_prompt, kind, 0, (jboolean)(kind == 1), code, bytes(e, "", 0), bytes(e, s, (int)strlen(s)));
            break;
        }
    }
}

/* ---------- parser ---------- */

static void esc_final(Term *t, int c) {
    switch (c) {
        case '7': t->scx = t->cx; t->scy = t->cy; t->sfg = t->fg; t->sbg = t->bg; t->sfl = t->fl; break;
        case '8': t->cx = t->scx; t->cy = t->scy; t->fg = t->sfg; t->bg = t->sbg; t->fl = t->sfl; clamp_cursor(t); break;
        case 'D': linefeed(t); break;
        case 'E': t->cx = 0; linefeed(t); break;
        case 'M': reverse_index(t); break;
        case 'H': if (t->cx < 1024) t->tabs[t->cx] = 1; break;
        case 'c': {
            set_alt(t, 0, 1047);
            for (int y = 0; y < t->rows; y++) erase_cells(t, y, 0, t->cols);
            reset(t);
            if (t->env) (*t->env)->CallVoidMethod(t->env, t->self, m_reset);
            break;
        }
    }
}

static void control(Term *t, uint32_t c) {
    switch (c) {
        case 7: if (t->env) (*t->env)->CallVoidMethod(t->env, t->self, m_bell); break;
        case 8: if (t->cx > 0) t->cx--; t->wrapnext = 0; break;
        case 9: do t->cx++; while (t->cx < t->cols - 1 && !t->tabs[t->cx]); if (t->cx >= t->cols) t->cx = t->cols - 1; t->wrapnext = 0; break;
        case 10: case 11: case 12: linefeed(t); if (t->modes[M_LNM]) t->cx = 0; break;
        case 13: t->cx = 0; t->wrapnext = 0; break;
        case 27: t->state = S_ESC; t->inter = 0; break;
    }
}

static void feed(Term *t, uint32_t c) {
    switch (t->state) {
        case S_GROUND:
            if (c < 32 || c == 127) control(t, c); else put(t, c);
            return;
        case S_ESC:
            if (c == '[') { t->state = S_CSI; t->np = 0; t->priv = 0; t->inter = 0; memset(t->params, 0, sizeof t->params);
                            for (int i = 0; i < 32; i++) t->sub[i] = -1; return; }
            if (c == ']') { t->state = S_OSC; t->oscn = 0; return; }
            if (c == 'P') { t->state = S_DCS; return; }
            if (c == '(' || c == ')' || c == '*' || c == '+' || c == '#') { t->state = S_CHARSET; return; }
            t->state = S_GROUND; esc_final(t, (int)c); return;
        case S_CHARSET: t->state = S_GROUND; return;
        case S_CSI:
            if (c >= '0' && c <= '9') {
                if (t->np == 0) t->np = 1;
                int i = t->np - 1;
                if (t->sub[i] == -2) t->sub[i] = (int)(c - '0');
                else if (t->sub[i] >= 0) { if (t->sub[i] < 100000) t->sub[i] = t->sub[i] * 10 + (int)(c - '0'); }
                else if (t->params[i] < 100000) t->params[i] = t->params[i] * 10 + (int)(c - '0');
                return;
            }
            if (c == ';') { if (t->np == 0) t->np = 1; if (t->np < 32) t->np++; return; }
            if (c == ':') { if (t->np == 0) t->np = 1; if (t->sub[t->np - 1] == -1) t->sub[t->np - 1] = -2; return; }
            if (c == '?' || c == '>' || c == '<' || c == '=') { t->priv = (int)c; return; }
            if (c >= 0x20 && c <= 0x2F) { t->inter = (int)c; return; }
            if (c < 0x20) { control(t, c); return; }
            for (int i = 0; i < 32; i++) if (t->sub[i] == -2) t->sub[i] = -1;
            t->state = S_GROUND; csi(t, (int)c); return;
        case S_OSC:
            if (c == 7) { t->state = S_GROUND; osc(t); return; }
            if (c == 27) { t->state = S_OSC_ESC; return; }
            if (t->oscn < (int)sizeof t->osc - 5) {
                if (c < 0x80) t->osc[t->oscn++] = (char)c;
                else if (c < 0x800) { t->osc[t->oscn++] = (char)(0xC0 | (c >> 6)); t->osc[t->oscn++] = (char)(0x80 | (c & 63)); }
                else if (c < 0x10000) { t->osc[t->oscn++] = (char)(0xE0 | (c >> 12)); t->osc[t->oscn++] = (char)(0x80 | ((c >> 6) & 63)); t->osc[t->oscn++] = (char)(0x80 | (c & 63)); }
                else { t->osc[t->oscn++] = (char)(0xF0 | (c >> 18)); t->osc[t->oscn++] = (char)(0x80 | ((c >> 12) & 63)); t->osc[t->oscn++] = (char)(0x80 | ((c >> 6) & 63)); t->osc[t->oscn++] = (char)(0x80 | (c & 63)); }
            }
            return;
        case S_OSC_ESC: t->state = S_GROUND; osc(t); if (c != '\\') feed(t, c); return;
        case S_DCS: if (c == 27) t->state = S_DCS_ESC; return;
        case S_DCS_ESC: t->state = c == '\\' ? S_GROUND : S_DCS; return;
    }
}

static void write_bytes(Term *t, const uint8_t *d, int n) {
    for (int i = 0; i < n; i++) {
        uint8_t b = d[i];
        if (t->uneed) {
            if ((b & 0xC0) == 0x80) { t->ucp = (t->ucp << 6) | (b & 63); if (--t->uneed == 0) feed(t, t->ucp); continue; }
            t->uneed = 0; feed(t, 0xFFFD);
        }
        if (b < 0x80) feed(t, b);
        else if ((b & 0xE0) == 0xC0) { t->ucp = b & 31; t->uneed = 1; }
        else if ((b & 0xF0) == 0xE0) { t->ucp = b & 15; t->uneed = 2; }
        else if ((b & 0xF8) == 0xF0) { t->ucp = b & 7; t->uneed = 3; }
        else feed(t, 0xFFFD);
    }
    t->dirty = 1;
}

/* ---------- text out ---------- */

typedef struct { char *p; int n, cap; } Buf;
static void bput(Buf *b, const char *s, int n) {
    if (b->n + n + 1 > b->cap) { b->cap = (b->n + n + 1) * 2; b->p = realloc(b->p, b->cap); }
    memcpy(b->p + b->n, s, n); b->n += n;
}
static void bcp(Buf *b, uint32_t c) {
    char o[4]; int n;
    if (c < 0x80) { o[0] = (char)c; n = 1; }
    else if (c < 0x800) { o[0] = (char)(0xC0 | (c >> 6)); o[1] = (char)(0x80 | (c & 63)); n = 2; }
    else if (c < 0x10000) { o[0] = (char)(0xE0 | (c >> 12)); o[1] = (char)(0x80 | ((c >> 6) & 63)); o[2] = (char)(0x80 | (c & 63)); n = 3; }
    else { o[0] = (char)(0xF0 | (c >> 18)); o[1] = (char)(0x80 | ((c >> 12) & 63)); o[2] = (char)(0x80 | ((c >> 6) & 63)); o[3] = (char)(0x80 | (c & 63)); n = 4; }
    bput(b, o, n);
}

/* appends absolute row r columns [c0, c1], trailing blanks trimmed */
static void row_text(Term *t, Buf *b, int r, int c0, int c1) {
    Line *l = absline(t, r);
    if (!l) return;
    int end = c1;
    while (end >= c0 && (l->c[end].cp == 0 || l->c[end].cp == ' ')) end--;
    for (int x = c0; x <= end; x++) {
        if (l->c[x].fl & F_SPACER) continue;
        bcp(b, l->c[x].cp ? l->c[x].cp : ' ');
    }
}

/* ---------- JNI ---------- */

#define T ((Term *)(intptr_t)h)
#define JF(ret, name) JNIEXPORT ret JNICALL Java_com_torsano_terminal_emulator_TerminalEmulator_##name

JF(jlong, nativeCreate)(JNIEnv *env, jobject self, jint cols, jint rows, jstring xt) {
    jclass k = (*env)->GetObjectClass(env, self);
    m_bell = (*env)->GetMethodID(env, k, "onNativeBell", "()V");
    m_clip = (*env)->GetMethodID(env, k, "onNativeClipboardWrite", "([B)V");
    m_notif = (*env)->GetMethodID(env, k, "onNativeDesktopNotification", "([B[B)V");
    m_status = (*env)->GetMethodID(env, k, "onNativeProgramStatus", "(III[B[B[B[B)V");
    m_pwd = (*env)->GetMethodID(env, k, "onNativePwdChanged", "([B)V");
    m_reset = (*env)->GetMethodID(env, k, "onNativeReset", "()V");
    m_prompt = (*env)->GetMethodID(env, k, "onNativeSemanticPrompt", "(IIZI[B[B)V");
    m_title = (*env)->GetMethodID(env, k, "onNativeTitleChanged", "([B)V");
    m_pty = (*env)->GetMethodID(env, k, "onNativeWritePty", "([B)V");
    if (cols <= 0 || rows <= 0 || !m_pty) return 0;
    Term *t = calloc(1, sizeof(Term));
    t->self = (*env)->NewGlobalRef(env, self);
    t->cols = cols > 1024 ? 1024 : cols; t->rows = rows; t->maxsb = 10000;
    t->dfg = 0xFFFFFF; t->dbg = 0;
    const char *x = (*env)->GetStringUTFChars(env, xt, NULL);
    snprintf(t->xtv, sizeof t->xtv, "%s", x);
    (*env)->ReleaseStringUTFChars(env, xt, x);
    t->prin = rows; t->pri = calloc(rows, sizeof(Line *));
    for (int i = 0; i < rows; i++) t->pri[i] = newline(t);
    reset(t);
    t->dirty = 1;
    return (jlong)(intptr_t)t;
}

JF(void, nativeDestroy)(JNIEnv *env, jobject self, jlong h) {
    Term *t = T;
    for (int i = 0; i < t->prin; i++) free(t->pri[i]);
    free(t->pri);
    if (t->alt) { for (int i = 0; i < t->rows; i++) free(t->alt[i]); free(t->alt); }
    for (int i = 0; i < t->nlinks; i++) free(t->links[i]);
    free(t->links);
    (*env)->DeleteGlobalRef(env, t->self);
    free(t);
}

JF(void, nativeWrite)(JNIEnv *env, jobject self, jlong h, jbyteArray data, jint len) {
    Term *t = T;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    t->env = env;
    write_bytes(t, (uint8_t *)d, len);
    t->env = NULL;
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
}

JF(jboolean, nativeGetInfo)(JNIEnv *env, jobject self, jlong h, jintArray out, jintArray modes) {
    Term *t = T;
    jint o[11];
    o[0] = t->cols; o[1] = t->rows; o[2] = t->cx; o[3] = t->cy; o[4] = t->modes[M_DECTCEM];
    o[5] = t->modes[M_ALT]; o[6] = total(t); o[7] = t->modes[M_ALT] ? 0 : t->viewtop; o[8] = t->rows;
    o[9] = t->kittyn ? t->kitty[t->kittyn - 1] : 0;
    int n = (*env)->GetArrayLength(env, modes), bits = 0;
    jint *m = (*env)->GetIntArrayElements(env, modes, NULL);
    for (int i = 0; i < n && i < 31; i++) {
        int ansi = (m[i] & 0x10000) != 0, idx = mode_index(m[i] & 0xFFFF, ansi);
        if (idx >= 0 && t->modes[idx]) bits |= 1 << i;
    }
    (*env)->ReleaseIntArrayElements(env, modes, m, JNI_ABORT);
    o[10] = bits;
    (*env)->SetIntArrayRegion(env, out, 0, 11, o);
    return JNI_TRUE;
}

JF(jboolean, nativeGetMode)(JNIEnv *env, jobject self, jlong h, jint mode, jboolean ansi) {
    int i = mode_index(mode, ansi);
    return i >= 0 && T->modes[i];
}

JF(jboolean, nativeResize)(JNIEnv *env, jobject self, jlong h, jint cols, jint rows, jint cw, jint ch) {
    Term *t = T;
    if (cols > 1024) cols = 1024;
    t->cellw = cw; t->cellh = ch;
    int alt = t->modes[M_ALT];
    if (alt) set_alt(t, 0, 1047);
    /* rows: grow pulls lines back from history, shrink pushes lines above the cursor into it */
    if (rows > t->rows) {
        int need = rows - t->prin; int pull = rows - t->rows;
        if (need > 0) {
            t->pri = realloc(t->pri, sizeof(Line *) * rows);
            memmove(t->pri + need, t->pri, sizeof(Line *) * t->prin);
            for (int i = 0; i < need; i++) t->pri[i] = newline(t);
            t->prin = rows;
        }
        t->cy += pull - (need > 0 ? need : 0);
    } else if (rows < t->rows) {
        int cut = t->rows - rows, below = t->rows - 1 - t->cy;
        int drop = cut < below ? cut : below;
        for (int i = 0; i < drop; i++) { free(t->pri[t->prin - 1]); t->prin--; }
        t->cy -= cut - drop;
    }
    t->rows = rows;
    if (cols != t->cols) {
        for (int i = 0; i < t->prin; i++) {
            Line *l = realloc(t->pri[i], sizeof(Line) + sizeof(Cell) * cols);
            for (int x = t->cols; x < cols; x++) clearcell(t, &l->c[x]);
            t->pri[i] = l;
        }
        t->cols = cols;
    }
    t->top = 0; t->bot = rows - 1;
    t->viewtop = astart(t);
    if (alt) set_alt(t, 1, 1047);
    clamp_cursor(t);
    t->sel = 0; t->dirty = 1;
    return JNI_TRUE;
}

JF(void, nativeScroll)(JNIEnv *env, jobject self, jlong h, jint mode, jlong delta) {
    Term *t = T;
    if (t->modes[M_ALT]) return;
    int a = astart(t);
    if (mode == 0) t->viewtop = 0;
    else if (mode == 1) t->viewtop = a;
    else { long v = t->viewtop + delta; if (v < 0) v = 0; if (v > a) v = a; t->viewtop = (int)v; }
    t->dirty = 1;
}

JF(jint, nativeSnapshot)(JNIEnv *env, jobject self, jlong h, jintArray cps, jintArray fgs, jintArray bgs,
                         jintArray fls, jintArray offs, jintArray sels, jintArray rfl, jcharArray text,
                         jintArray header, jboolean followLive, jint blankBelow) {
    Term *t = T;
    int top = t->modes[M_ALT] ? 0 : t->viewtop;
    int below = total(t) - top - t->rows;
    int next = blankBelow < below ? blankBelow : below;
    if (next < 0) next = 0;
    int rows = t->rows + next, cols = t->cols, cells = rows * cols;
    if ((*env)->GetArrayLength(env, cps) < cells) return cells;
    int tcap = (*env)->GetArrayLength(env, text);
    jint *cp = (*env)->GetIntArrayElements(env, cps, NULL), *fg = (*env)->GetIntArrayElements(env, fgs, NULL),
         *bg = (*env)->GetIntArrayElements(env, bgs, NULL), *fl = (*env)->GetIntArrayElements(env, fls, NULL),
         *of = (*env)->GetIntArrayElements(env, offs, NULL), *se = (*env)->GetIntArrayElements(env, sels, NULL),
         *rf = (*env)->GetIntArrayElements(env, rfl, NULL);
    jchar *tx = (*env)->GetCharArrayElements(env, text, NULL);
    int tl = 0, overflow = 0;
    int s0r = t->ssr, s0c = t->ssc, s1r = t->ser, s1c = t->sec;
    if (s0r > s1r || (s0r == s1r && s0c > s1c)) { s0r = t->ser; s0c = t->sec; s1r = t->ssr; s1c = t->ssc; }
    for (int y = 0; y < rows; y++) {
        Line *l = absline(t, top + y);
        int rtl = 0;
        for (int x = 0; x < cols; x++) {
            int i = y * cols + x;
            Cell *c = &l->c[x];
            cp[i] = c->cp; fg[i] = c->fg; bg[i] = c->bg; fl[i] = c->fl;
            of[i] = tl;
            if (is_rtl(c->cp)) rtl = 1;
            if (c->cp && !(c->fl & F_SPACER)) {
                if (c->cp >= 0x10000) {
                    if (tl + 2 <= tcap) { tx[tl] = (jchar)(0xD800 + ((c->cp - 0x10000) >> 10)); tx[tl + 1] = (jchar)(0xDC00 + ((c->cp - 0x10000) & 0x3FF)); }
                    else overflow = 1;
                    tl += 2;
                } else { if (tl < tcap) tx[tl] = (jchar)c->cp; else overflow = 1; tl++; }
            }
        }
        rf[y] = rtl;
        int ar = top + y;
        se[y] = (t->sel && ar >= s0r && ar <= s1r) ? (((ar == s0r ? s0c : 0) << 16) | (ar == s1r ? s1c : cols - 1)) : -1;
    }
    of[cells] = tl;
    jint hd[12];
    int cyv = astart(t) + t->cy - top;
    hd[0] = cols; hd[1] = t->rows; hd[2] = t->frozen ? 0 : (t->dirty ? 2 : 0);
    hd[3] = cyv >= 0 && cyv < t->rows; hd[4] = t->cx; hd[5] = cyv; hd[6] = t->modes[M_DECTCEM];
    hd[7] = 1; hd[8] = t->cstyle;
    hd[9] = hd[3] && (absline(t, top + cyv)->c[t->cx].fl & F_SPACER) ? 1 : 0;
    hd[10] = tl; hd[11] = next;
    if (!t->frozen) t->dirty = 0;
    (*env)->SetIntArrayRegion(env, header, 0, 12, hd);
    (*env)->ReleaseIntArrayElements(env, cps, cp, 0); (*env)->ReleaseIntArrayElements(env, fgs, fg, 0);
    (*env)->ReleaseIntArrayElements(env, bgs, bg, 0); (*env)->ReleaseIntArrayElements(env, fls, fl, 0);
    (*env)->ReleaseIntArrayElements(env, offs, of, 0); (*env)->ReleaseIntArrayElements(env, sels, se, 0);
    (*env)->ReleaseIntArrayElements(env, rfl, rf, 0); (*env)->ReleaseCharArrayElements(env, text, tx, 0);
    return overflow ? -2 : cells;
}

JF(jbyteArray, nativeFormatPlain)(JNIEnv *env, jobject self, jlong h) {
    Term *t = T;
    Buf b = { 0 };
    int a = astart(t);
    for (int y = 0; y < t->rows; y++) { if (y) bput(&b, "\n", 1); row_text(t, &b, a + y, 0, t->cols - 1); }
    jbyteArray r = bytes(env, b.p, b.n); free(b.p); return r;
}

JF(jbyteArray, nativeHyperlinkAt)(JNIEnv *env, jobject self, jlong h, jint row, jint col) {
    Term *t = T;
    Line *l = absline(t, row);
    if (!l || col >= t->cols || !l->c[col].link) return NULL;
    const char *u = t->links[l->c[col].link - 1];
    return bytes(env, u, (int)strlen(u));
}

JF(void, nativeClearSelection)(JNIEnv *env, jobject self, jlong h) { T->sel = 0; T->dirty = 1; }

JF(jboolean, nativeSelectRange)(JNIEnv *env, jobject self, jlong h, jint c0, jint r0, jint c1, jint r1) {
    Term *t = T;
    if (r0 >= total(t) || r1 >= total(t)) return JNI_FALSE;
    if (c0 >= t->cols) c0 = t->cols - 1;
    if (c1 >= t->cols) c1 = t->cols - 1;
    t->sel = 1; t->ssc = c0; t->ssr = r0; t->sec = c1; t->ser = r1; t->dirty = 1;
    return JNI_TRUE;
}

static int wclass(uint32_t c) { return c == 0 || c == ' ' ? 0 : (c < 128 && strchr("\"'`()[]{}<>|;,", (int)c)) ? 2 : 1; }

JF(jboolean, nativeSelectWord)(JNIEnv *env, jobject self, jlong h, jint col, jint row) {
    Term *t = T;
    Line *l = absline(t, row);
    if (!l || col >= t->cols) return JNI_FALSE;
    if (l->c[col].fl & F_SPACER && col > 0) col--;
    int k = wclass(l->c[col].cp);
    if (k == 0) return JNI_FALSE;
    int a = col, b = col;
    while (a > 0 && wclass(l->c[a - 1].cp) == k) a--;
    while (b < t->cols - 1 && (wclass(l->c[b + 1].cp) == k || (l->c[b + 1].fl & F_SPACER))) b++;
    t->sel = 1; t->ssc = a; t->ssr = row; t->sec = b; t->ser = row; t->dirty = 1;
    return JNI_TRUE;
}

JF(jboolean, nativeSelectAll)(JNIEnv *env, jobject self, jlong h) {
    Term *t = T;
    t->sel = 1; t->ssc = 0; t->ssr = 0; t->sec = t->cols - 1; t->ser = total(t) - 1; t->dirty = 1;
    return JNI_TRUE;
}

JF(jboolean, nativeSelectionRange)(JNIEnv *env, jobject self, jlong h, jintArray out) {
    Term *t = T;
    if (!t->sel) return JNI_FALSE;
    jint o[4] = { t->ssc, t->ssr, t->sec, t->ser };
    (*env)->SetIntArrayRegion(env, out, 0, 4, o);
    return JNI_TRUE;
}

JF(jbyteArray, nativeSelectionText)(JNIEnv *env, jobject self, jlong h) {
    Term *t = T;
    if (!t->sel) return NULL;
    int r0 = t->ssr, c0 = t->ssc, r1 = t->ser, c1 = t->sec;
    if (r0 > r1 || (r0 == r1 && c0 > c1)) { r0 = t->ser; c0 = t->sec; r1 = t->ssr; c1 = t->ssc; }
    Buf b = { 0 };
    bput(&b, "", 0);
    for (int r = r0; r <= r1; r++) {
        row_text(t, &b, r, r == r0 ? c0 : 0, r == r1 ? c1 : t->cols - 1);
        Line *l = absline(t, r);
        if (r < r1 && !(l && l->wrapped)) bput(&b, "\n", 1);
    }
    jbyteArray res = bytes(env, b.p, b.n); free(b.p); return res;
}

JF(jbyteArray, nativeSetColors)(JNIEnv *env, jobject self, jlong h, jint fg, jint bg, jint cur, jintArray pal) {
    Term *t = T;
    t->dfg = fg & 0xFFFFFF; t->dbg = bg & 0xFFFFFF; t->dcur = cur & 0xFFFFFF; t->dirty = 1;
    return NULL;
}

JF(void, nativeSetRenderFrozen)(JNIEnv *env, jobject self, jlong h, jboolean f) { T->frozen = f; if (!f) T->dirty = 1; }

JF(void, nativeSetScrollbackMaxLines)(JNIEnv *env, jobject self, jlong h, jint max) {
    Term *t = T;
    t->maxsb = max < 0 ? 0 : max;
    int sb = t->prin - t->rows;
    if (sb > t->maxsb && !t->modes[M_ALT]) {
        int drop = sb - t->maxsb;
        for (int i = 0; i < drop; i++) free(t->pri[i]);
        memmove(t->pri, t->pri + drop, sizeof(Line *) * (t->prin - drop));
        t->prin -= drop; t->viewtop = t->viewtop - drop < 0 ? 0 : t->viewtop - drop; t->sel = 0;
    }
}

JF(jboolean, nativeIsTextKeyEncoding)(JNIEnv *env, jobject self, jlong h) {
    Term *t = T;
    return t->kittyn && (t->kitty[t->kittyn - 1] & 8);
}

JF(jbyteArray, nativePaste)(JNIEnv *env, jobject self, jlong h, jbyteArray text, jboolean bracketed) {
    int n = (*env)->GetArrayLength(env, text);
    jbyte *d = (*env)->GetByteArrayElements(env, text, NULL);
    Buf b = { 0 };
    if (bracketed) bput(&b, "\033[200~", 6);
    for (int i = 0; i < n; i++) {
        char c = (char)d[i];
        if (c == '\n') c = '\r';
        if (bracketed && c == 27) continue;
        bput(&b, &c, 1);
    }
    if (bracketed) bput(&b, "\033[201~", 6);
    (*env)->ReleaseByteArrayElements(env, text, d, JNI_ABORT);
    jbyteArray r = bytes(env, b.p, b.n); free(b.p); return r;
}

JF(jbyteArray, nativeEncodeKey)(JNIEnv *env, jobject self, jlong h, jint key, jint action, jint mods,
                                jboolean utf8, jint consumed, jint unshifted) {
    Term *t = T;
    if (action == 0) return NULL;
    int shift = mods & 1, alt = (mods & 2) != 0, ctrl = (mods & 0x11000) != 0;
    int m = 1 + shift + (alt ? 2 : 0) + (ctrl ? 4 : 0);
    char o[32]; int n = 0;
    const char *cur = "ABCD";
    switch (key) {
        case 19: case 20: case 21: case 22: case 122: case 123: {
            char f = key == 122 ? 'H' : key == 123 ? 'F' : cur[key == 19 ? 0 : key == 20 ? 1 : key == 22 ? 2 : 3];
            if (m > 1) n = sprintf(o, "\033[1;%d%c", m, f);
            else n = sprintf(o, t->modes[M_DECCKM] ? "\033O%c" : "\033[%c", f);
            break;
        }
        case 92: case 93: case 124: case 112: {
            int c = key == 92 ? 5 : key == 93 ? 6 : key == 124 ? 2 : 3;
            n = m > 1 ? sprintf(o, "\033[%d;%d~", c, m) : sprintf(o, "\033[%d~", c);
            break;
        }
        case 131: case 132: case 133: case 134:
            n = m > 1 ? sprintf(o, "\033[1;%d%c", m, 'P' + key - 131) : sprintf(o, "\033O%c", 'P' + key - 131);
            break;
        case 67: n = sprintf(o, "%s%c", alt ? "\033" : "", ctrl ? 8 : 127); break;
        case 61: n = shift ? sprintf(o, "\033[Z") : sprintf(o, "\t"); break;
        case 66: n = sprintf(o, "%s%s", alt ? "\033" : "", t->modes[M_LNM] ? "\r\n" : "\r"); break;
        case 111: n = sprintf(o, "\033"); break;
        default: {
            static const int fk[] = { 15, 17, 18, 19, 20, 21, 23, 24 }, fk2[] = { 25, 26, 28, 29, 31, 32, 33, 34 };
            if (key >= 135 && key <= 142) { int c = fk[key - 135]; n = m > 1 ? sprintf(o, "\033[%d;%d~", c, m) : sprintf(o, "\033[%d~", c); break; }
            if (key >= 326 && key <= 333) { int c = fk2[key - 326]; n = m > 1 ? sprintf(o, "\033[%d;%d~", c, m) : sprintf(o, "\033[%d~", c); break; }
            int c = -1;
            if (key >= 29 && key <= 54) c = (shift ? 'A' : 'a') + key - 29;
            else if (key >= 7 && key <= 16) c = '0' + key - 7;
            else if (key == 62) c = ' ';
            else if (unshifted > 0 && unshifted < 128) c = unshifted;
            if (c < 0) return NULL;
            if (ctrl) { if (c == ' ' || c == '@' || c == '2') c = 0; else if ((c | 32) >= 'a' && (c | 32) <= 'z') c &= 0x1f; }
            if (alt) o[n++] = 27;
            o[n++] = (char)c;
        }
    }
    return bytes(env, o, n);
}

JF(jbyteArray, nativeEncodeMouse)(JNIEnv *env, jobject self, jlong h, jint action, jint button, jint mods,
                                  jfloat xpx, jfloat ypx) {
    Term *t = T;
    int any = t->modes[M_M1003], btn = t->modes[M_M1002], norm = t->modes[M_M1000] || t->modes[M_M1001], x10 = t->modes[M_X10];
    if (!any && !btn && !norm && !x10) return NULL;
    if (action == 2 && !(any || (btn && button != 0))) return NULL;
    if (action == 1 && x10 && !norm && !btn && !any) return NULL;
    int cw = t->cellw > 0 ? t->cellw : 1, ch = t->cellh > 0 ? t->cellh : 1;
    int x = (int)(xpx / cw) + 1, y = (int)(ypx / ch) + 1;
    if (x < 1) x = 1; if (y < 1) y = 1; if (x > t->cols) x = t->cols; if (y > t->rows) y = t->rows;
    int b;
    switch (button) {
        case 1: b = 0; break; case 3: b = 1; break; case 2: b = 2; break;
        case 4: b = 64; break; case 5: b = 65; break; case 6: b = 66; break; case 7: b = 67; break;
        default: b = 3;
    }
    if (b >= 64 && action == 1) return NULL;
    if (action == 2) b += 32;
    if (mods & 1) b += 4;
    if (mods & 2) b += 8;
    if (mods & 0x11000) b += 16;
    char o[64]; int n;
    if (t->modes[M_M1006]) n = sprintf(o, "\033[<%d;%d;%d%c", b, x, y, action == 1 ? 'm' : 'M');
    else {
        if (action == 1) b = (b & ~3) | 3;
        if (t->modes[M_M1015]) n = sprintf(o, "\033[%d;%d;%dM", b + 32, x, y);
        else {
            if (x > 223) x = 223; if (y > 223) y = 223;
            n = sprintf(o, "\033[M%c%c%c", 32 + b, 32 + x, 32 + y);
        }
    }
    return bytes(env, o, n);
}
