/* Stand-in for the NDK's libstlport_shared (the C++ runtime that PreEIKONTouch loads first).
 * The project's native code is plain C and needs none of it: the library only has to load. */
