/*
 * Stand-in for the vendor serial-port library "commlogic" (commlogic-64.so), loaded by
 * ru.torteza.io.util.NativeLoader. It implements the native methods of BasePort, PortScanner,
 * SerialPort, UsbPort and ParallelPort with POSIX calls on Linux. The open descriptor is kept in
 * BasePort.fd, the read timeout (milliseconds) is taken from BasePort.timeout at each read.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <sys/file.h>
#include <sys/ioctl.h>
#include <linux/lp.h>
#include <linux/serial.h>

#define PKG "ru/torteza/io/"

static void throw_(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static void throw_errno(JNIEnv *env, const char *what) {
    char buf[512];
    snprintf(buf, sizeof buf, "%s: %s", what, strerror(errno));
    throw_(env, "java/io/IOException", buf);
}

static jfieldID field(JNIEnv *env, jobject self, const char *name) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, "I");
}

static int raw_fd(JNIEnv *env, jobject self) {
    return (*env)->GetIntField(env, self, field(env, self, "fd"));
}

/* The descriptor of an open port, or -1 with PortNotOpenException thrown. */
static int port_fd(JNIEnv *env, jobject self) {
    int fd = raw_fd(env, self);
    if (fd < 0) throw_(env, PKG "PortNotOpenException", "Port is not open");
    return fd;
}

/* Waits up to the port timeout for input: 1 ready, 0 timed out, -1 error (thrown). */
static int wait_in(JNIEnv *env, jobject self, int fd) {
    struct pollfd p = {fd, POLLIN, 0};
    int r;
    do r = poll(&p, 1, (*env)->GetIntField(env, self, field(env, self, "timeout")));
    while (r < 0 && errno == EINTR);
    if (r < 0) throw_errno(env, "poll");
    return r;
}

/* Reads what is there, at most max bytes: count read, or -1 with an exception thrown. */
static int read_some(JNIEnv *env, int fd, char *buf, int max) {
    int n = 0;
    if (ioctl(fd, FIONREAD, &n) < 0 || n <= 0 || n > max) n = max;
    int r = read(fd, buf, n);
    if (r > 0) return r;
    if (r < 0 && (errno == EAGAIN || errno == EINTR)) return 0;
    if (r == 0) errno = EIO;
    throw_errno(env, "read");
    return -1;
}

static jbyteArray to_array(JNIEnv *env, const char *buf, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) buf);
    return a;
}

/*
 * Reads up to size bytes; each wait for more data lasts the port timeout. With exact set, a timeout
 * before size bytes throws, otherwise what was read is returned. With first_only it returns after
 * the first data that arrive.
 */
static jbyteArray do_read(JNIEnv *env, jobject self, int size, int exact, int first_only) {
    int fd = port_fd(env, self);
    if (fd < 0) return NULL;
    char *buf = malloc(size);
    int got = 0;
    jbyteArray res = NULL;
    while (got < size) {
        int w = wait_in(env, self, fd);
        if (w < 0) goto out;
        if (w == 0) {
            if (exact) {
                char msg[128];
                snprintf(msg, sizeof msg, "Read timeout: %d of %d bytes received", got, size);
                throw_(env, "java/io/IOException", msg);
                goto out;
            }
            break;
        }
        int r = read_some(env, fd, buf + got, size - got);
        if (r < 0) goto out;
        got += r;
        if (first_only && got > 0) break;
    }
    res = to_array(env, buf, got);
out:
    free(buf);
    return res;
}

/* Size for a read of what has arrived: the pending count, or a buffer's worth when none yet. */
static int pending(int fd) {
    int n = 0;
    if (ioctl(fd, FIONREAD, &n) < 0 || n < 1) n = 4096;
    return n;
}

static void do_write(JNIEnv *env, jobject self, const char *data, int len) {
    int fd = port_fd(env, self);
    if (fd < 0) return;
    while (len > 0) {
        int r = write(fd, data, len);
        if (r > 0) { data += r; len -= r; continue; }
        if (r < 0 && errno == EINTR) continue;
        if (r < 0 && errno == EAGAIN) {
            struct pollfd p = {fd, POLLOUT, 0};
            if (poll(&p, 1, (*env)->GetIntField(env, self, field(env, self, "timeout"))) > 0) continue;
            throw_(env, "java/io/IOException", "Write timeout");
            return;
        }
        throw_errno(env, "write");
        return;
    }
}

