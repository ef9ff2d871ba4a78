/*
 * torvalix.c - STAND-IN for the app's native network engine (libtorvalix.so).
 *
 * The original engine is not available. This small JNI library was written for the tests and
 * runs here; it implements com.torvalix.connectfour.TorvaLix as the Java side uses it:
 *
 *   addHost(host, port)  keeps the hosts, in order.
 *   init(callback)       keeps a global ref to the INetEngineCallback and starts a native thread
 *                        that connects (TCP) to the first host that answers, calls
 *                        onConnect("host:port"), then hands every received '\n'-terminated line
 *                        to onCommand(line). When no host answers it waits 1 s and tries again;
 *                        when the connection drops it reports onErrorThatIsBecauseOfYou(1, "",
 *                        message) and reconnects the same way, until deinit.
 *   send(json)           writes json + '\n' (one line per request). Without a connection, or
 *                        when the write fails, it calls onErrorThatIsBecauseOfYou(2, json,
 *                        message) on the calling thread.
 *   deinit()             stops the thread, closes the socket, frees the hosts and the ref.
 *
 * Text crosses the boundary as real UTF-8 (String.getBytes / new String(bytes, "UTF-8")).
 * Built by the Maven build:
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libtorvalix.so stubs/native/torvalix.c -lpthread
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <unistd.h>

#ifndef MSG_NOSIGNAL
#define MSG_NOSIGNAL 0
#endif

#define RETRY_MS 1000          /* wait between two rounds of connection attempts */
#define CONNECT_TIMEOUT_MS 3000 /* per address */

typedef struct {
    char *name;
    int port;
} host_t;

/* One running engine: its thread, the callback ref and the pipe that wakes it (deinit). */
typedef struct {
    pthread_t thread;
    int running;       /* guarded by state_lock */
    int wake[2];
    jobject callback;  /* global ref, released by the thread when it ends */
} engine_t;

/* Hosts and the current engine: guarded by state_lock. */
static pthread_mutex_t state_lock = PTHREAD_MUTEX_INITIALIZER;
static host_t *hosts = NULL;
static int host_count = 0;
static engine_t *current = NULL;

/* The connected socket: guarded by io_lock (writes, shutdown and close). */
static pthread_mutex_t io_lock = PTHREAD_MUTEX_INITIALIZER;
static int sock = -1;

static JavaVM *jvm = NULL;
static jclass string_class = NULL;  /* global ref */
static jstring utf8_name = NULL;    /* global ref to "UTF-8" */
static jmethodID m_on_error, m_on_connect, m_on_command;
static jmethodID m_string_init, m_get_bytes;

/* ---- callbacks into Java ---------------------------------------------------------------- */

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void call_error(JNIEnv *env, jobject cb, int code, jstring request, const char *message) {
    if ((*env)->PushLocalFrame(env, 4) != 0) {
        clear_exception(env);
        return;
    }
    jstring req = request ? request : (*env)->NewStringUTF(env, "");
    jstring msg = (*env)->NewStringUTF(env, message);
    if (req && msg)
        (*env)->CallVoidMethod(env, cb, m_on_error, (jint) code, req, msg);
    clear_exception(env);
    (*env)->PopLocalFrame(env, NULL);
}

static void call_connect(JNIEnv *env, jobject cb, const char *host_info) {
    if ((*env)->PushLocalFrame(env, 2) != 0) {
        clear_exception(env);
        return;
    }
    jstring s = (*env)->NewStringUTF(env, host_info);
    if (s)
        (*env)->CallVoidMethod(env, cb, m_on_connect, s);
    clear_exception(env);
    (*env)->PopLocalFrame(env, NULL);
}

static void call_command(JNIEnv *env, jobject cb, const char *line, size_t len) {
    if ((*env)->PushLocalFrame(env, 4) != 0) {
        clear_exception(env);
        return;
    }
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
    if (bytes) {
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) line);
        jobject text = (*env)->NewObject(env, string_class, m_string_init, bytes, utf8_name);
        if (text)
            (*env)->CallVoidMethod(env, cb, m_on_command, text);
    }
    clear_exception(env);
    (*env)->PopLocalFrame(env, NULL);
}

