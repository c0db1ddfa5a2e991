/* Stand-in for the native game engine (libspookygame.so): placeholder until written. */
#include <jni.h>
