/*
 * Stand-in for the game's native C++ engine (libspookygame.so), which is not rebuilt here.
 * A plain JNI library that implements every `native` method of the Java shell and nothing more,
 * so that the Java side runs and what it hands the engine can be seen.
 *
 * Each call prints one line through Java's System.out.println (called through JNI, never printf):
 *     engine: <method>(<arg>, <arg>, ...)
 * ints and longs in decimal, floats as %g, booleans true/false, strings in double quotes (not
 * escaped), String[] as ["a", "b"], other objects as <SimpleClassName> (e.g. <AssetManager>),
 * a null string, array or object as null.
 *
 * Each answer is read from the Java system property ENGINE_<method> if set, else from the
 * environment variable ENGINE_<method>, else it is the type's zero value (false, 0, "", empty
 * array); nativeGetGameConfigValueAsString answers its default argument instead.
 * Booleans: "1" or "true" is true, anything else false. Numbers: decimal. String[]: a comma list.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef struct { char *s; size_t n, cap; } Buf;

static void put(Buf *b, const char *s)
{
	size_t len = strlen(s);
	if (b->n + len + 1 > b->cap) {
		b->cap = (b->n + len + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->n, s, len + 1);
	b->n += len;
}

/* Appends a Java string in double quotes, or null. */
static void put_str(JNIEnv *e, Buf *b, jstring s)
{
	if (!s) { put(b, "null"); return; }
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	put(b, "\""); put(b, c); put(b, "\"");
	(*e)->ReleaseStringUTFChars(e, s, c);
}

static void put_arr(JNIEnv *e, Buf *b, jobjectArray a)
{
	if (!a) { put(b, "null"); return; }
	put(b, "[");
	for (jsize i = 0, n = (*e)->GetArrayLength(e, a); i < n; i++) {
		jstring s = (*e)->GetObjectArrayElement(e, a, i);
		if (i) put(b, ", ");
		put_str(e, b, s);
		(*e)->DeleteLocalRef(e, s);
	}
	put(b, "]");
}

/* Appends <SimpleClassName>, or null. */
static void put_obj(JNIEnv *e, Buf *b, jobject o)
{
	if (!o) { put(b, "null"); return; }
	jclass cc = (*e)->FindClass(e, "java/lang/Class");
	jmethodID m = (*e)->GetMethodID(e, cc, "getSimpleName", "()Ljava/lang/String;");
	jstring name = (*e)->CallObjectMethod(e, (*e)->GetObjectClass(e, o), m);
	const char *c = (*e)->GetStringUTFChars(e, name, NULL);
	put(b, "<"); put(b, c); put(b, ">");
	(*e)->ReleaseStringUTFChars(e, name, c);
}

/*
 * Prints "engine: name(args)". types holds one letter per argument, as in JNI signatures:
 * I int, J long, F float, Z boolean, S String, A String[], O any other object.
 */
static void say(JNIEnv *e, const char *name, const char *types, ...)
{
	Buf b = {0};
	char num[64];
	va_list ap;
	put(&b, "engine: "); put(&b, name); put(&b, "(");
	va_start(ap, types);
	for (const char *t = types; *t; t++) {
		if (t != types) put(&b, ", ");
		switch (*t) {
		case 'I': snprintf(num, sizeof num, "%d", va_arg(ap, int)); put(&b, num); break;
		case 'J': snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong)); put(&b, num); break;
		case 'F': snprintf(num, sizeof num, "%g", va_arg(ap, double)); put(&b, num); break;
		case 'Z': put(&b, va_arg(ap, int) ? "true" : "false"); break;
		case 'S': put_str(e, &b, va_arg(ap, jstring)); break;
		case 'A': put_arr(e, &b, va_arg(ap, jobjectArray)); break;
		default: put_obj(e, &b, va_arg(ap, jobject)); break;
		}
	}
	va_end(ap);
	put(&b, ")");

	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jobject out = (*e)->GetStaticObjectField(e, sys,
			(*e)->GetStaticFieldID(e, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*e)->GetMethodID(e, (*e)->FindClass(e, "java/io/PrintStream"),
			"println", "(Ljava/lang/String;)V");
	jstring line = (*e)->NewStringUTF(e, b.s);
	(*e)->CallVoidMethod(e, out, println, line);
	(*e)->DeleteLocalRef(e, line);
	free(b.s);
}

