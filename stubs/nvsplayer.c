/*
 * Stand-in for libnvsplayer.so, the vendor's client library behind com.google.LibAPI, together
 * with the surveillance server and the cameras it talks to. Neither can be had here, so this
 * small library does their work: it reads the server's address, users, cameras and alarms from a
 * plain-text file (the system property nvs.server, else stubs/server.txt), draws each camera's
 * live frames from its state (time, pan, tilt, zoom), records them to files and plays those back.
 * Only the natives that the app calls are here. See README.md, "Stand-ins".
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define W 176
#define H 144
#define FRAME_BYTES (W * H * 2)
#define MAX_USERS 32
#define MAX_CAMS 64
#define MAX_ALARMS 64
#define LIVE_MS 40     /* 25 frames a second */
#define PUMP_MS 200    /* 5 a second while pumping */
#define PUMP_EVERY 5   /* playback hands out every 5th frame while pumping */
#define AUDIO_MS 20
#define AUDIO_SAMPLES (8000 * AUDIO_MS / 1000)

typedef struct { char name[64], pwd[64], state[16], code[32]; } User;
typedef struct {
    char guid[64], name[128]; int status, group;
    double pan, tilt, zoom, dpan, dtilt, dzoom, since; /* position, motion per second, last update */
    double preset[256][3];
    int has_preset[256];
} Camera;
typedef struct { int cam; double after; char text[160]; int sent; } Alarm;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static char g_addr[64];
static int g_port;
static User g_users[MAX_USERS];
static int g_nusers;
static Camera g_cams[MAX_CAMS];
static int g_ncams;
static Alarm g_alarms[MAX_ALARMS];
static int g_nalarms;

static int g_logged_in, g_mode = 1, g_pumping; /* g_mode: the play mode SetMode keeps */
static int g_list[MAX_CAMS], g_nlist;       /* the last device list handed out */
static int g_live = -1;                      /* camera of the open live stream */
static double g_live_next;
static FILE *g_rec;                          /* the open record file */
static double g_rec_start;
static int g_subscribed;
static double g_sub_time;
static int g_audio_open;
static double g_audio_next, g_audio_phase;

/* playback of a record file */
static FILE *g_pb;
static int g_pb_w, g_pb_h, g_pb_n, g_pb_next, g_pb_ended, g_pb_step;
static long g_pb_fbytes; /* one frame in the file: its time, then its pixels */
static uint32_t *g_pb_ts;
static double g_pb_base_clock, g_pb_base_real, g_pb_rate;

static unsigned char g_frame[FRAME_BYTES];

static const char REC_MAGIC[8] = "NVSREC1";
#define REC_HEADER 16 /* the magic, then width and height as two uint32 */

static double now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static void load_server(JNIEnv *env)
{
    char path[512] = "stubs/server.txt", line[512];
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prop = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "nvs.server"));
    if (prop) {
        const char *s = (*env)->GetStringUTFChars(env, prop, NULL);
        snprintf(path, sizeof path, "%s", s);
        (*env)->ReleaseStringUTFChars(env, prop, s);
    }
    static Camera old[MAX_CAMS];
    int nold = g_ncams;
    memcpy(old, g_cams, sizeof old);
    FILE *f = fopen(path, "r");
    g_addr[0] = 0; g_port = 0; g_nusers = 0; g_nalarms = 0;
    int ncams = 0;
    while (f && fgets(line, sizeof line, f)) {
        char kind[16]; int n = 0;
        line[strcspn(line, "\r\n")] = 0;
        if (sscanf(line, "%15s %n", kind, &n) < 1 || kind[0] == '#') continue;
        char *rest = line + n;
        if (!strcmp(kind, "server")) {
            sscanf(rest, "%63s %d", g_addr, &g_port);
        } else if (!strcmp(kind, "user") && g_nusers < MAX_USERS) {
            User *u = &g_users[g_nusers];
            if (sscanf(rest, "%63s %63s %15s %31s", u->name, u->pwd, u->state, u->code) == 4) g_nusers++;
        } else if (!strcmp(kind, "camera") && ncams < MAX_CAMS) {
            Camera c; memset(&c, 0, sizeof c);
            if (sscanf(rest, "%63s %d %d %n", c.guid, &c.status, &c.group, &n) < 3) continue;
            snprintf(c.name, sizeof c.name, "%s", rest + n);
            /* a camera already known keeps where PTZ has turned it */
            for (int i = 0; i < nold; i++)
                if (!strcmp(old[i].guid, c.guid)) {
                    memcpy(c.preset, old[i].preset, sizeof c.preset);
                    memcpy(c.has_preset, old[i].has_preset, sizeof c.has_preset);
                    c.pan = old[i].pan; c.tilt = old[i].tilt; c.zoom = old[i].zoom;
                }
            if (c.zoom < 1) c.zoom = 1;
            c.since = now_ms();
            g_cams[ncams++] = c;
        } else if (!strcmp(kind, "alarm") && g_nalarms < MAX_ALARMS) {
            char guid[64]; Alarm a; memset(&a, 0, sizeof a); a.cam = -1;
            if (sscanf(rest, "%63s %lf %n", guid, &a.after, &n) < 2) continue;
            snprintf(a.text, sizeof a.text, "%s", rest + n);
            for (int i = 0; i < ncams; i++)
                if (!strcmp(g_cams[i].guid, guid)) a.cam = i;
            if (a.cam >= 0) g_alarms[g_nalarms++] = a;
        }
    }
    g_ncams = ncams;
    if (f) fclose(f);
}

