/* Stand-in for the FMOD (libfmod, libfmodstudio) and AMR codec (libamr-codec) native
 * libraries that STGameActivity loads by name: the build compiles this file under each of
 * those names, so System.loadLibrary finds them. The Java side of FMOD is stubs/org/fmod. */
int stand_in_native_library = 1;