/* ---- the network thread ----------------------------------------------------------------- */

static int is_running(engine_t *e) {
    pthread_mutex_lock(&state_lock);
    int r = e->running;
    pthread_mutex_unlock(&state_lock);
    return r;
}

/* Waits up to ms for the wake pipe (deinit). Returns 1 when woken. */
static int wait_wake(engine_t *e, int ms) {
    struct pollfd p = {e->wake[0], POLLIN, 0};
    int r;
    do {
        r = poll(&p, 1, ms);
    } while (r < 0 && errno == EINTR);
    return r > 0;
}

/* Connects to one address with a time-out; deinit interrupts it. Returns the fd or -1. */
static int connect_addr(engine_t *e, const struct addrinfo *ai) {
    int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    if (fd < 0)
        return -1;
    int flags = fcntl(fd, F_GETFL, 0);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
        if (errno != EINPROGRESS) {
            close(fd);
            return -1;
        }
        struct pollfd p[2] = {{fd, POLLOUT, 0}, {e->wake[0], POLLIN, 0}};
        int r;
        do {
            r = poll(p, 2, CONNECT_TIMEOUT_MS);
        } while (r < 0 && errno == EINTR);
        int err = 0;
        socklen_t len = sizeof err;
        if (r <= 0 || (p[1].revents & POLLIN) || !(p[0].revents & (POLLOUT | POLLERR | POLLHUP))
                || getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) != 0 || err != 0) {
            close(fd);
            return -1;
        }
    }
    fcntl(fd, F_SETFL, flags);
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
#ifdef SO_NOSIGPIPE
    setsockopt(fd, SOL_SOCKET, SO_NOSIGPIPE, &one, sizeof one);
#endif
    return fd;
}

/* Tries the hosts in order; on success fills host_info ("host:port"). Returns the fd or -1. */
static int connect_first(engine_t *e, char *host_info, size_t info_size) {
    pthread_mutex_lock(&state_lock);
    int n = host_count;
    host_t *copy = calloc(n > 0 ? (size_t) n : 1, sizeof *copy);
    for (int i = 0; copy && i < n; i++) {
        copy[i].name = strdup(hosts[i].name);
        copy[i].port = hosts[i].port;
    }
    pthread_mutex_unlock(&state_lock);
    if (!copy)
        return -1;

    int fd = -1;
    for (int i = 0; i < n && fd < 0 && is_running(e); i++) {
        if (!copy[i].name)
            continue;
        char port[16];
        snprintf(port, sizeof port, "%d", copy[i].port);
        struct addrinfo hints, *res = NULL;
        memset(&hints, 0, sizeof hints);
        hints.ai_family = AF_UNSPEC;
        hints.ai_socktype = SOCK_STREAM;
        if (getaddrinfo(copy[i].name, port, &hints, &res) != 0)
            continue;
        for (struct addrinfo *ai = res; ai && fd < 0 && is_running(e); ai = ai->ai_next)
            fd = connect_addr(e, ai);
        freeaddrinfo(res);
        if (fd >= 0)
            snprintf(host_info, info_size, "%s:%d", copy[i].name, copy[i].port);
    }
    for (int i = 0; i < n; i++)
        free(copy[i].name);
    free(copy);
    return fd;
}

/* Reads lines from fd and hands each to onCommand until the connection ends or deinit. */
static void read_lines(JNIEnv *env, engine_t *e, int fd) {
    size_t cap = 4096, len = 0;
    char *buf = malloc(cap);
    if (!buf)
        return;
    while (is_running(e)) {
        struct pollfd p[2] = {{fd, POLLIN, 0}, {e->wake[0], POLLIN, 0}};
        int r = poll(p, 2, -1);
        if (r < 0) {
            if (errno == EINTR)
                continue;
            break;
        }
        if (p[1].revents & POLLIN)
            break;
        if (len == cap) { /* a line longer than the buffer: grow it */
            char *bigger = realloc(buf, cap * 2);
            if (!bigger)
                break;
            buf = bigger;
            cap *= 2;
        }
        ssize_t got = recv(fd, buf + len, cap - len, 0);
        if (got < 0 && (errno == EINTR || errno == EAGAIN))
            continue;
        if (got <= 0)
            break;
        size_t start = 0;
        len += (size_t) got;
        for (size_t i = len - (size_t) got; i < len; i++) {
            if (buf[i] != '\n')
                continue;
            size_t end = i;
            if (end > start && buf[end - 1] == '\r')
                end--;
            if (end > start)
                call_command(env, e->callback, buf + start, end - start);
            start = i + 1;
        }
        if (start > 0) {
            memmove(buf, buf + start, len - start);
            len -= start;
        }
    }
    free(buf);
}