/* Opens the device exclusively; tty says whether a terminal is the right kind of port. */
static void open_port(JNIEnv *env, jobject self, jstring jname, int tty) {
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    char msg[512];
    int fd = open(name, O_RDWR | O_NOCTTY | O_NONBLOCK);
    if (fd < 0) {
        snprintf(msg, sizeof msg, "%s: %s", name, strerror(errno));
        if (errno == ENOENT || errno == ENXIO || errno == ENODEV) throw_(env, PKG "PortNotExistException", msg);
        else if (errno == EBUSY) throw_(env, PKG "PortBusyException", msg);
        else throw_(env, "java/io/IOException", msg);
    } else if (isatty(fd) != tty) {
        close(fd);
        snprintf(msg, sizeof msg, "%s is %sa terminal", name, tty ? "not " : "");
        throw_(env, PKG "WrongTypePortException", msg);
    } else if (flock(fd, LOCK_EX | LOCK_NB) < 0) {
        close(fd);
        snprintf(msg, sizeof msg, "%s is used by another program", name);
        throw_(env, PKG "PortBusyException", msg);
    } else {
        struct termios t;
        if (tty && tcgetattr(fd, &t) == 0) {
            cfmakeraw(&t);
            t.c_cflag |= CLOCAL | CREAD;
            t.c_cc[VMIN] = 0;
            t.c_cc[VTIME] = 0;
            tcsetattr(fd, TCSANOW, &t);
        }
        (*env)->SetIntField(env, self, field(env, self, "fd"), fd);
    }
    (*env)->ReleaseStringUTFChars(env, jname, name);
}

/* Reads the line settings into t: the descriptor, or -1 with an exception thrown. */
static int get_attr(JNIEnv *env, jobject self, struct termios *t) {
    int fd = port_fd(env, self);
    if (fd < 0) return -1;
    if (tcgetattr(fd, t) < 0) { throw_errno(env, "tcgetattr"); return -1; }
    return fd;
}

static void set_attr(JNIEnv *env, int fd, struct termios *t) {
    if (tcsetattr(fd, TCSANOW, t) < 0) throw_errno(env, "tcsetattr");
}

static void set_lines(JNIEnv *env, jobject self, int bits, jboolean level) {
    int fd = port_fd(env, self);
    if (fd >= 0 && ioctl(fd, level ? TIOCMBIS : TIOCMBIC, &bits) < 0) throw_errno(env, "modem lines");
}

static jboolean get_line(JNIEnv *env, jobject self, int bit) {
    int fd = port_fd(env, self), s = 0;
    if (fd < 0) return JNI_FALSE;
    if (ioctl(fd, TIOCMGET, &s) < 0) { throw_errno(env, "TIOCMGET"); return JNI_FALSE; }
    return (s & bit) != 0;
}

static int lp_status(JNIEnv *env, jobject self) {
    int fd = port_fd(env, self), s = 0;
    if (fd < 0) return 0;
    if (ioctl(fd, LPGETSTATUS, &s) < 0) throw_errno(env, "LPGETSTATUS");
    return s;
}

/*
 * Device names in dir starting with one of the prefixes and a number, in natural order. With uart
 * set, a /dev/ttyS slot whose UART the kernel does not know (no port behind it) is left out.
 */
static jobjectArray list_dev(JNIEnv *env, const char *dir, const char *const *prefixes, int uart) {
    struct dirent **ents;
    int n = scandir(dir, &ents, NULL, versionsort), count = 0;
    char **names = malloc(sizeof(char *) * (n > 0 ? n : 1));
    for (int i = 0; i < n; i++) {
        const char *d = ents[i]->d_name;
        for (const char *const *p = prefixes; *p; p++) {
            size_t l = strlen(*p);
            if (strncmp(d, *p, l) != 0 || d[l] == 0 || strspn(d + l, "0123456789") != strlen(d + l)) continue;
            char path[512];
            snprintf(path, sizeof path, "%s/%s", dir, d);
            if (uart && strcmp(*p, "ttyS") == 0) {
                struct serial_struct ss;
                int fd = open(path, O_RDWR | O_NOCTTY | O_NONBLOCK);
                int absent = fd < 0 ? errno != EACCES : ioctl(fd, TIOCGSERIAL, &ss) == 0 && ss.type == PORT_UNKNOWN;
                if (fd >= 0) close(fd);
                if (absent) break;
            }
            names[count++] = strdup(path);
            break;
        }
        free(ents[i]);
    }
    if (n >= 0) free(ents);
    jobjectArray res = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        jstring s = (*env)->NewStringUTF(env, names[i]);
        (*env)->SetObjectArrayElement(env, res, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(names[i]);
    }
    free(names);
    return res;
}

/* ---- BasePort ---- */

JNIEXPORT jboolean JNICALL Java_ru_torteza_io_BasePort_isOpenNative(JNIEnv *env, jobject self) {
    int fd = raw_fd(env, self);
    return fd >= 0 && fcntl(fd, F_GETFD) != -1;
}