/* The setting ENGINE_<name> (system property, else environment), malloc'ed, or NULL if unset. */
static char *setting(JNIEnv *e, const char *name)
{
	char key[128];
	snprintf(key, sizeof key, "ENGINE_%s", name);
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jmethodID get = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*e)->CallStaticObjectMethod(e, sys, get, (*e)->NewStringUTF(e, key));
	if (v) {
		const char *c = (*e)->GetStringUTFChars(e, v, NULL);
		char *r = strdup(c);
		(*e)->ReleaseStringUTFChars(e, v, c);
		return r;
	}
	return getenv(key) ? strdup(getenv(key)) : NULL;
}

static jboolean ans_bool(JNIEnv *e, const char *name)
{
	char *s = setting(e, name);
	jboolean r = s && (!strcmp(s, "1") || !strcasecmp(s, "true"));
	free(s);
	return r;
}

static jint ans_int(JNIEnv *e, const char *name)
{
	char *s = setting(e, name);
	jint r = s ? (jint) strtol(s, NULL, 10) : 0;
	free(s);
	return r;
}

/* The setting as a Java string; def when unset. */
static jstring ans_str(JNIEnv *e, const char *name, jstring def)
{
	char *s = setting(e, name);
	jstring r = s ? (*e)->NewStringUTF(e, s) : def;
	free(s);
	return r;
}

static jobjectArray ans_arr(JNIEnv *e, const char *name)
{
	char *s = setting(e, name), *p = s, *comma;
	jsize n = s && *s ? 1 : 0;
	for (char *c = s; n && *c; c++) n += *c == ',';
	jobjectArray r = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/String"), NULL);
	for (jsize i = 0; i < n; i++, p = comma + 1) {
		comma = strchr(p, ',');
		if (comma) *comma = 0;
		jstring item = (*e)->NewStringUTF(e, p);
		(*e)->SetObjectArrayElement(e, r, i, item);
		(*e)->DeleteLocalRef(e, item);
	}
	free(s);
	return r;
}

/* JNI name of method m of class cls (package below com.selnedor.game, '_' for '.'). */
#define J(cls, m) JNICALL Java_com_selnedor_game_##cls##_##m
#define CORE(m) J(shared_GameActivityBaseCore, m)

