/*
 * Stand-in for the native game (libsdl.so), which is not here. It logs each call
 * as one line (android.util.Log, tag "game"), runs a frame loop from nativeInit
 * until nativeDone that calls back swapBuffers (paused by key 24, resumed by 25),
 * and calls gomore(2) on its own thread after the back key is released.
 * libapplication.so and libsdl_main.so are built empty.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <unistd.h>

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_zenvatra_nojapsleft_free_mobwin_##cls##_##name

static JavaVM *vm;
static jclass logClass;
static jmethodID logI, swapId, moreId;
static jobject renderer;
static volatile int done, paused;

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[512];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	if (!logClass) {
		logClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
		logI = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	}
	jstring tag = (*env)->NewStringUTF(env, "game"), msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, logClass, logI, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
}

static void *more(void *r)
{
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	(*env)->CallIntMethod(env, (jobject)r, moreId, 2);
	(*env)->DeleteGlobalRef(env, (jobject)r);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

FN(DemoRenderer, nativeInitJavaCallbacks)(JNIEnv *env, jobject thiz)
{
	say(env, "nativeInitJavaCallbacks");
	(*env)->GetJavaVM(env, &vm);
	renderer = (*env)->NewGlobalRef(env, thiz);
	swapId = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "swapBuffers", "()I");
}

FN(DemoRenderer, nativeMoreJavaCallbacks)(JNIEnv *env, jobject thiz)
{
	say(env, "nativeMoreJavaCallbacks");
	moreId = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "gomore", "(I)I");
}

FN(DemoRenderer, nativeInit)(JNIEnv *env, jobject thiz, jint w, jint h, jstring apk, jint sdFlag)
{
	const char *path = apk ? (*env)->GetStringUTFChars(env, apk, NULL) : NULL;
	say(env, "nativeInit %d %d %s %d", w, h, path ? path : "", sdFlag);
	if (path)
		(*env)->ReleaseStringUTFChars(env, apk, path);
	long frames = 0;
	done = paused = 0;
	while (!done) {
		if (!paused && (*env)->CallIntMethod(env, thiz, swapId) && ++frames == 1)
			say(env, "swapBuffers");
		usleep(10000);
	}
	say(env, "game over after %ld frames", frames);
	jobject r = renderer;
	renderer = NULL;
	(*env)->DeleteGlobalRef(env, r);
}

FN(DemoRenderer, nativeResize)(JNIEnv *env, jobject thiz, jint w, jint h)
{
	say(env, "nativeResize %d %d", w, h);
}

FN(DemoRenderer, nativeDone)(JNIEnv *env, jobject thiz)
{
	say(env, "nativeDone");
	done = 1;
}

FN(DemoGLSurfaceView, nativeKey)(JNIEnv *env, jobject thiz, jint key, jint down)
{
	say(env, "nativeKey %d %d", key, down);
	if (key == 24)
		paused = 1;
	else if (key == 25)
		paused = 0;
	else if (key == 4 && !down && renderer && moreId) {
		pthread_t thread;
		pthread_create(&thread, NULL, more, (*env)->NewGlobalRef(env, renderer));
		pthread_detach(thread);
	}
}

FN(DemoGLSurfaceView, nativeMouse)(JNIEnv *env, jobject thiz, jint x, jint y, jint action)
{
	say(env, "nativeMouse %d %d %d", x, y, action);
}