JNIEXPORT jstring JNICALL Java_ru_torteza_io_BasePort_getVersionNative(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "posix-1.0");
}

JNIEXPORT void JNICALL Java_ru_torteza_io_BasePort_closeNative(JNIEnv *env, jobject self) {
    int fd = raw_fd(env, self);
    if (fd >= 0) close(fd);
    (*env)->SetIntField(env, self, field(env, self, "fd"), -1);
}

JNIEXPORT jint JNICALL Java_ru_torteza_io_BasePort_avaliableNative(JNIEnv *env, jobject self) {
    int fd = port_fd(env, self), n = 0;
    if (fd >= 0 && ioctl(fd, FIONREAD, &n) < 0) throw_errno(env, "FIONREAD");
    return n;
}

/* Waits up to the timeout for data and returns what has arrived; empty when nothing came. */
JNIEXPORT jbyteArray JNICALL Java_ru_torteza_io_BasePort_tryReadNative__(JNIEnv *env, jobject self) {
    int fd = raw_fd(env, self);
    return do_read(env, self, fd < 0 ? 1 : pending(fd), 0, 1);
}

/* Collects up to maxSize bytes until a wait times out; returns what was read, maybe empty. */
JNIEXPORT jbyteArray JNICALL Java_ru_torteza_io_BasePort_tryReadNative__I(JNIEnv *env, jobject self, jint maxSize) {
    return do_read(env, self, maxSize, 0, 0);
}

/* Blocks until data come and returns them; IOException when none came within the timeout. */
JNIEXPORT jbyteArray JNICALL Java_ru_torteza_io_BasePort_readNative__(JNIEnv *env, jobject self) {
    int fd = raw_fd(env, self);
    jbyteArray a = do_read(env, self, fd < 0 ? 1 : pending(fd), 0, 1);
    if (a && (*env)->GetArrayLength(env, a) == 0) {
        throw_(env, "java/io/IOException", "Read timeout: no data received");
        return NULL;
    }
    return a;
}

/* Returns exactly size bytes; IOException when the data stop for longer than the timeout. */
JNIEXPORT jbyteArray JNICALL Java_ru_torteza_io_BasePort_readNative__I(JNIEnv *env, jobject self, jint size) {
    return do_read(env, self, size, 1, 0);
}

JNIEXPORT void JNICALL Java_ru_torteza_io_BasePort_writeNative___3B(JNIEnv *env, jobject self, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    do_write(env, self, (const char *) b, len);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_ru_torteza_io_BasePort_writeNative__B(JNIEnv *env, jobject self, jbyte data) {
    do_write(env, self, (const char *) &data, 1);
}

/* ---- PortScanner ---- */

JNIEXPORT jobjectArray JNICALL Java_ru_torteza_io_PortScanner_scanSerialNative(JNIEnv *env, jclass cls) {
    static const char *const p[] = {"ttyS", "ttyUSB", "ttyACM", NULL};
    return list_dev(env, "/dev", p, 1);
}

JNIEXPORT jobjectArray JNICALL Java_ru_torteza_io_PortScanner_scanParallelNative(JNIEnv *env, jclass cls) {
    static const char *const p[] = {"lp", NULL};
    return list_dev(env, "/dev", p, 0);
}

JNIEXPORT jobjectArray JNICALL Java_ru_torteza_io_PortScanner_scanUsbNative(JNIEnv *env, jclass cls) {
    static const char *const p[] = {"lp", NULL};
    return list_dev(env, "/dev/usb", p, 0);
}

JNIEXPORT jstring JNICALL Java_ru_torteza_io_PortScanner_serialNameNative(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "/dev/ttyS0");
}

JNIEXPORT jstring JNICALL Java_ru_torteza_io_PortScanner_parallelNameNative(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "/dev/lp0");
}

/* ---- SerialPort ---- */

JNIEXPORT void JNICALL Java_ru_torteza_io_serial_SerialPort_openNative(JNIEnv *env, jobject self, jstring name) {
    open_port(env, self, name, 1);
}

/* Flow codes: 0 none, 1 RTS/CTS, 2 XON/XOFF. */
JNIEXPORT void JNICALL Java_ru_torteza_io_serial_SerialPort_setFlowNative(JNIEnv *env, jobject self, jint level) {
    struct termios t;
    int fd = get_attr(env, self, &t);
    if (fd < 0) return;
    t.c_cflag &= ~CRTSCTS;
    t.c_iflag &= ~(IXON | IXOFF | IXANY);
    if (level == 1) t.c_cflag |= CRTSCTS;
    if (level == 2) {
        t.c_iflag |= IXON | IXOFF;
        t.c_cc[VSTART] = 0x11;
        t.c_cc[VSTOP] = 0x13;
    }
    set_attr(env, fd, &t);
}

