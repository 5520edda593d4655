/*
 * Stand-in for the app's native licence library, license_jni, which can't be had.
 * Its licence check always refuses: it launches nothing and prints one line to System.out.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_io_dcloud_PandoraEntry_checkInJni(JNIEnv *env, jobject entry,
		jobject context, jobject callbackViewPage, jboolean isLaunchApp) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, "license_jni: licence refused"));
}
