/*
 * libqibanet: NetNative's natives. connect() starts a session whose thread connects (with a
 * timeout) and then reads; the stream is split into whole frames by their leading u16 size. Frames
 * and connection events (pseudo-frames 60002-60005) are queued for libqiba and reported through
 * NetNative's callbacks (onConnected, onRead, onClosed, onError, onTimeOut).
 */
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#include "qibalog.h"
#include "qibanet.h"

#define CONNECT_TIMEOUT_MS 10000
#define READ_BUF_SIZE (2 * (QB_MAX_FRAME + 1))

typedef struct session {
	int id;
	int fd;
	int connected;
	volatile int closing;
	char addr[256];
	unsigned short port;
	pthread_mutex_t wlock;	/* held while writing; taken under s_lock */
	struct session *next;
} session_t;

typedef struct frame {
	struct frame *next;
	int len;
	unsigned char data[];
} frame_t;

static JavaVM *s_vm = NULL;
static jobject s_net = NULL;	/* the NetNative that called init */
static jmethodID s_onConnected, s_onRead, s_onClosed, s_onError, s_onTimeOut;

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;	/* sessions and queue */
static session_t *s_sessions = NULL;
static int s_nextId = 1;
static frame_t *s_head = NULL, *s_tail = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	s_vm = vm;
	return JNI_VERSION_1_6;
}

/* ---------- queue ---------- */

static void queue_push(const unsigned char *data, int len)
{
	frame_t *f = malloc(sizeof(frame_t) + len);

	if (f == NULL)
		return;
	f->next = NULL;
	f->len = len;
	memcpy(f->data, data, len);
	pthread_mutex_lock(&s_lock);
	if (s_tail != NULL)
		s_tail->next = f;
	else
		s_head = f;
	s_tail = f;
	pthread_mutex_unlock(&s_lock);
}

void *qbnet_take(const unsigned char **data, int *len)
{
	frame_t *f;

	pthread_mutex_lock(&s_lock);
	f = s_head;
	if (f != NULL) {
		s_head = f->next;
		if (s_head == NULL)
			s_tail = NULL;
	}
	pthread_mutex_unlock(&s_lock);
	if (f != NULL) {
		*data = f->data;
		*len = f->len;
	}
	return f;
}

/* ---------- pseudo-frames ---------- */

static int put_u16(unsigned char *p, int v)
{
	p[0] = (unsigned char)(v >> 8);
	p[1] = (unsigned char)v;
	return 2;
}

static int put_u32(unsigned char *p, unsigned int v)
{
	p[0] = (unsigned char)(v >> 24);
	p[1] = (unsigned char)(v >> 16);
	p[2] = (unsigned char)(v >> 8);
	p[3] = (unsigned char)v;
	return 4;
}

/* CodecEngine's string: i16 length counting the trailing NUL, the bytes, NUL */
static int put_str(unsigned char *p, const char *s)
{
	int n = (int)strlen(s);

	put_u16(p, n + 1);
	memcpy(p + 2, s, n);
	p[2 + n] = 0;
	return n + 3;
}

/* An event frame: header (size, id, seq 0, src 0, dst 0), then the session's fields by kind. */
static void queue_event(session_t *s, int msgId, int err)
{
	unsigned char f[QB_HEAD_SIZE + 300];
	int n = QB_HEAD_SIZE;

	memset(f, 0, QB_HEAD_SIZE);
	put_u16(f + 2, msgId);
	if (msgId != QB_CONNECT_TIMEOUT)
		n += put_u32(f + n, (unsigned int)s->id);
	if (msgId == QB_CONNECT_ERROR) {
		f[n++] = (unsigned char)err;
	} else {
		n += put_str(f + n, s->addr);
		n += put_u16(f + n, s->port);
	}
	put_u16(f, n);
	queue_push(f, n);
}

/* ---------- callbacks ---------- */

