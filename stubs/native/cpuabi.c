/* Stand-in for the DVR maker's libCpuabi.so: reports a NEON CPU, so the packaged
 * libRtspAndroid.so is the one that RtspLibManager loads. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_galtelix_impaq_one_RtspLibManager_getCPUType(JNIEnv *env, jobject self)
{
	return 1;
}
