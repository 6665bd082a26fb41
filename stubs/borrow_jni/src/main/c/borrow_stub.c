/* Stand-in for the native borrow libraries rcl_telelogic_borrow, rcl_rational_borrow and
 * rcl_ibmratl_borrow, which can't be had here: they borrow and return licences on a licence
 * server. This one file is built once per JNI class of client-admin-core (BACKEND names the class).
 * As a licence server it always refuses: every borrow and every return answers LM_NOBORROWSUPP
 * (-68). It lists the borrowable features named in the licence file that RCL_LICENSE_FILE
 * points at, on lines that have not expired, reports no borrowed features, and answers the
 * plugin-locations call with the properties files listed in RCL_BORROW_PLUGINS (separated by ':').
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define CAT(a, b) a##b
#define XCAT(a, b) CAT(a, b)
#define FN(name) XCAT(XCAT(XCAT(Java_com_ibm_rcl_client_admin_core_jni_, BACKEND), _), name)

/* refusal of the licence server: borrowing is not supported */
#define LM_NOBORROWSUPP (-68)

/* startup codes of BorrowJNIException, shown by the view */
#define ERR_NO_SERVER_REACHABLE "3"
#define ERR_NO_BORROWABLE "5"
#define ERR_NO_SERVER_CONFIGURED "6"

static void throwBorrowError(JNIEnv *env, const char *code) {
	jclass cls = (*env)->FindClass(env, "com/ibm/rcl/client/admin/core/exception/BorrowJNIException");
	if (cls != NULL)
		(*env)->ThrowNew(env, cls, code);
}

static jobjectArray newStringArray(JNIEnv *env, jsize size) {
	return (*env)->NewObjectArray(env, size, (*env)->FindClass(env, "java/lang/String"), NULL);
}

/* Whether an expiry date dd-mmm-yyyy lies before today; "permanent" (or a year 0) never expires. */
static int expired(const char *date) {
	static const char months[] = "janfebmaraprmayjunjulaugsepoctnovdec";
	char month[4];
	int day, year, m = 0;
	if (date == NULL || sscanf(date, "%d-%3[a-zA-Z]-%d", &day, month, &year) != 3 || year == 0)
		return 0;
	while (m < 12 && strncasecmp(months + 3 * m, month, 3) != 0)
		m++;
	time_t now = time(NULL);
	struct tm *today = localtime(&now);
	return m < 12 && (year * 100L + m) * 100 + day
			< ((today->tm_year + 1900) * 100L + today->tm_mon) * 100 + today->tm_mday;
}

/* Whether the licence file has an unexpired FEATURE or INCREMENT line for the named feature. */
static int licensed(FILE *file, const char *feature) {
	char line[1024];
	rewind(file);
	while (fgets(line, sizeof line, file) != NULL) {
		char *keyword = strtok(line, " \t\r\n");
		char *name = strtok(NULL, " \t\r\n");
		strtok(NULL, " \t\r\n"); /* vendor */
		strtok(NULL, " \t\r\n"); /* version */
		char *expiry = strtok(NULL, " \t\r\n");
		if (keyword != NULL && name != NULL
				&& (strcmp(keyword, "FEATURE") == 0 || strcmp(keyword, "INCREMENT") == 0)
				&& strcmp(name, feature) == 0 && !expired(expiry))
			return 1;
	}
	return 0;
}

static jobjectArray locations(JNIEnv *env) {
	const char *setting = getenv("RCL_BORROW_PLUGINS");
	if (setting == NULL || *setting == '\0')
		return NULL;
	char *list = strdup(setting);
	jsize count = 1;
	for (char *c = list; *c; c++)
		if (*c == ':')
			count++;
	jobjectArray result = newStringArray(env, count);
	jsize i = 0;
	for (char *each = strtok(list, ":"); each != NULL; each = strtok(NULL, ":"))
		(*env)->SetObjectArrayElement(env, result, i++, (*env)->NewStringUTF(env, each));
	free(list);
	return result;
}

JNIEXPORT jobjectArray JNICALL FN(getBorrowPropertiesLocations)(JNIEnv *env, jclass cls) {
	return locations(env);
}

JNIEXPORT jobjectArray JNICALL FN(getBorrowXMLLocations)(JNIEnv *env, jclass cls) {
	return locations(env);
}

JNIEXPORT jobjectArray JNICALL FN(getListOfBorrowableFeaturesFromLicenseServers)(JNIEnv *env, jclass cls,
		jobjectArray displayable, jstring servers) {
	const char *path = getenv("RCL_LICENSE_FILE");
	if (path == NULL || *path == '\0') {
		throwBorrowError(env, ERR_NO_SERVER_CONFIGURED);
		return NULL;
	}
	FILE *file = fopen(path, "r");
	if (file == NULL) {
		throwBorrowError(env, ERR_NO_SERVER_REACHABLE);
		return NULL;
	}
	jsize total = displayable == NULL ? 0 : (*env)->GetArrayLength(env, displayable);
	jobjectArray found = newStringArray(env, total);
	jsize count = 0;
	for (jsize i = 0; i < total; i++) {
		jstring name = (*env)->GetObjectArrayElement(env, displayable, i);
		if (name == NULL)
			continue;
		const char *feature = (*env)->GetStringUTFChars(env, name, NULL);
		if (licensed(file, feature))
			(*env)->SetObjectArrayElement(env, found, count++, name);
		(*env)->ReleaseStringUTFChars(env, name, feature);
	}
	fclose(file);
	if (count == 0) {
		throwBorrowError(env, ERR_NO_BORROWABLE);
		return NULL;
	}
	jobjectArray result = newStringArray(env, count);
	for (jsize i = 0; i < count; i++)
		(*env)->SetObjectArrayElement(env, result, i, (*env)->GetObjectArrayElement(env, found, i));
	return result;
}

JNIEXPORT jobjectArray JNICALL FN(getDetailsAboutBorrowedFeatures)(JNIEnv *env, jclass cls) {
	return NULL;
}

JNIEXPORT jint JNICALL FN(borrowLicensesForFeatures)(JNIEnv *env, jclass cls, jobject feature, jstring servers) {
	return LM_NOBORROWSUPP;
}

JNIEXPORT jint JNICALL FN(returnLicensesForFeatures)(JNIEnv *env, jclass cls, jobject feature, jstring servers) {
	return LM_NOBORROWSUPP;
}
