/* Stands in for the native TTS engine libmtts.so of dratevel.TTSOperate (not to be had): a plain
 * synthesiser that reads each character as a short tone (pitch from voice and character, length
 * from speed; spaces and punctuation are pauses) and hands 16 kHz 16-bit mono PCM, 20 ms a chunk,
 * to TTSOperate.callbackSynthText, stopping when that returns non-zero. */
#include <jni.h>
#include <math.h>

#define RATE 16000
#define CHUNK 320

static int ready, lang, sex, speed;

static jboolean setParam(jint l, jint s, jint v) {
    if (l < 0 || l > 2 || s < 0 || s > 1 || (s == 1 && l != 0) || v < 1 || v > 7) return JNI_FALSE;
    lang = l; sex = s; speed = v;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_dratevel_TTSOperate_jniInitTTS(JNIEnv *env, jclass c, jstring cfg, jint l, jint s, jint v) {
    ready = setParam(l, s, v);
    return (jboolean) ready;
}

JNIEXPORT void JNICALL Java_dratevel_TTSOperate_jniUninitTTS(JNIEnv *env, jclass c) {
    ready = 0;
}

JNIEXPORT jboolean JNICALL Java_dratevel_TTSOperate_jniSetTTSParam(JNIEnv *env, jclass c, jint l, jint s, jint v) {
    return setParam(l, s, v);
}

static int isPause(jchar ch) {
    return ch <= ' ' || (ch < 0x80 && !((ch | 32) >= 'a' && (ch | 32) <= 'z') && !(ch >= '0' && ch <= '9'))
        || (ch >= 0x3000 && ch <= 0x303f) || (ch >= 0xff00 && ch <= 0xff0f);
}

JNIEXPORT void JNICALL Java_dratevel_TTSOperate_jniRenderTxt(JNIEnv *env, jclass c, jstring str) {
    if (!ready || str == NULL) return;
    jmethodID synth = (*env)->GetStaticMethodID(env, c, "callbackSynthText", "([B)I");
    jmethodID prog = (*env)->GetStaticMethodID(env, c, "callbackSynthProgress", "(II)V");
    if (synth == NULL || prog == NULL) return;
    jsize len = (*env)->GetStringLength(env, str);
    jchar *text = (jchar *) (*env)->GetStringChars(env, str, NULL);
    jbyteArray arr = (*env)->NewByteArray(env, CHUNK * 2);
    jbyte buf[CHUNK * 2];
    double phase = 0;
    int stop = 0;
    for (jsize i = 0; i < len && !stop; i++) {
        int n = RATE * 6 / 5 / (speed + 4);
        double f = (sex ? 110 : 220) * (lang == 2 ? 1.2 : 1) * pow(2, (text[i] % 12) / 12.0);
        for (int k = 0; k < n && !stop; k += CHUNK) {
            for (int j = 0; j < CHUNK; j++) {
                short s = 0;
                if (k + j < n && !isPause(text[i])) {
                    phase += 2 * M_PI * f / RATE;
                    s = (short) (8000 * sin(M_PI * (k + j) / n) * sin(phase));
                }
                buf[2 * j] = (jbyte) (s & 0xff);
                buf[2 * j + 1] = (jbyte) ((s >> 8) & 0xff);
            }
            (*env)->SetByteArrayRegion(env, arr, 0, CHUNK * 2, buf);
            stop = (*env)->CallStaticIntMethod(env, c, synth, arr) != 0 || (*env)->ExceptionCheck(env);
        }
        if (!stop) (*env)->CallStaticVoidMethod(env, c, prog, (jint) len, (jint) (i + 1));
    }
    (*env)->ReleaseStringChars(env, str, text);
    (*env)->DeleteLocalRef(env, arr);
}
