#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#include "qibalog.h"

static FILE *s_file = NULL;
static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;

void qblog_init(const char *path)
{
	char name[1024];

	pthread_mutex_lock(&s_lock);
	if (s_file == NULL && path != NULL && *path != '\0') {
		snprintf(name, sizeof(name), "%snative.log", path);
		s_file = fopen(name, "a");
	}
	pthread_mutex_unlock(&s_lock);
}

void qblog(const char *fmt, ...)
{
	va_list ap;
	time_t now;
	char stamp[32];

	pthread_mutex_lock(&s_lock);
	if (s_file != NULL) {
		now = time(NULL);
		strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", localtime(&now));
		fprintf(s_file, "%s ", stamp);
		va_start(ap, fmt);
		vfprintf(s_file, fmt, ap);
		va_end(ap);
		fputc('\n', s_file);
		fflush(s_file);
	}
	pthread_mutex_unlock(&s_lock);
}
