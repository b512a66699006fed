/*
 * libqibalog: the log of the app's native libraries (libqibanet, libqiba). Lines go to the file
 * "<path>native.log" given to qblog_init; without a path nothing is written.
 */
#ifndef QIBALOG_H
#define QIBALOG_H

void qblog_init(const char *path);
void qblog(const char *fmt, ...);

#endif
