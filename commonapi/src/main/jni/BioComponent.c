/*
 * libBioComponent: the native side of FpImageData.GetFIR(). Stores in the object's ISOTemplate an
 * ISO/IEC 19794-4:2005 finger image record of its raw image: a 32-byte general header, a 14-byte
 * finger header, then the pixels (500 ppi, 8-bit grey, uncompressed). Returns 0, or -1 when the
 * image is missing or shorter than width x height.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define GENERAL_HEADER 32
#define FINGER_HEADER 14
#define PPI 500

static unsigned char *put(unsigned char *p, unsigned long v, int bytes)
{
	while (bytes-- > 0)
		*p++ = (unsigned char)(v >> (8 * bytes));
	return p;
}

JNIEXPORT jint JNICALL Java_com_dalvevia_commonapi_FpImageData_GetFIR(JNIEnv *env, jobject obj)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jbyteArray raw = (jbyteArray)(*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, "rawImageData", "[B"));
	jint w = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "iWidth", "I"));
	jint h = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "iHeight", "I"));
	unsigned long size, length;
	unsigned char *rec, *p;
	jbyteArray iso;

	if (raw == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, raw) < (jlong)w * h)
		return -1;
	size = (unsigned long)w * h;
	length = GENERAL_HEADER + FINGER_HEADER + size;
	rec = calloc(length, 1);
	if (rec == NULL)
		return -1;
	memcpy(rec, "FIR\0" "010\0", 8);
	p = put(rec + 8, length, 6);
	p = put(p, 0, 2);            /* capture device id */
	p = put(p, 31, 2);           /* acquisition level: 500 ppi */
	p = put(p, 1, 1);            /* one finger */
	p = put(p, 1, 1);            /* scale units: ppi */
	p = put(p, PPI, 2);
	p = put(p, PPI, 2);
	p = put(p, PPI, 2);
	p = put(p, PPI, 2);
	p = put(p, 8, 1);            /* pixel depth */
	p = put(p, 0, 1);            /* uncompressed */
	p = put(p, 0, 2);
	p = put(p, FINGER_HEADER + size, 4);
	p = put(p, 0, 1);            /* finger position unknown */
	p = put(p, 1, 1);            /* one view */
	p = put(p, 1, 1);            /* view number */
	p = put(p, 0, 1);            /* quality */
	p = put(p, 0, 1);            /* live-scan plain */
	p = put(p, w, 2);
	p = put(p, h, 2);
	p = put(p, 0, 1);
	(*env)->GetByteArrayRegion(env, raw, 0, (jsize)size, (jbyte *)p);

	iso = (*env)->NewByteArray(env, (jsize)length);
	(*env)->SetByteArrayRegion(env, iso, 0, (jsize)length, (const jbyte *)rec);
	free(rec);
	(*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "ISOTemplate", "[B"), iso);
	return 0;
}