/* com.selnedor.game.shared.GameActivityBaseCore */
JNIEXPORT void CORE(nativeOnFailedToSavePearlsToServer)(JNIEnv *e, jobject o) { say(e, "nativeOnFailedToSavePearlsToServer", ""); }
JNIEXPORT void CORE(nativeOnPearlsLoadedSuccessfully)(JNIEnv *e, jobject o, jint count) { say(e, "nativeOnPearlsLoadedSuccessfully", "I", count); }
JNIEXPORT void CORE(nativeOnPearlsSavedSuccessfully)(JNIEnv *e, jobject o, jint count) { say(e, "nativeOnPearlsSavedSuccessfully", "I", count); }
JNIEXPORT jboolean CORE(nativeAdsEnabled)(JNIEnv *e, jobject o) { say(e, "nativeAdsEnabled", ""); return ans_bool(e, "nativeAdsEnabled"); }
JNIEXPORT jboolean CORE(nativeIsUserPlaying)(JNIEnv *e, jobject o) { say(e, "nativeIsUserPlaying", ""); return ans_bool(e, "nativeIsUserPlaying"); }
JNIEXPORT void CORE(nativeSetChartboost)(JNIEnv *e, jobject o, jstring id, jstring tk) { say(e, "nativeSetChartboost", "SS", id, tk); }
JNIEXPORT void CORE(nativeChartboostDidCompleteRewardedVideo)(JNIEnv *e, jobject o, jint reward) { say(e, "nativeChartboostDidCompleteRewardedVideo", "I", reward); }
JNIEXPORT void CORE(nativeChartboostFailedRewardedVideo)(JNIEnv *e, jobject o) { say(e, "nativeChartboostFailedRewardedVideo", ""); }
JNIEXPORT void CORE(nativeOnRequestPermissionsResult)(JNIEnv *e, jobject o, jint code, jstring perm, jboolean granted) { say(e, "nativeOnRequestPermissionsResult", "ISZ", code, perm, granted); }
JNIEXPORT void CORE(nativeShowPermissionRequestExplanation)(JNIEnv *e, jobject o, jstring perm, jint code) { say(e, "nativeShowPermissionRequestExplanation", "SI", perm, code); }
JNIEXPORT jstring CORE(nativeGetGameConfigValueAsString)(JNIEnv *e, jobject o, jstring key, jstring def) { say(e, "nativeGetGameConfigValueAsString", "SS", key, def); return ans_str(e, "nativeGetGameConfigValueAsString", def); }
JNIEXPORT jboolean CORE(nativeIsFree)(JNIEnv *e, jobject o) { say(e, "nativeIsFree", ""); return ans_bool(e, "nativeIsFree"); }
JNIEXPORT jboolean CORE(nativeIsExitButtonEnabled)(JNIEnv *e, jobject o) { say(e, "nativeIsExitButtonEnabled", ""); return ans_bool(e, "nativeIsExitButtonEnabled"); }
JNIEXPORT jboolean CORE(nativeShouldShowBannerCurrently)(JNIEnv *e, jobject o) { say(e, "nativeShouldShowBannerCurrently", ""); return ans_bool(e, "nativeShouldShowBannerCurrently"); }
JNIEXPORT jboolean CORE(nativeJavaBannerAdsEnabled)(JNIEnv *e, jobject o) { say(e, "nativeJavaBannerAdsEnabled", ""); return ans_bool(e, "nativeJavaBannerAdsEnabled"); }
JNIEXPORT void CORE(nativeInit)(JNIEnv *e, jobject o, jobject assets, jstring data, jstring writable, jstring external, jstring packages, jint max_res, jboolean instant)
{
	say(e, "nativeInit", "OSSSSIZ", assets, data, writable, external, packages, max_res, instant);
}
JNIEXPORT void CORE(nativeInitGL)(JNIEnv *e, jobject o, jint w, jint h) { say(e, "nativeInitGL", "II", w, h); }
JNIEXPORT void CORE(nativeDrawFrame)(JNIEnv *e, jobject o) { say(e, "nativeDrawFrame", ""); }
JNIEXPORT void CORE(nativePause)(JNIEnv *e, jobject o, jboolean screen_on) { say(e, "nativePause", "Z", screen_on); }
JNIEXPORT void CORE(nativeYield)(JNIEnv *e, jobject o) { say(e, "nativeYield", ""); }
JNIEXPORT void CORE(nativeStop)(JNIEnv *e, jobject o) { say(e, "nativeStop", ""); }
JNIEXPORT void CORE(nativeResume)(JNIEnv *e, jobject o) { say(e, "nativeResume", ""); }
JNIEXPORT void CORE(nativeSleep)(JNIEnv *e, jobject o, jlong millis, jboolean flag) { say(e, "nativeSleep", "JZ", millis, flag); }
JNIEXPORT void CORE(nativeOrientationChanged)(JNIEnv *e, jobject o, jfloat x, jfloat y, jfloat z) { say(e, "nativeOrientationChanged", "FFF", x, y, z); }
JNIEXPORT void CORE(nativeAccelerated)(JNIEnv *e, jobject o, jfloat x, jfloat y, jfloat z) { say(e, "nativeAccelerated", "FFF", x, y, z); }
JNIEXPORT void CORE(nativeOnGameActivityDestroy)(JNIEnv *e, jobject o) { say(e, "nativeOnGameActivityDestroy", ""); }
JNIEXPORT void CORE(nativeOnLowMemory)(JNIEnv *e, jobject o) { say(e, "nativeOnLowMemory", ""); }
JNIEXPORT void CORE(nativeOnJSONPostRequestCompleted)(JNIEnv *e, jobject o, jboolean ok, jstring json) { say(e, "nativeOnJSONPostRequestCompleted", "ZS", ok, json); }
JNIEXPORT jobjectArray CORE(nativeGetInAppProductsSKUs)(JNIEnv *e, jobject o) { say(e, "nativeGetInAppProductsSKUs", ""); return ans_arr(e, "nativeGetInAppProductsSKUs"); }
JNIEXPORT jobjectArray CORE(nativeGetInAppSubscriptionsSKUs)(JNIEnv *e, jobject o) { say(e, "nativeGetInAppSubscriptionsSKUs", ""); return ans_arr(e, "nativeGetInAppSubscriptionsSKUs"); }
JNIEXPORT jobjectArray CORE(nativeGetRegisteredNotificationTypes)(JNIEnv *e, jobject o) { say(e, "nativeGetRegisteredNotificationTypes", ""); return ans_arr(e, "nativeGetRegisteredNotificationTypes"); }
JNIEXPORT jboolean CORE(nativeIsMusicEnabled)(JNIEnv *e, jobject o) { say(e, "nativeIsMusicEnabled", ""); return ans_bool(e, "nativeIsMusicEnabled"); }
JNIEXPORT jboolean CORE(nativeIsInAppProductConsumable)(JNIEnv *e, jobject o, jstring sku) { say(e, "nativeIsInAppProductConsumable", "S", sku); return ans_bool(e, "nativeIsInAppProductConsumable"); }
JNIEXPORT void CORE(nativeOnPurchaseStateChanged)(JNIEnv *e, jobject o, jstring sku, jint state) { say(e, "nativeOnPurchaseStateChanged", "SI", sku, state); }
JNIEXPORT void CORE(nativeOnSystemLanguageSelected)(JNIEnv *e, jobject o, jstring lang) { say(e, "nativeOnSystemLanguageSelected", "S", lang); }
JNIEXPORT jint CORE(nativeGetAssetsFileNumber)(JNIEnv *e, jobject o) { say(e, "nativeGetAssetsFileNumber", ""); return ans_int(e, "nativeGetAssetsFileNumber"); }
JNIEXPORT jint CORE(nativeGetAssetsUnpackedSize)(JNIEnv *e, jobject o) { say(e, "nativeGetAssetsUnpackedSize", ""); return ans_int(e, "nativeGetAssetsUnpackedSize"); }
JNIEXPORT void CORE(nativeSendEvent)(JNIEnv *e, jobject o, jint action, jint pointer, jfloat x, jfloat y) { say(e, "nativeSendEvent", "IIFF", action, pointer, x, y); }
JNIEXPORT void CORE(nativeContextMenu)(JNIEnv *e, jobject o) { say(e, "nativeContextMenu", ""); }
JNIEXPORT jboolean CORE(nativeMenuBack)(JNIEnv *e, jobject o) { say(e, "nativeMenuBack", ""); return ans_bool(e, "nativeMenuBack"); }
JNIEXPORT void CORE(nativeOnSizeChanged)(JNIEnv *e, jobject o, jint w, jint h) { say(e, "nativeOnSizeChanged", "II", w, h); }
JNIEXPORT void CORE(nativeWebViewClosed)(JNIEnv *e, jobject o, jstring url) { say(e, "nativeWebViewClosed", "S", url); }

