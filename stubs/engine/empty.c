/* Stand-in for the phone's libresampler.so and libtmserver.so, which TmsSvcManager loads before
 * libtmsjni.so; the engine stand-in needs nothing from them, so they are empty. */
