/*
 * libqiba: MsgNative.Receive hands MsgCenter the oldest frame that libqibanet queued (a server
 * frame or a connection event) as a ReceiveBuffer, or null when the queue is empty.
 */
#include <jni.h>
#include <stdlib.h>

#include "qibanet.h"

static jclass s_bufClass = NULL;
static jmethodID s_bufInit = NULL;

JNIEXPORT jobject JNICALL Java_com_seldavo_net_MsgNative_Receive(JNIEnv *env, jobject self, jint max)
{
	const unsigned char *data;
	void *frame;
	jbyteArray arr;
	jobject rb = NULL;
	int len;

	if (s_bufClass == NULL) {
		jclass cls = (*env)->FindClass(env, "com/seldavo/net/ReceiveBuffer");
		if (cls == NULL)
			return NULL;
		s_bufInit = (*env)->GetMethodID(env, cls, "<init>", "([BI)V");
		if (s_bufInit == NULL)
			return NULL;
		s_bufClass = (*env)->NewGlobalRef(env, cls);
	}
	if (max <= 0)
		return NULL;
	frame = qbnet_take(&data, &len);
	if (frame == NULL)
		return NULL;
	if (len > max)
		len = max;
	if (len > 0) {
		arr = (*env)->NewByteArray(env, len);
		if (arr != NULL) {
			(*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *)data);
			rb = (*env)->NewObject(env, s_bufClass, s_bufInit, arr, (jint)len);
		}
	}
	free(frame);
	return rb;
}
