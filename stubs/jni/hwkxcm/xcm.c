/*
 * Stand-in for the maker's native library hwkxcm (class XCM): whether a number is on the
 * bad-number list, xcm.dat in the lib dir, one number a line.
 */
#include <jni.h>
#include "../xclib.h"

static xclib_table xcm;

JNIEXPORT void JNICALL Java_elvetec_Xcall_JNI_XCM_Init(JNIEnv *env, jclass cls, jstring dir, jstring key)
{
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	xclib_load(&xcm, d, "xcm.dat");
	(*env)->ReleaseStringUTFChars(env, dir, d);
}

JNIEXPORT void JNICALL Java_elvetec_Xcall_JNI_XCM_Release(JNIEnv *env, jclass cls)
{
	xclib_free(&xcm);
}

JNIEXPORT jboolean JNICALL Java_elvetec_Xcall_JNI_XCM_Check(JNIEnv *env, jclass cls, jstring num)
{
	char digits[64];
	const char *s = (*env)->GetStringUTFChars(env, num, NULL);
	xclib_normalize(s, digits, sizeof(digits));
	(*env)->ReleaseStringUTFChars(env, num, s);
	for (int i = 0; i < xcm.count; i++)
		if (strcmp(digits, xcm.keys[i]) == 0)
			return JNI_TRUE;
	return JNI_FALSE;
}