static void callback(JNIEnv *env, jmethodID m, ...)
{
	va_list ap;

	if (env == NULL || s_net == NULL)
		return;
	va_start(ap, m);
	(*env)->CallIntMethodV(env, s_net, m, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void report(JNIEnv *env, session_t *s, jmethodID m, int msgId, int err)
{
	jstring addr;

	qblog("session %d (%s:%d): event %d, error %d", s->id, s->addr, s->port, msgId, err);
	if (env != NULL && s_net != NULL) {
		if (msgId == QB_CONNECT_ERROR) {
			callback(env, m, (jint)s->id, (jint)err);
		} else {
			addr = (*env)->NewStringUTF(env, s->addr);
			callback(env, m, (jint)s->id, addr, (jshort)s->port);
			(*env)->DeleteLocalRef(env, addr);
		}
	}
	queue_event(s, msgId, err);
}

static void deliver(JNIEnv *env, session_t *s, const unsigned char *data, int len)
{
	jbyteArray arr;

	if (env != NULL && s_net != NULL) {
		arr = (*env)->NewByteArray(env, len);
		if (arr != NULL) {
			(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *)data);
			callback(env, s_onRead, (jint)s->id, arr, (jint)len);
			(*env)->DeleteLocalRef(env, arr);
		}
	}
	queue_push(data, len);
}

/* ---------- sessions ---------- */

static session_t *find(int id)
{
	session_t *s;

	for (s = s_sessions; s != NULL; s = s->next)
		if (s->id == id)
			return s;
	return NULL;
}

/* 0 when connected; ETIMEDOUT, ECONNABORTED (closed while connecting) or another errno. */
static int do_connect(session_t *s)
{
	struct addrinfo hints, *res = NULL;
	struct pollfd pfd;
	char port[8];
	int fd, err = 0, waited = 0;
	socklen_t len = sizeof(err);

	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(port, sizeof(port), "%u", s->port);
	if (getaddrinfo(s->addr, port, &hints, &res) != 0 || res == NULL)
		return EHOSTUNREACH;
	fd = socket(res->ai_family, SOCK_STREAM, 0);
	if (fd < 0) {
		freeaddrinfo(res);
		return errno;
	}
	pthread_mutex_lock(&s_lock);
	s->fd = fd;
	pthread_mutex_unlock(&s_lock);
	fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
	if (connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
		err = errno;
		/* waits in short steps, so that a close() while connecting is seen */
		while (err == EINPROGRESS) {
			if (s->closing) {
				err = ECONNABORTED;
			} else if (waited >= CONNECT_TIMEOUT_MS) {
				err = ETIMEDOUT;
			} else {
				pfd.fd = fd;
				pfd.events = POLLOUT;
				if (poll(&pfd, 1, 100) > 0) {
					len = sizeof(err);
					if (getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) != 0)
						err = errno;
				}
				waited += 100;
			}
		}
	}
	freeaddrinfo(res);
	fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
	return err;
}

static void read_loop(JNIEnv *env, session_t *s)
{
	unsigned char *buf = malloc(READ_BUF_SIZE);
	int have = 0, off, size;
	ssize_t n;

	if (buf == NULL)
		return;
	for (;;) {
		n = recv(s->fd, buf + have, READ_BUF_SIZE - have, 0);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0)
			break;
		have += (int)n;
		off = 0;
		while (have - off >= 2) {
			size = (buf[off] << 8) | buf[off + 1];
			if (size < QB_HEAD_SIZE) {
				qblog("session %d: bad frame size %d", s->id, size);
				goto done;
			}
			if (have - off < size)
				break;
			deliver(env, s, buf + off, size);
			off += size;
		}
		memmove(buf, buf + off, have - off);
		have -= off;
	}
done:
	free(buf);
}

static void end_session(session_t *s)
{
	session_t **pp;

	pthread_mutex_lock(&s_lock);
	for (pp = &s_sessions; *pp != NULL; pp = &(*pp)->next) {
		if (*pp == s) {
			*pp = s->next;
			break;
		}
	}
	pthread_mutex_unlock(&s_lock);
	/* a write that found the session before it was unlinked holds wlock */
	pthread_mutex_lock(&s->wlock);
	pthread_mutex_unlock(&s->wlock);
	if (s->fd >= 0)
		close(s->fd);
	pthread_mutex_destroy(&s->wlock);
	free(s);
}

static void *session_main(void *arg)
{
	session_t *s = arg;
	JNIEnv *env = NULL;
	int err;

	if (s_vm != NULL && (*s_vm)->AttachCurrentThreadAsDaemon(s_vm, (void **)&env, NULL) != JNI_OK)
		env = NULL;
	err = do_connect(s);
	if (err == 0) {
		pthread_mutex_lock(&s_lock);
		s->connected = 1;
		pthread_mutex_unlock(&s_lock);
		report(env, s, s_onConnected, QB_CONNECT_RSP, 0);
		read_loop(env, s);
		pthread_mutex_lock(&s_lock);
		s->connected = 0;
		pthread_mutex_unlock(&s_lock);
		report(env, s, s_onClosed, QB_CONNECT_CLOSED, 0);
	} else if (err == ECONNABORTED) {
		report(env, s, s_onClosed, QB_CONNECT_CLOSED, 0);
	} else if (err == ETIMEDOUT) {
		report(env, s, s_onTimeOut, QB_CONNECT_TIMEOUT, err);
	} else {
		report(env, s, s_onError, QB_CONNECT_ERROR, err);
	}
	end_session(s);
	if (env != NULL)
		(*s_vm)->DetachCurrentThread(s_vm);
	return NULL;
}