/* Data bits 5..8; stop bits times ten (15 and 20 both give two); parity none/odd/even/mark/space. */
JNIEXPORT void JNICALL Java_ru_torteza_io_serial_SerialPort_setParamsNative(JNIEnv *env, jobject self,
        jint speed, jint db, jint sb, jint parity) {
    static const int speeds[][2] = {{1200, B1200}, {1800, B1800}, {2400, B2400}, {4800, B4800}, {9600, B9600},
            {19200, B19200}, {38400, B38400}, {57600, B57600}, {115200, B115200}};
    static const int sizes[] = {CS5, CS6, CS7, CS8};
    static const int parities[] = {0, PARENB | PARODD, PARENB, PARENB | CMSPAR | PARODD, PARENB | CMSPAR};
    struct termios t;
    int fd = get_attr(env, self, &t), baud = -1;
    if (fd < 0) return;
    for (size_t i = 0; i < sizeof speeds / sizeof speeds[0]; i++)
        if (speeds[i][0] == speed) baud = speeds[i][1];
    if (baud < 0 || db < 5 || db > 8 || parity < 0 || parity > 4) {
        throw_(env, "java/io/IOException", "Unsupported serial parameters");
        return;
    }
    cfsetispeed(&t, baud);
    cfsetospeed(&t, baud);
    t.c_cflag &= ~(CSIZE | CSTOPB | PARENB | PARODD | CMSPAR);
    t.c_cflag |= sizes[db - 5] | (sb > 10 ? CSTOPB : 0) | parities[parity];
    set_attr(env, fd, &t);
}

JNIEXPORT void JNICALL Java_ru_torteza_io_serial_SerialPort_setRtsNative(JNIEnv *env, jobject self, jboolean level) {
    set_lines(env, self, TIOCM_RTS, level);
}

JNIEXPORT void JNICALL Java_ru_torteza_io_serial_SerialPort_setDtrNative(JNIEnv *env, jobject self, jboolean level) {
    set_lines(env, self, TIOCM_DTR, level);
}

/* Flush codes: 0 received, 1 transmitted, 2 both. */
JNIEXPORT void JNICALL Java_ru_torteza_io_serial_SerialPort_flushNative(JNIEnv *env, jobject self, jint flush) {
    int fd = port_fd(env, self);
    if (fd >= 0 && tcflush(fd, flush == 0 ? TCIFLUSH : flush == 1 ? TCOFLUSH : TCIOFLUSH) < 0)
        throw_errno(env, "tcflush");
}

JNIEXPORT jboolean JNICALL Java_ru_torteza_io_serial_SerialPort_isCtsNative(JNIEnv *env, jobject self) {
    return get_line(env, self, TIOCM_CTS);
}

JNIEXPORT jboolean JNICALL Java_ru_torteza_io_serial_SerialPort_isRngNative(JNIEnv *env, jobject self) {
    return get_line(env, self, TIOCM_RI);
}

JNIEXPORT jboolean JNICALL Java_ru_torteza_io_serial_SerialPort_isDsrNative(JNIEnv *env, jobject self) {
    return get_line(env, self, TIOCM_DSR);
}

/* ---- UsbPort, ParallelPort ---- */

JNIEXPORT void JNICALL Java_ru_torteza_io_usb_UsbPort_openNative(JNIEnv *env, jobject self, jstring name) {
    open_port(env, self, name, 0);
}

JNIEXPORT void JNICALL Java_ru_torteza_io_parallel_ParallelPort_openNative(JNIEnv *env, jobject self, jstring name) {
    open_port(env, self, name, 0);
}

/* The printer status lines; busy and error are active low. */
JNIEXPORT jboolean JNICALL Java_ru_torteza_io_parallel_ParallelPort_isBusyNative(JNIEnv *env, jobject self) {
    return !(lp_status(env, self) & LP_PBUSY);
}

JNIEXPORT jboolean JNICALL Java_ru_torteza_io_parallel_ParallelPort_isErrorNative(JNIEnv *env, jobject self) {
    return !(lp_status(env, self) & LP_PERRORP);
}

JNIEXPORT jboolean JNICALL Java_ru_torteza_io_parallel_ParallelPort_isSelectedNative(JNIEnv *env, jobject self) {
    return (lp_status(env, self) & LP_PSELECD) != 0;
}

JNIEXPORT jboolean JNICALL Java_ru_torteza_io_parallel_ParallelPort_isPaperOutNative(JNIEnv *env, jobject self) {
    return (lp_status(env, self) & LP_POUTPA) != 0;
}