/* moves a camera on by the time since its last update */
static void ptz_update(Camera *c)
{
    double t = now_ms(), dt = (t - c->since) / 1000.0;
    c->pan += c->dpan * dt;
    c->tilt += c->dtilt * dt;
    c->zoom += c->dzoom * dt;
    if (c->tilt < -90) c->tilt = -90;
    if (c->tilt > 90) c->tilt = 90;
    if (c->zoom < 1) c->zoom = 1;
    if (c->zoom > 8) c->zoom = 8;
    c->since = t;
}

static uint16_t rgb565(int r, int g, int b)
{
    return (uint16_t)(((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
}

/* what camera ci sees now: a checkered scene with a landmark, moved by pan/tilt and scaled by
 * zoom, under a bar that shows the seconds of the current minute */
static void draw_frame(int ci)
{
    Camera *c = &g_cams[ci];
    ptz_update(c);
    static const int base[6][3] = {{40, 110, 200}, {200, 80, 60}, {60, 170, 90}, {190, 150, 40}, {140, 70, 190}, {50, 160, 170}};
    const int *col = base[ci % 6];
    time_t wall = time(NULL);
    int secbar = (int)(wall % 60) * W / 59;
    uint16_t *px = (uint16_t *)g_frame;
    for (int y = 0; y < H; y++)
        for (int x = 0; x < W; x++) {
            uint16_t v;
            if (y < 6) {
                v = x < secbar ? rgb565(255, 255, 255) : 0;
            } else {
                double wx = (x - W / 2) / c->zoom + c->pan * 2, wy = (y - H / 2) / c->zoom + c->tilt * 2;
                int cell = ((int)floor(wx / 16) + (int)floor(wy / 16)) & 1;
                if (wx * wx + wy * wy < 100) v = rgb565(255, 255, 0);
                else if (cell) v = rgb565(col[0], col[1], col[2]);
                else v = rgb565(col[0] / 2, col[1] / 2, col[2] / 2);
            }
            px[y * W + x] = v;
        }
}

/* copies len bytes of src into a java.nio.ByteBuffer (direct, or a heap buffer through its array),
 * never past its capacity; answers the bytes written */
static int put_buffer(JNIEnv *env, jobject buf, const void *src, int len)
{
    void *addr = (*env)->GetDirectBufferAddress(env, buf);
    jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
    if (addr) {
        if (len > cap) len = (int)cap;
        memcpy(addr, src, len);
        return len;
    }
    jclass cls = (*env)->GetObjectClass(env, buf);
    jbyteArray arr = (jbyteArray)(*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, cls, "array", "()[B"));
    if ((*env)->ExceptionCheck(env) || !arr) { (*env)->ExceptionClear(env); return 0; }
    jint off = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
    jint capacity = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "capacity", "()I"));
    if (len > capacity) len = capacity;
    (*env)->SetByteArrayRegion(env, arr, off, len, (const jbyte *)src);
    return len;
}

