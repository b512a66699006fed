/*
 * libqibanet: the app's TCP sessions (NetNative's natives). Each session's reader splits the
 * stream into whole frames (by the leading u16 size) and queues them, and queues its connection
 * events as the pseudo-frames below; libqiba takes them off the queue for MsgCenter.
 */
#ifndef QIBANET_H
#define QIBANET_H

#define QB_HEAD_SIZE 16
#define QB_MAX_FRAME 65535

/* pseudo-frame ids (MsgId.CONNECT_*) */
#define QB_CONNECT_RSP 60002
#define QB_CONNECT_TIMEOUT 60003
#define QB_CONNECT_CLOSED 60004
#define QB_CONNECT_ERROR 60005

/* Takes the oldest queued frame off the queue, with *data and *len set to its bytes; returns it
 * for the caller to free(), or NULL when the queue is empty. */
void *qbnet_take(const unsigned char **data, int *len);

#endif
