/*
 * libPreNFIQ: the native side of FpImageDataUareU4500.GetNFIQ(). Grades the object's raw 8-bit
 * image 0-100 as the share of whole 16x16 blocks with clear ridges (a grey-level standard
 * deviation above 20), stores it in iNFIQValue and returns 0. Returns -1 when the image is
 * missing or shorter than height x width.
 */
#include <jni.h>
#include <math.h>

#define BLOCK 16
#define CLEAR_BLOCK 20.0

static int quality(const unsigned char *px, int w, int h)
{
	int blocks = 0, clear = 0, bx, by, x, y;
	for (by = 0; by + BLOCK <= h; by += BLOCK) {
		for (bx = 0; bx + BLOCK <= w; bx += BLOCK) {
			double sum = 0, sq = 0, mean;
			for (y = by; y < by + BLOCK; y++) {
				for (x = bx; x < bx + BLOCK; x++) {
					int v = px[y * w + x];
					sum += v;
					sq += v * v;
				}
			}
			mean = sum / (BLOCK * BLOCK);
			blocks++;
			if (sqrt(sq / (BLOCK * BLOCK) - mean * mean) > CLEAR_BLOCK)
				clear++;
		}
	}
	return blocks == 0 ? 0 : 100 * clear / blocks;
}

JNIEXPORT jint JNICALL Java_com_dalvevia_commonapi_FpImageDataUareU4500_GetNFIQ(JNIEnv *env, jobject obj)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jbyteArray raw = (jbyteArray)(*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, "byRawImage", "[B"));
	jint h = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "iImageHeight", "I"));
	jint w = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "iImageWidth", "I"));
	jbyte *px;
	int score;

	if (raw == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, raw) < (jlong)w * h)
		return -1;
	px = (*env)->GetByteArrayElements(env, raw, NULL);
	score = quality((const unsigned char *)px, w, h);
	(*env)->ReleaseByteArrayElements(env, raw, px, JNI_ABORT);
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "iNFIQValue", "I"), score);
	return 0;
}