/* ---------- NetNative ---------- */

JNIEXPORT jint JNICALL Java_com_seldavo_net_NetNative_init(JNIEnv *env, jobject self,
		jstring logPath, jstring logConf)
{
	const char *path = NULL;
	jclass cls;

	if (logPath != NULL)
		path = (*env)->GetStringUTFChars(env, logPath, NULL);
	qblog_init(path);
	if (path != NULL)
		(*env)->ReleaseStringUTFChars(env, logPath, path);

	/* cached here, on a Java thread: the session threads can't look up the app's classes */
	cls = (*env)->GetObjectClass(env, self);
	s_onConnected = (*env)->GetMethodID(env, cls, "onConnected", "(ILjava/lang/String;S)I");
	s_onRead = (*env)->GetMethodID(env, cls, "onRead", "(I[BI)I");
	s_onClosed = (*env)->GetMethodID(env, cls, "onClosed", "(ILjava/lang/String;S)I");
	s_onError = (*env)->GetMethodID(env, cls, "onError", "(II)I");
	s_onTimeOut = (*env)->GetMethodID(env, cls, "onTimeOut", "(ILjava/lang/String;S)I");
	if ((*env)->ExceptionCheck(env))
		return -1;
	s_net = (*env)->NewGlobalRef(env, self);
	qblog("init");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_seldavo_net_NetNative_connect(JNIEnv *env, jobject self,
		jstring addr, jshort port)
{
	session_t *s;
	const char *a;
	pthread_t t;
	pthread_attr_t attr;
	int id, ok;

	if (addr == NULL)
		return -1;
	s = calloc(1, sizeof(session_t));
	if (s == NULL)
		return -1;
	a = (*env)->GetStringUTFChars(env, addr, NULL);
	strncpy(s->addr, a, sizeof(s->addr) - 1);
	(*env)->ReleaseStringUTFChars(env, addr, a);
	s->port = (unsigned short)port;
	s->fd = -1;
	pthread_mutex_init(&s->wlock, NULL);

	pthread_mutex_lock(&s_lock);
	id = s->id = s_nextId++;
	s->next = s_sessions;
	s_sessions = s;
	pthread_mutex_unlock(&s_lock);

	pthread_attr_init(&attr);
	pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
	ok = pthread_create(&t, &attr, session_main, s) == 0;
	pthread_attr_destroy(&attr);
	if (!ok) {
		end_session(s);
		return -1;
	}
	qblog("session %d: connecting to %s:%u", id, s->addr, (unsigned short)port);
	return id;
}

JNIEXPORT jint JNICALL Java_com_seldavo_net_NetNative_write(JNIEnv *env, jobject self,
		jint id, jbyteArray data, jint size)
{
	session_t *s;
	jbyte *buf;
	int sent = 0;
	ssize_t n;

	if (data == NULL || size <= 0)
		return -1;
	if (size > (*env)->GetArrayLength(env, data))
		size = (*env)->GetArrayLength(env, data);
	buf = malloc(size);
	if (buf == NULL)
		return -1;
	(*env)->GetByteArrayRegion(env, data, 0, size, buf);

	pthread_mutex_lock(&s_lock);
	s = find(id);
	if (s == NULL || !s->connected) {
		pthread_mutex_unlock(&s_lock);
		free(buf);
		return -1;
	}
	pthread_mutex_lock(&s->wlock);
	pthread_mutex_unlock(&s_lock);
	while (sent < size) {
		n = send(s->fd, buf + sent, size - sent, MSG_NOSIGNAL);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0)
			break;
		sent += (int)n;
	}
	pthread_mutex_unlock(&s->wlock);
	free(buf);
	return sent < size ? -1 : sent;
}

JNIEXPORT jint JNICALL Java_com_seldavo_net_NetNative_close(JNIEnv *env, jobject self, jint id)
{
	session_t *s;
	int ret = -1;

	pthread_mutex_lock(&s_lock);
	s = find(id);
	if (s != NULL) {
		/* the session's thread sees the end of the stream and reports the close */
		s->closing = 1;
		if (s->fd >= 0)
			shutdown(s->fd, SHUT_RDWR);
		ret = 0;
	}
	pthread_mutex_unlock(&s_lock);
	qblog("session %d: close", id);
	return ret;
}
