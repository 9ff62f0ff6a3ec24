/* Stand-in for the DVR maker's native SDK libRtspAndroid.so: every native method of
 * TcpCommunication, LiveView, MySurfaceView, ImageCapture and DeviceActivity, as a client of
 * the DVR stand-in (stubs/java/standin/Dvr.java) over TCP. Each request is one text line and
 * has a one-line answer; a frame comes as a line "w h" and w*h*2 bytes of RGB565.
 * One live or playback session at a time; the render threads share it under one lock. */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define MAX_CH 16
#define SPLITS 4
#define STATUS_CONNECTING 1
#define STATUS_NO_CONNECTION 3
#define TEN_MINUTES 600

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char host[256], site_id[128], site_pw[128];
static int port;
static int selected[MAX_CH];
static int sock = -1;
static int status = STATUS_NO_CONNECTION;
static char model[128];
static int device_type, web_port;
static int split, select_stream, ten_min;
static time_t began;
static int frame_w[SPLITS], frame_h[SPLITS];
static unsigned char *frame;
static size_t frame_size;
static int push_sock = -1;

static int connect_to(const char *addr, int p)
{
	char service[16];
	struct addrinfo hints = { 0 }, *res, *ai;
	int fd = -1;

	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", p);
	if (getaddrinfo(addr, service, &hints, &res) != 0)
		return -1;
	for (ai = res; ai && fd < 0; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(res);
	return fd;
}

static int read_full(int fd, void *buf, size_t n)
{
	size_t got = 0;
	while (got < n) {
		ssize_t r = recv(fd, (char *)buf + got, n - got, 0);
		if (r <= 0)
			return -1;
		got += r;
	}
	return 0;
}

/* Sends one request line and reads the one-line answer; -1 when the connection is gone. */
static int request(int fd, const char *line, char *reply, size_t size)
{
	size_t n = 0;
	char c;

	if (fd < 0 || send(fd, line, strlen(line), MSG_NOSIGNAL) < 0 || send(fd, "\n", 1, MSG_NOSIGNAL) < 0)
		return -1;
	while (read_full(fd, &c, 1) == 0) {
		if (c == '\n') {
			reply[n] = 0;
			return 0;
		}
		if (n + 1 < size)
			reply[n++] = c;
	}
	return -1;
}

static void end_session(void)
{
	if (sock >= 0)
		close(sock);
	sock = -1;
	status = STATUS_NO_CONNECTION;
}

/* With the limit on, a session ends ten minutes after it began. */
static void check_limit(void)
{
	if (sock >= 0 && ten_min && time(NULL) - began >= TEN_MINUTES)
		end_session();
}

/* A session request under the lock; the session also ends when the DVR is gone. */
static int session_request(const char *line, char *reply, size_t size)
{
	check_limit();
	if (sock < 0)
		return -1;
	if (request(sock, line, reply, size) != 0) {
		end_session();
		return -1;
	}
	return 0;
}

static void send_line(const char *line)
{
	char reply[64];
	pthread_mutex_lock(&lock);
	session_request(line, reply, sizeof reply);
	pthread_mutex_unlock(&lock);
}

/* The 0-based channel shown in a split: the index-th checked channel, or -1. */
static int channel_of(int index)
{
	int ch;
	for (ch = 0; ch < MAX_CH; ch++)
		if (selected[ch] && index-- == 0)
			return ch;
	return -1;
}

static void copy_string(JNIEnv *env, jstring s, char *dst, size_t size)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(dst, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* ---- TcpCommunication ---- */

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_net_TcpCommunication_setSelectChannel(JNIEnv *env, jobject self, jint idx, jboolean set)
{
	if (idx < 0 || idx >= MAX_CH)
		return -1;
	selected[idx] = set;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_net_TcpCommunication_setConnectInfo(JNIEnv *env, jobject self, jstring ip, jint p, jstring id, jstring pw)
{
	pthread_mutex_lock(&lock);
	copy_string(env, ip, host, sizeof host);
	copy_string(env, id, site_id, sizeof site_id);
	copy_string(env, pw, site_pw, sizeof site_pw);
	port = p;
	status = STATUS_CONNECTING;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_net_TcpCommunication_startTcpComm(JNIEnv *env, jobject self, jint mode, jlong mask)
{
	char line[512], reply[256];
	int code;

	pthread_mutex_lock(&lock);
	end_session();
	status = STATUS_CONNECTING;
	sock = connect_to(host, port);
	snprintf(line, sizeof line, "LOGIN %d %s %s", mode, site_id, site_pw);
	if (request(sock, line, reply, sizeof reply) != 0) {
		end_session();
	} else if (sscanf(reply, "OK %d %d %127[^\n]", &device_type, &web_port, model) == 3) {
		status = 0;
		began = time(NULL);
		split = 0;
		select_stream = 0;
	} else {
		code = STATUS_NO_CONNECTION;
		sscanf(reply, "ERR %d", &code);
		end_session();
		status = code;
	}
	code = status;
	pthread_mutex_unlock(&lock);
	return code == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_net_TcpCommunication_stopTcpComm(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	end_session();
	pthread_mutex_unlock(&lock);
	return 0;
}

static jint sleep_ms(jint ms)
{
	usleep(ms * 1000);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_net_TcpCommunication_msleep(JNIEnv *env, jobject self, jint ms)
{
	return sleep_ms(ms);
}

/* ---- LiveView ---- */

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_getNetworkStatus(JNIEnv *env, jobject self)
{
	int s;
	pthread_mutex_lock(&lock);
	check_limit();
	s = status;
	pthread_mutex_unlock(&lock);
	return s;
}

JNIEXPORT jstring JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_getDvrModel(JNIEnv *env, jobject self)
{
	char copy[128];
	pthread_mutex_lock(&lock);
	snprintf(copy, sizeof copy, "%s", model);
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, copy);
}

static jint dvr_seconds(void)
{
	char reply[64];
	int seconds = 0;
	pthread_mutex_lock(&lock);
	if (session_request("TIME", reply, sizeof reply) == 0)
		seconds = atoi(reply);
	pthread_mutex_unlock(&lock);
	return seconds;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_getDvrSeconds(JNIEnv *env, jobject self)
{
	return dvr_seconds();
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_ImageCapture_getDvrSeconds(JNIEnv *env, jobject self)
{
	return dvr_seconds();
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_getDeviceType(JNIEnv *env, jobject self)
{
	return device_type;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_getWebPort(JNIEnv *env, jobject self)
{
	return web_port;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_getSelectSplit(JNIEnv *env, jobject self)
{
	return split;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_setSelectSplit(JNIEnv *env, jobject self, jint s)
{
	if (s < 0 || s >= SPLITS)
		return -1;
	split = s;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_requestQuadStream(JNIEnv *env, jobject self)
{
	select_stream = 0;
	send_line("STREAM QUAD");
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_requestSelectStream(JNIEnv *env, jobject self)
{
	char line[32];
	select_stream = 1;
	snprintf(line, sizeof line, "STREAM %d", channel_of(split));
	send_line(line);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_ptzControl(JNIEnv *env, jobject self, jint s, jint cmd, jint speed)
{
	char line[64];
	snprintf(line, sizeof line, "PTZ %d %d %d", channel_of(s), cmd, speed);
	send_line(line);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_playBackControl(JNIEnv *env, jobject self, jint key)
{
	char line[32];
	snprintf(line, sizeof line, "PB %d", key);
	send_line(line);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_LiveView_setTenMinChekerEnable(JNIEnv *env, jobject self, jboolean on)
{
	ten_min = on;
	return 0;
}

/* ---- MySurfaceView ---- */

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_MySurfaceView_GetImage(JNIEnv *env, jobject self, jint index, jbyteArray buf)
{
	char line[32], reply[64];
	int w, h, ch = channel_of(index), result = -1;
	size_t n;

	if (index < 0 || index >= SPLITS || ch < 0)
		return -1;
	pthread_mutex_lock(&lock);
	snprintf(line, sizeof line, "FRAME %d", ch);
	if ((!select_stream || index == split) && session_request(line, reply, sizeof reply) == 0
			&& sscanf(reply, "%d %d", &w, &h) == 2 && w > 0 && h > 0) {
		n = (size_t)w * h * 2;
		if (n > frame_size) {
			free(frame);
			frame = malloc(n);
			frame_size = frame ? n : 0;
		}
		if (!frame || read_full(sock, frame, n) != 0) {
			end_session();
		} else if (n <= (size_t)(*env)->GetArrayLength(env, buf)) {
			(*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *)frame);
			frame_w[index] = w;
			frame_h[index] = h;
			result = 0;
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_MySurfaceView_getWidth(JNIEnv *env, jobject self, jint index)
{
	return index >= 0 && index < SPLITS ? frame_w[index] : 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_MySurfaceView_getHeight(JNIEnv *env, jobject self, jint index)
{
	return index >= 0 && index < SPLITS ? frame_h[index] : 0;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_MySurfaceView_getChannelNumber(JNIEnv *env, jobject self, jint index)
{
	return channel_of(index);
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_MySurfaceView_msleep(JNIEnv *env, jobject self, jint ms)
{
	return sleep_ms(ms);
}

/* ---- DeviceActivity: short push connections ---- */

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_DeviceActivity_ConnectToDvr2(JNIEnv *env, jobject self, jstring addr, jint p)
{
	char a[256];
	copy_string(env, addr, a, sizeof a);
	return connect_to(a, p);
}

static jint push_request(JNIEnv *env, const char *cmd, jint fd, jstring id, jstring pw, jstring phone, jstring user, int on_off)
{
	char i[128], w[128], ph[512], u[128], line[1024], reply[64];
	int code = -1;

	copy_string(env, id, i, sizeof i);
	copy_string(env, pw, w, sizeof w);
	copy_string(env, phone, ph, sizeof ph);
	copy_string(env, user, u, sizeof u);
	snprintf(line, sizeof line, "%s %d %s %s %s %s", cmd, on_off, i, w, ph, u);
	if (request(fd, line, reply, sizeof reply) == 0)
		code = atoi(reply);
	return code;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_DeviceActivity_pushEventRegister(JNIEnv *env, jobject self, jint fd, jstring id, jstring pw, jstring phone, jstring user)
{
	int code = push_request(env, "PUSH", fd, id, pw, phone, user, 1);
	if (code == 0) {
		push_sock = fd; /* kept for pushEventGetMacAddress */
	} else {
		close(fd);
	}
	return code;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_DeviceActivity_pushEventOnoff(JNIEnv *env, jobject self, jint fd, jstring id, jstring pw, jstring phone, jstring user, jint on_off)
{
	int code = push_request(env, "PUSH", fd, id, pw, phone, user, on_off);
	close(fd);
	return code;
}

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_liveviewer_DeviceActivity_pushEventGetMacAddress(JNIEnv *env, jobject self, jbyteArray mac)
{
	char reply[64];
	int result = -1;
	jsize n = (*env)->GetArrayLength(env, mac);

	if (request(push_sock, "MAC", reply, sizeof reply) == 0 && (jsize)strlen(reply) >= n) {
		(*env)->SetByteArrayRegion(env, mac, 0, n, (jbyte *)reply);
		result = 0;
	}
	if (push_sock >= 0)
		close(push_sock);
	push_sock = -1;
	return result;
}