/* com.selnedor.game.shared.GameActivityBase */
JNIEXPORT jboolean J(shared_GameActivityBase, nativeIsAdPersonalizationEnabled)(JNIEnv *e, jobject o) { say(e, "nativeIsAdPersonalizationEnabled", ""); return ans_bool(e, "nativeIsAdPersonalizationEnabled"); }
JNIEXPORT jboolean J(shared_GameActivityBase, nativeIsGDPRRegion)(JNIEnv *e, jobject o) { say(e, "nativeIsGDPRRegion", ""); return ans_bool(e, "nativeIsGDPRRegion"); }
JNIEXPORT jboolean J(shared_GameActivityBase, nativeIsCCPARegion)(JNIEnv *e, jobject o) { say(e, "nativeIsCCPARegion", ""); return ans_bool(e, "nativeIsCCPARegion"); }
JNIEXPORT jstring J(shared_GameActivityBase, nativeCheckIfAdIsAllowed)(JNIEnv *e, jobject o, jstring title, jint w, jint h, jfloat min_stars, jboolean allow_vert, jstring provider)
{
	say(e, "nativeCheckIfAdIsAllowed", "SIIFZS", title, w, h, min_stars, allow_vert, provider);
	return ans_str(e, "nativeCheckIfAdIsAllowed", (*e)->NewStringUTF(e, ""));
}