static void *net_main(void *arg) {
    engine_t *e = arg;
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "torvalix-net", NULL};
    /* Attached as a daemon so that the VM can exit while the thread waits on the network. */
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, &args) != JNI_OK) {
        fprintf(stderr, "torvalix: cannot attach the network thread to the VM\n");
        return NULL; /* e is leaked: nothing can release its global ref without an env */
    }
    int report_failure = 1; /* one report after init and after each drop, not every round */
    char host_info[512];
    while (is_running(e)) {
        int fd = connect_first(e, host_info, sizeof host_info);
        if (fd < 0) {
            if (report_failure && is_running(e))
                call_error(env, e->callback, 1, NULL, "cannot connect to any host");
            report_failure = 0;
            if (wait_wake(e, RETRY_MS))
                break;
            continue;
        }
        pthread_mutex_lock(&io_lock);
        sock = fd;
        pthread_mutex_unlock(&io_lock);

        call_connect(env, e->callback, host_info);
        read_lines(env, e, fd);

        pthread_mutex_lock(&io_lock);
        if (sock == fd)
            sock = -1;
        close(fd);
        pthread_mutex_unlock(&io_lock);
        if (!is_running(e))
            break;
        call_error(env, e->callback, 1, NULL, "connection lost");
        report_failure = 1;
        if (wait_wake(e, RETRY_MS))
            break;
    }
    (*env)->DeleteGlobalRef(env, e->callback);
    close(e->wake[0]);
    close(e->wake[1]);
    free(e);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* ---- lifecycle -------------------------------------------------------------------------- */

/* Stops the current engine: wakes its thread, closes the socket and waits for the thread
 * (which releases its own resources). From a callback on that thread it does not wait. */
static void stop_engine(void) {
    pthread_mutex_lock(&state_lock);
    engine_t *e = current;
    current = NULL;
    pthread_t t;
    if (e) {
        t = e->thread;
        e->running = 0;
        char c = 1;
        ssize_t ignored = write(e->wake[1], &c, 1);
        (void) ignored;
    }
    pthread_mutex_unlock(&state_lock);
    if (!e)
        return;
    pthread_mutex_lock(&io_lock);
    if (sock >= 0)
        shutdown(sock, SHUT_RDWR);
    pthread_mutex_unlock(&io_lock);
    if (pthread_equal(t, pthread_self()))
        pthread_detach(t);
    else
        pthread_join(t, NULL);
}

static void throw_state(JNIEnv *env, const char *message) {
    jclass c = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (c)
        (*env)->ThrowNew(env, c, message);
}

JNIEXPORT void JNICALL Java_com_torvalix_connectfour_TorvaLix_addHost(JNIEnv *env, jobject self,
        jstring host, jint port) {
    (void) self;
    if (!host)
        return;
    const char *chars = (*env)->GetStringUTFChars(env, host, NULL);
    if (!chars)
        return;
    pthread_mutex_lock(&state_lock);
    host_t *grown = realloc(hosts, (size_t) (host_count + 1) * sizeof *hosts);
    if (grown) {
        hosts = grown;
        hosts[host_count].name = strdup(chars);
        hosts[host_count].port = port;
        host_count++;
    }
    pthread_mutex_unlock(&state_lock);
    (*env)->ReleaseStringUTFChars(env, host, chars);
}

