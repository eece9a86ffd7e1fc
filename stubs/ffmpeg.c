/*
 * Stand-in for libffmpeg.so, the codec library that the vendor's client library (libnvsplayer.so)
 * links against. Nothing in the app calls into it: LibAPI only loads it before libnvsplayer.so,
 * so this empty library is all that is needed here. See README.md, "Stand-ins".
 */
int ffmpeg_stand_in = 1;