/* com.selnedor.game.ge.GameEngineActivity */
JNIEXPORT jboolean J(ge_GameEngineActivity, nativeTryToProcessUri)(JNIEnv *e, jobject o, jobjectArray keys) { say(e, "nativeTryToProcessUri", "A", keys); return ans_bool(e, "nativeTryToProcessUri"); }
JNIEXPORT jboolean J(ge_GameEngineActivity, nativeTryToProcessFCM)(JNIEnv *e, jobject o, jobjectArray keys, jboolean background) { say(e, "nativeTryToProcessFCM", "AZ", keys, background); return ans_bool(e, "nativeTryToProcessFCM"); }
JNIEXPORT void J(ge_GameEngineActivity, nativeOnTokenRefresh)(JNIEnv *e, jobject o, jboolean ok, jstring id) { say(e, "nativeOnTokenRefresh", "ZS", ok, id); }

/* com.selnedor.game.util */
JNIEXPORT void J(util_ShareSupport, nativeOnShareExecuted)(JNIEnv *e, jobject o, jboolean ok) { say(e, "nativeOnShareExecuted", "Z", ok); }
JNIEXPORT void J(util_FileDownloadManagerBase, nativeOnOneDownloadSucceeded)(JNIEnv *e, jobject o, jlong id, jstring a, jstring b) { say(e, "nativeOnOneDownloadSucceeded", "JSS", id, a, b); }
JNIEXPORT void J(util_FileDownloadManagerBase, nativeOnOneDownloadFailed)(JNIEnv *e, jobject o, jlong id, jstring a, jstring b) { say(e, "nativeOnOneDownloadFailed", "JSS", id, a, b); }

/* com.selnedor.game.ads */
JNIEXPORT void J(ads_UnityAdsSDKSupport, nativeUnityAdsFailedRewardedVideo)(JNIEnv *e, jobject o) { say(e, "nativeUnityAdsFailedRewardedVideo", ""); }
JNIEXPORT void J(ads_UnityAdsSDKSupport, nativeUnityAdsDidCompleteRewardedVideo)(JNIEnv *e, jobject o) { say(e, "nativeUnityAdsDidCompleteRewardedVideo", ""); }
JNIEXPORT void J(ads_MyTargetSDKSupport, jniOnAdClicked)(JNIEnv *e, jobject o, jint type) { say(e, "jniOnAdClicked", "I", type); }
JNIEXPORT void J(ads_MyTargetSDKSupport, jniOnAdError)(JNIEnv *e, jobject o, jint type) { say(e, "jniOnAdError", "I", type); }
JNIEXPORT void J(ads_MyTargetSDKSupport, jniOnAdLoaded)(JNIEnv *e, jobject o, jint type) { say(e, "jniOnAdLoaded", "I", type); }