static void set_int(JNIEnv *env, jintArray a, int i, jint v)
{
    if (a && i < (*env)->GetArrayLength(env, a)) (*env)->SetIntArrayRegion(env, a, i, 1, &v);
}

static void close_record(void) { if (g_rec) fclose(g_rec); g_rec = NULL; }

static void close_playback(void)
{
    if (g_pb) fclose(g_pb);
    g_pb = NULL;
    free(g_pb_ts); g_pb_ts = NULL;
    g_pb_n = 0;
}

static int camera_of(int ch) { return (ch >= 0 && ch < g_nlist) ? g_list[ch] : -1; }

JNIEXPORT jint JNICALL Java_com_google_LibAPI_InitLibInstance(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jint JNICALL Java_com_google_LibAPI_DeleteLibInstance(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    g_logged_in = 0; g_live = -1; g_subscribed = 0;
    close_record();
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_SetMode(JNIEnv *env, jclass cls, jint mode)
{
    pthread_mutex_lock(&g_lock);
    g_mode = mode;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

static jint login(JNIEnv *env, jstring addr, jint port, jstring user, jstring pwd, jstring code)
{
    const char *a = (*env)->GetStringUTFChars(env, addr, NULL), *u = (*env)->GetStringUTFChars(env, user, NULL);
    const char *p = (*env)->GetStringUTFChars(env, pwd, NULL), *k = code ? (*env)->GetStringUTFChars(env, code, NULL) : NULL;
    jint ret = 1;
    pthread_mutex_lock(&g_lock);
    load_server(env);
    if (strcmp(a, g_addr) || port != g_port) {
        ret = -1; /* nothing answers there */
    } else {
        for (int i = 0; i < g_nusers; i++) {
            User *x = &g_users[i];
            if (strcmp(x->name, u) || strcmp(x->pwd, p)) continue;
            if (!strcmp(x->state, "inactive")) ret = 6;
            else if (!strcmp(x->state, "expired")) ret = 7;
            else if (k && strcmp(x->code, k)) ret = 5;
            else ret = 0;
        }
    }
    g_logged_in = ret == 0;
    g_live = -1; g_nlist = 0; g_subscribed = 0;
    close_record();
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, addr, a); (*env)->ReleaseStringUTFChars(env, user, u);
    (*env)->ReleaseStringUTFChars(env, pwd, p);
    if (k) (*env)->ReleaseStringUTFChars(env, code, k);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_RequestLogin(JNIEnv *env, jclass cls, jstring addr, jint port, jstring user, jstring pwd)
{
    return login(env, addr, port, user, pwd, NULL);
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_RequestLoginEx(JNIEnv *env, jclass cls, jstring addr, jint port, jstring user, jstring pwd, jstring code)
{
    return login(env, addr, port, user, pwd, code);
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_RequestLogout(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    int was = g_logged_in;
    g_logged_in = 0; g_live = -1; g_nlist = 0; g_subscribed = 0;
    close_record();
    close_playback();
    pthread_mutex_unlock(&g_lock);
    return was ? 0 : -1;
}

JNIEXPORT jobjectArray JNICALL Java_com_google_LibAPI_GetDeviceList(JNIEnv *env, jclass cls, jintArray count, jint group)
{
    pthread_mutex_lock(&g_lock);
    g_nlist = 0;
    for (int i = 0; g_logged_in && i < g_ncams; i++)
        if (g_cams[i].group == group) g_list[g_nlist++] = i;
    jobjectArray out = (*env)->NewObjectArray(env, g_nlist * 2, (*env)->FindClass(env, "java/lang/String"), NULL);
    set_int(env, count, 0, g_nlist);
    for (int i = 0; i < g_nlist; i++) {
        Camera *c = &g_cams[g_list[i]];
        (*env)->SetObjectArrayElement(env, out, 2 * i, (*env)->NewStringUTF(env, c->name));
        (*env)->SetObjectArrayElement(env, out, 2 * i + 1, (*env)->NewStringUTF(env, c->guid));
        set_int(env, count, i + 1, c->status);
    }
    pthread_mutex_unlock(&g_lock);
    return out;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_StartPlay(JNIEnv *env, jclass cls, jint ch)
{
    pthread_mutex_lock(&g_lock);
    int ci = g_logged_in ? camera_of(ch) : -1, ret = -1;
    if (ci >= 0 && g_cams[ci].status == 1) {
        g_live = ci;
        g_live_next = now_ms();
        g_pumping = 0; /* a new stream starts with every frame */
        ret = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_StopPlay(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    g_live = -1;
    close_record();
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_getOneFrame(JNIEnv *env, jclass cls, jobject buf, jintArray info)
{
    pthread_mutex_lock(&g_lock);
    double t = now_ms();
    int ret = -1;
    if (g_live >= 0 && t >= g_live_next) {
        int step = g_pumping ? PUMP_MS : LIVE_MS;
        g_live_next = (t - g_live_next > 4 * step) ? t + step : g_live_next + step;
        draw_frame(g_live);
        if (g_rec) {
            uint32_t ts = (uint32_t)(t - g_rec_start);
            fwrite(&ts, sizeof ts, 1, g_rec);
            fwrite(g_frame, FRAME_BYTES, 1, g_rec);
        }
        put_buffer(env, buf, g_frame, FRAME_BYTES);
        set_int(env, info, 0, W);
        set_int(env, info, 1, H);
        ret = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_StartRecord(JNIEnv *env, jclass cls, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&g_lock);
    int ret = -1;
    close_record();
    if (g_live >= 0 && (g_rec = fopen(p, "wb")) != NULL) {
        uint32_t wh[2] = {W, H};
        fwrite(REC_MAGIC, sizeof REC_MAGIC, 1, g_rec);
        fwrite(wh, sizeof wh, 1, g_rec);
        g_rec_start = now_ms();
        ret = 0;
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_StopRecord(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    int ret = g_rec ? 0 : -1;
    close_record();
    pthread_mutex_unlock(&g_lock);
    return ret;
}

static double pb_clock(void) { return g_pb_base_clock + (now_ms() - g_pb_base_real) * g_pb_rate; }

static void pb_rebase(double clock, double rate)
{
    g_pb_base_clock = clock;
    g_pb_base_real = now_ms();
    g_pb_rate = rate;
}

static int pb_length(void) { return g_pb_n ? (int)((g_pb_ts[g_pb_n - 1] + LIVE_MS + 999) / 1000) : 0; }

JNIEXPORT jint JNICALL Java_com_google_LibAPI_startPlayRecord(JNIEnv *env, jclass cls, jstring path, jintArray info)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&g_lock);
    close_playback();
    char magic[8];
    uint32_t wh[2];
    FILE *f = fopen(p, "rb");
    if (f && fread(magic, sizeof magic, 1, f) == 1 && !memcmp(magic, REC_MAGIC, sizeof magic)
        && fread(wh, sizeof wh, 1, f) == 1 && wh[0] > 0 && wh[1] > 0 && wh[0] * wh[1] * 2 <= FRAME_BYTES) {
        long fbytes = 4 + (long)wh[0] * wh[1] * 2;
        fseek(f, 0, SEEK_END);
        int n = (int)((ftell(f) - REC_HEADER) / fbytes);
        g_pb_ts = calloc(n > 0 ? n : 1, sizeof *g_pb_ts);
        for (int i = 0; i < n; i++) {
            fseek(f, REC_HEADER + i * fbytes, SEEK_SET);
            if (fread(&g_pb_ts[i], sizeof *g_pb_ts, 1, f) != 1) n = i;
        }
        g_pb = f; f = NULL;
        g_pb_w = wh[0]; g_pb_h = wh[1]; g_pb_n = n; g_pb_fbytes = fbytes;
        g_pb_next = 0; g_pb_ended = 0; g_pb_step = 0; g_pumping = 0;
        pb_rebase(0, 1);
    }
    if (f) fclose(f);
    int len = pb_length();
    if (!len) close_playback();
    set_int(env, info, 0, len);
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return len ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_getRecordFrame(JNIEnv *env, jclass cls, jobject buf, jintArray info)
{
    pthread_mutex_lock(&g_lock);
    int ret = -1, k = -1;
    double c = g_pb ? pb_clock() : 0;
    if (g_pb && g_pb_next < g_pb_n) {
        if (g_pb_step) {
            /* one frame on, then paused */
            k = g_pb_next;
            g_pb_step = 0;
            pb_rebase(g_pb_ts[k], 0);
        } else if (g_pb_ts[g_pb_next] <= c) {
            k = g_pb_next;
            while (k + 1 < g_pb_n && g_pb_ts[k + 1] <= c) k++;
            if (g_pumping && k % PUMP_EVERY && k != g_pb_n - 1) {
                g_pb_next = k + 1;
                k = -1;
            }
        }
    }
    if (k >= 0) {
        fseek(g_pb, REC_HEADER + k * g_pb_fbytes + 4, SEEK_SET);
        if (fread(g_frame, g_pb_fbytes - 4, 1, g_pb) == 1) {
            put_buffer(env, buf, g_frame, (int)(g_pb_fbytes - 4));
            set_int(env, info, 0, g_pb_w);
            set_int(env, info, 1, g_pb_h);
            ret = 0;
        }
        g_pb_next = k + 1;
        if (g_pb_next >= g_pb_n) g_pb_ended = 1;
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_getCurPlayTime(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    int ret = 0;
    if (g_pb && g_pb_ended) {
        ret = pb_length();
    } else if (g_pb) {
        double c = pb_clock();
        if (c > g_pb_ts[g_pb_n - 1]) c = g_pb_ts[g_pb_n - 1];
        ret = (int)(c / 1000);
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_setCurPlayTime(JNIEnv *env, jclass cls, jint sec)
{
    pthread_mutex_lock(&g_lock);
    if (g_pb) {
        double c = sec * 1000.0;
        pb_rebase(c, g_pb_rate);
        g_pb_next = 0;
        while (g_pb_next < g_pb_n && g_pb_ts[g_pb_next] < c) g_pb_next++;
        g_pb_ended = g_pb_next >= g_pb_n;
    }
    pthread_mutex_unlock(&g_lock);
    return g_pb ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_setPlaybackMode(JNIEnv *env, jclass cls, jint mode)
{
    static const double rates[] = {0, 1, 2, 0.5, 0};
    pthread_mutex_lock(&g_lock);
    if (g_pb && mode >= 0 && mode <= 4) {
        pb_rebase(pb_clock(), rates[mode]);
        g_pb_step = mode == 4;
    }
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_setPumpingFrame(JNIEnv *env, jclass cls, jint on)
{
    pthread_mutex_lock(&g_lock);
    g_pumping = on != 0;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_stopPlayRecord(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    close_playback();
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_OpenAudio(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    g_audio_open = 1;
    g_audio_next = now_ms();
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_CloseAudio(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    g_audio_open = 0;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

/* 20 ms of a 440 Hz tone, 8 kHz 16-bit mono, while a live stream or a playback is open */
JNIEXPORT jint JNICALL Java_com_google_LibAPI_getAudioFrame(JNIEnv *env, jclass cls, jobject buf, jintArray info)
{
    pthread_mutex_lock(&g_lock);
    int on = g_audio_open && (g_live >= 0 || g_pb);
    double wait = g_audio_next - now_ms();
    if (wait < -10 * AUDIO_MS) { g_audio_next = now_ms(); wait = 0; }
    g_audio_next += AUDIO_MS;
    int16_t pcm[AUDIO_SAMPLES];
    for (int i = 0; on && i < AUDIO_SAMPLES; i++) {
        pcm[i] = (int16_t)(8000 * sin(g_audio_phase));
        g_audio_phase = fmod(g_audio_phase + 2 * M_PI * 440 / 8000, 2 * M_PI);
    }
    pthread_mutex_unlock(&g_lock);
    if (wait > 0) usleep((useconds_t)(wait * 1000));
    if (!on) return -1;
    set_int(env, info, 0, put_buffer(env, buf, pcm, sizeof pcm));
    return 0;
}

/* PTZ: ch is the camera's place in the device list; the callers send (ch, start 1 | stop 0,
 * speed, direction) */
JNIEXPORT jint JNICALL Java_com_google_LibAPI_DomeControl(JNIEnv *env, jclass cls, jint ch, jint start, jint speed, jstring cmd)
{
    const char *s = (*env)->GetStringUTFChars(env, cmd, NULL);
    pthread_mutex_lock(&g_lock);
    int ci = g_logged_in ? camera_of(ch) : -1, ret = -1;
    if (ci >= 0) {
        Camera *c = &g_cams[ci];
        double v = start ? speed * 4.0 : 0, z = start ? speed * 0.2 : 0;
        ptz_update(c);
        ret = 0;
        if (!strcmp(s, "TU")) c->dtilt = -v;
        else if (!strcmp(s, "TD")) c->dtilt = v;
        else if (!strcmp(s, "PL")) c->dpan = -v;
        else if (!strcmp(s, "PR")) c->dpan = v;
        else if (!strcmp(s, "ZIN")) c->dzoom = z;
        else if (!strcmp(s, "ZOUT")) c->dzoom = -z;
        else ret = -1;
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, cmd, s);
    return ret;
}

/* the callers send (ch, 0 set | 1 call, speed, preset 1..255) */
JNIEXPORT jint JNICALL Java_com_google_LibAPI_DoPreset(JNIEnv *env, jclass cls, jint ch, jint type, jint speed, jint preset)
{
    pthread_mutex_lock(&g_lock);
    int ci = g_logged_in ? camera_of(ch) : -1, ret = -1;
    if (ci >= 0 && preset >= 1 && preset <= 255) {
        Camera *c = &g_cams[ci];
        ptz_update(c);
        if (type == 0) {
            c->preset[preset][0] = c->pan; c->preset[preset][1] = c->tilt; c->preset[preset][2] = c->zoom;
            c->has_preset[preset] = 1;
            ret = 0;
        } else if (type == 1 && c->has_preset[preset]) {
            c->pan = c->preset[preset][0]; c->tilt = c->preset[preset][1]; c->zoom = c->preset[preset][2];
            c->dpan = c->dtilt = c->dzoom = 0;
            ret = 0;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return ret;
}

/* the callers send (ch, 1 start | 0 stop, speed, route 0..7): a cruise pans on its own, the odd
 * routes to the left */
JNIEXPORT jint JNICALL Java_com_google_LibAPI_DoCruise(JNIEnv *env, jclass cls, jint ch, jint start, jint speed, jint route)
{
    pthread_mutex_lock(&g_lock);
    int ci = g_logged_in ? camera_of(ch) : -1;
    if (ci >= 0) {
        Camera *c = &g_cams[ci];
        ptz_update(c);
        c->dpan = start ? (route % 2 ? -1 : 1) * speed * 4.0 : 0;
    }
    pthread_mutex_unlock(&g_lock);
    return ci >= 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_google_LibAPI_SubNotifyInfo(JNIEnv *env, jclass cls, jlong hwnd, jint sub)
{
    pthread_mutex_lock(&g_lock);
    g_subscribed = sub && g_logged_in;
    if (g_subscribed) {
        g_sub_time = now_ms();
        for (int i = 0; i < g_nalarms; i++) g_alarms[i].sent = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return 0;
}

/* the alarms raised since the last call, each once, as "<camera name>(<GUID>): <text>" */
JNIEXPORT jobjectArray JNICALL Java_com_google_LibAPI_GetAlarmList(JNIEnv *env, jclass cls, jintArray count)
{
    pthread_mutex_lock(&g_lock);
    int due[MAX_ALARMS], n = 0;
    double since = (now_ms() - g_sub_time) / 1000.0;
    for (int i = 0; g_subscribed && g_logged_in && i < g_nalarms; i++)
        if (!g_alarms[i].sent && g_alarms[i].after <= since) {
            g_alarms[i].sent = 1;
            due[n++] = i;
        }
    jobjectArray out = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        char msg[400];
        Alarm *a = &g_alarms[due[i]];
        snprintf(msg, sizeof msg, "%s(%s): %s", g_cams[a->cam].name, g_cams[a->cam].guid, a->text);
        (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, msg));
    }
    set_int(env, count, 0, n);
    pthread_mutex_unlock(&g_lock);
    return out;
}
