/* Stand-in for the SDK's native crash library mdkCrashReport: MomoNativeCrash.initial(dir) catches fatal signals and writes a report file into dir. */
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

static const int SIGNALS[] = {SIGSEGV, SIGBUS, SIGFPE, SIGILL, SIGABRT};
#define SIGNAL_COUNT (sizeof(SIGNALS) / sizeof(SIGNALS[0]))
static struct sigaction old_actions[SIGNAL_COUNT];
static char log_dir[1024];
static int installed;

/* Appends the decimal (base 10) or hex (base 16) text of v to buf at pos; async-signal-safe. */
static size_t put_num(char *buf, size_t pos, size_t cap, unsigned long v, unsigned base) {
    char tmp[32];
    int n = 0;
    do {
        tmp[n++] = "0123456789abcdef"[v % base];
        v /= base;
    } while (v && n < (int) sizeof(tmp));
    while (n > 0 && pos + 1 < cap) {
        buf[pos++] = tmp[--n];
    }
    buf[pos] = 0;
    return pos;
}

static size_t put_str(char *buf, size_t pos, size_t cap, const char *s) {
    while (*s && pos + 1 < cap) {
        buf[pos++] = *s++;
    }
    buf[pos] = 0;
    return pos;
}

static const char *signal_name(int sig) {
    switch (sig) {
        case SIGSEGV: return "SIGSEGV";
        case SIGBUS: return "SIGBUS";
        case SIGFPE: return "SIGFPE";
        case SIGILL: return "SIGILL";
        case SIGABRT: return "SIGABRT";
        default: return "SIGNAL";
    }
}

static void write_report(int sig, siginfo_t *info) {
    char path[1200];
    char text[512];
    unsigned long now = (unsigned long) time(NULL);
    size_t p = put_str(path, 0, sizeof(path), log_dir);
    p = put_str(path, p, sizeof(path), "/native_crash_");
    p = put_num(path, p, sizeof(path), now, 10);
    put_str(path, p, sizeof(path), ".txt");

    size_t t = put_str(text, 0, sizeof(text), "native crash\nsignal: ");
    t = put_num(text, t, sizeof(text), (unsigned long) sig, 10);
    t = put_str(text, t, sizeof(text), " (");
    t = put_str(text, t, sizeof(text), signal_name(sig));
    t = put_str(text, t, sizeof(text), ")\ncode: ");
    t = put_num(text, t, sizeof(text), (unsigned long) (info ? info->si_code : 0), 10);
    t = put_str(text, t, sizeof(text), "\nfault address: 0x");
    t = put_num(text, t, sizeof(text), (unsigned long) (info ? info->si_addr : 0), 16);
    t = put_str(text, t, sizeof(text), "\npid: ");
    t = put_num(text, t, sizeof(text), (unsigned long) getpid(), 10);
    t = put_str(text, t, sizeof(text), "\ntime: ");
    t = put_num(text, t, sizeof(text), now, 10);
    t = put_str(text, t, sizeof(text), "\n");

    int fd = open(path, O_WRONLY | O_CREAT | O_APPEND, 0644);
    if (fd >= 0) {
        ssize_t ignored = write(fd, text, t);
        (void) ignored;
        close(fd);
    }
}

static void handler(int sig, siginfo_t *info, void *context) {
    unsigned i;
    for (i = 0; i < SIGNAL_COUNT && SIGNALS[i] != sig; i++) {
    }
    if (i == SIGNAL_COUNT) {
        return;
    }
    struct sigaction *old = &old_actions[i];
    /* A runtime (the Java VM) uses some faults itself: hand them on first; if its handler returns,
       the fault was its own and no crash happened. A real crash ends in abort, caught here as SIGABRT. */
    if (sig != SIGABRT && (old->sa_flags & SA_SIGINFO) && old->sa_sigaction != NULL) {
        old->sa_sigaction(sig, info, context);
        return;
    }
    if (sig != SIGABRT && !(old->sa_flags & SA_SIGINFO) && old->sa_handler != SIG_DFL && old->sa_handler != SIG_IGN) {
        old->sa_handler(sig);
        return;
    }
    write_report(sig, info);
    sigaction(sig, old, NULL);
    raise(sig);
}

JNIEXPORT void JNICALL
Java_com_talvetra_gamesdk_crash_MomoNativeCrash_initial(JNIEnv *env, jobject thiz, jstring dir) {
    if (dir == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, dir, NULL);
    if (chars == NULL) {
        return;
    }
    strncpy(log_dir, chars, sizeof(log_dir) - 1);
    log_dir[sizeof(log_dir) - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, dir, chars);
    if (installed) {
        return;
    }
    struct sigaction action;
    memset(&action, 0, sizeof(action));
    sigemptyset(&action.sa_mask);
    action.sa_sigaction = handler;
    action.sa_flags = SA_SIGINFO | SA_ONSTACK | SA_RESTART;
    for (unsigned i = 0; i < SIGNAL_COUNT; i++) {
        sigaction(SIGNALS[i], &action, &old_actions[i]);
    }
    installed = 1;
}