JNIEXPORT void JNICALL Java_com_torvalix_connectfour_TorvaLix_init(JNIEnv *env, jobject self,
        jobject cb) {
    (void) self;
    if (!cb)
        return;
    stop_engine(); /* a second init restarts the engine */

    if ((*env)->GetJavaVM(env, &jvm) != 0)
        return;
    /* The callback's class comes from the object itself (it may live in another class loader). */
    jclass cls = (*env)->GetObjectClass(env, cb);
    m_on_error = (*env)->GetMethodID(env, cls, "onErrorThatIsBecauseOfYou",
            "(ILjava/lang/String;Ljava/lang/String;)V");
    if (!m_on_error)
        return;
    m_on_connect = (*env)->GetMethodID(env, cls, "onConnect", "(Ljava/lang/String;)V");
    if (!m_on_connect)
        return;
    m_on_command = (*env)->GetMethodID(env, cls, "onCommand", "(Ljava/lang/String;)V");
    if (!m_on_command)
        return;

    if (!string_class) {
        jclass s = (*env)->FindClass(env, "java/lang/String");
        if (!s)
            return;
        m_string_init = (*env)->GetMethodID(env, s, "<init>", "([BLjava/lang/String;)V");
        m_get_bytes = (*env)->GetMethodID(env, s, "getBytes", "(Ljava/lang/String;)[B");
        if (!m_string_init || !m_get_bytes)
            return;
        jstring u = (*env)->NewStringUTF(env, "UTF-8");
        if (!u)
            return;
        utf8_name = (*env)->NewGlobalRef(env, u);
        string_class = (*env)->NewGlobalRef(env, s);
    }

    engine_t *e = calloc(1, sizeof *e);
    if (!e || pipe(e->wake) != 0) {
        free(e);
        throw_state(env, "torvalix: cannot create the engine");
        return;
    }
    e->callback = (*env)->NewGlobalRef(env, cb);
    e->running = 1;
    pthread_mutex_lock(&state_lock);
    int err = pthread_create(&e->thread, NULL, net_main, e);
    if (!err)
        current = e;
    pthread_mutex_unlock(&state_lock);
    if (err) {
        (*env)->DeleteGlobalRef(env, e->callback);
        close(e->wake[0]);
        close(e->wake[1]);
        free(e);
        throw_state(env, "torvalix: cannot start the network thread");
    }
}

JNIEXPORT void JNICALL Java_com_torvalix_connectfour_TorvaLix_deinit(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    stop_engine();
    pthread_mutex_lock(&state_lock);
    for (int i = 0; i < host_count; i++)
        free(hosts[i].name);
    free(hosts);
    hosts = NULL;
    host_count = 0;
    pthread_mutex_unlock(&state_lock);
}

JNIEXPORT void JNICALL Java_com_torvalix_connectfour_TorvaLix_send(JNIEnv *env, jobject self,
        jstring message) {
    (void) self;
    if (!message)
        return;
    jobject cb = NULL;
    pthread_mutex_lock(&state_lock);
    if (current)
        cb = (*env)->NewLocalRef(env, current->callback);
    pthread_mutex_unlock(&state_lock);
    if (!cb || !string_class)
        return; /* no init: nobody to tell */

    const char *failure = NULL;
    char reason[256];
    jbyteArray bytes = (*env)->CallObjectMethod(env, message, m_get_bytes, utf8_name);
    if ((*env)->ExceptionCheck(env))
        return;
    jsize n = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    char *line = malloc((size_t) n + 1);
    if (!line) {
        failure = "out of memory";
    } else {
        if (n > 0)
            (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) line);
        line[n] = '\n';

        pthread_mutex_lock(&io_lock);
        if (sock < 0) {
            failure = "not connected";
        } else {
            size_t done = 0, total = (size_t) n + 1;
            while (done < total) {
                ssize_t w = send(sock, line + done, total - done, MSG_NOSIGNAL);
                if (w < 0 && errno == EINTR)
                    continue;
                if (w <= 0) {
                    snprintf(reason, sizeof reason, "send failed: %s",
                            w < 0 ? strerror(errno) : "connection closed");
                    failure = reason;
                    shutdown(sock, SHUT_RDWR); /* the network thread reconnects */
                    break;
                }
                done += (size_t) w;
            }
        }
        pthread_mutex_unlock(&io_lock);
        free(line);
    }
    if (bytes)
        (*env)->DeleteLocalRef(env, bytes);
    if (failure)
        call_error(env, cb, 2, message, failure);
    (*env)->DeleteLocalRef(env, cb);
}
