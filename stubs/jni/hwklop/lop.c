/*
 * Stand-in for the maker's native library hwklop (classes LOP and XCC): the location of a number
 * from a prefix table, and the version check of the data files. The table is lop.dat in the lib
 * dir: "<prefix>\t<location>" lines (mobile number prefixes and area codes).
 */
#include <jni.h>
#include "../xclib.h"

static xclib_table lop;
static int lop_loaded = 0;

JNIEXPORT void JNICALL Java_elvetec_Xcall_JNI_LOP_Init(JNIEnv *env, jclass cls, jstring dir, jstring key, jshort cc, jstring lang)
{
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	lop_loaded = xclib_load(&lop, d, "lop.dat");
	(*env)->ReleaseStringUTFChars(env, dir, d);
}

JNIEXPORT void JNICALL Java_elvetec_Xcall_JNI_LOP_Release(JNIEnv *env, jclass cls)
{
	xclib_free(&lop);
	lop_loaded = 0;
}

/* The location of the longest matching prefix; "" when none matches. */
JNIEXPORT jstring JNICALL Java_elvetec_Xcall_JNI_LOP_getLocationString(JNIEnv *env, jclass cls, jstring num)
{
	char digits[64];
	const char *best = "";
	size_t bestlen = 0;
	if (!lop_loaded)
		return (*env)->NewStringUTF(env, "库未准备好，请更新号码库");
	const char *s = (*env)->GetStringUTFChars(env, num, NULL);
	xclib_normalize(s, digits, sizeof(digits));
	(*env)->ReleaseStringUTFChars(env, num, s);
	for (int i = 0; i < lop.count; i++) {
		size_t len = strlen(lop.keys[i]);
		if (len > bestlen && strncmp(digits, lop.keys[i], len) == 0) {
			best = lop.values[i];
			bestlen = len;
		}
	}
	return (*env)->NewStringUTF(env, best);
}

/* True when the file is missing or holds another version than exceptVer. */
JNIEXPORT jboolean JNICALL Java_elvetec_Xcall_JNI_XCC_checkLibNeedUpdate(JNIEnv *env, jclass cls, jstring src, jbyte type, jint exceptVer)
{
	const char *path = (*env)->GetStringUTFChars(env, src, NULL);
	int version = xclib_version(path);
	(*env)->ReleaseStringUTFChars(env, src, path);
	return version != exceptVer;
}
