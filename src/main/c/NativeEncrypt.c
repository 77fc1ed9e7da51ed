/*
 * libNativeEncrypt: the signing and encryption of com.tellano.utils.EncryptUtil.
 * nativeEncrypt = lowercase hex MD5 of the string's UTF-8 bytes; nativeAES = AES/ECB/PKCS5Padding of the
 * string's UTF-8 bytes under the SDK key. Both call the JDK's MessageDigest and Cipher through JNI.
 */
#include <jni.h>
#include <stdio.h>

static const char SDK_KEY[] = "TellanoAesKey128";

static jbyteArray utf8Bytes(JNIEnv *env, jstring str) {
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
	return (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_tellano_utils_EncryptUtil_nativeEncrypt(JNIEnv *env, jclass clazz, jstring str) {
	jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
	jmethodID getInstance = (*env)->GetStaticMethodID(env, mdClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
	jobject md = (*env)->CallStaticObjectMethod(env, mdClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	jmethodID digest = (*env)->GetMethodID(env, mdClass, "digest", "([B)[B");
	jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, utf8Bytes(env, str));
	jsize length = (*env)->GetArrayLength(env, hash);
	jbyte bytes[64];
	char hex[129];
	(*env)->GetByteArrayRegion(env, hash, 0, length, bytes);
	for (int i = 0; i < length; i++) {
		sprintf(hex + i * 2, "%02x", (unsigned char) bytes[i]);
	}
	hex[length * 2] = '\0';
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jbyteArray JNICALL Java_com_tellano_utils_EncryptUtil_nativeAES(JNIEnv *env, jclass clazz, jstring str) {
	jsize keyLength = (jsize) (sizeof(SDK_KEY) - 1);
	jbyteArray keyBytes = (*env)->NewByteArray(env, keyLength);
	(*env)->SetByteArrayRegion(env, keyBytes, 0, keyLength, (const jbyte *) SDK_KEY);
	jclass keySpecClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
	jmethodID keySpecInit = (*env)->GetMethodID(env, keySpecClass, "<init>", "([BLjava/lang/String;)V");
	jobject key = (*env)->NewObject(env, keySpecClass, keySpecInit, keyBytes, (*env)->NewStringUTF(env, "AES"));

	jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
	jmethodID getInstance = (*env)->GetStaticMethodID(env, cipherClass, "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
	jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass, getInstance, (*env)->NewStringUTF(env, "AES/ECB/PKCS5Padding"));
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	jmethodID init = (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V");
	(*env)->CallVoidMethod(env, cipher, init, (jint) 1 /* Cipher.ENCRYPT_MODE */, key);
	if ((*env)->ExceptionCheck(env)) {
		return NULL;
	}
	jmethodID doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B");
	return (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, utf8Bytes(env, str));
}
