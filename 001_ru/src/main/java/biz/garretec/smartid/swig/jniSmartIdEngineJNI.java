/*
 * Declares the native entry points behind the wrapper classes in this package. Constructors return
 * a native address as a long, delete functions free it, and each member call takes that address
 * plus the wrapper object it came from. Callers treat a returned long of 0 as no object. Failures
 * on the native side surface as RuntimeException on the methods that declare it.
 */
package biz.garretec.smartid.swig;

public class jniSmartIdEngineJNI {

  static {
    // Runs once when the class loads, before any other native method of the class can be called.
    swig_module_init();
  }
  public final static native long new_StringField__SWIG_0();
  public final static native void delete_StringField(long jarg1);
  /**
   * Passing the wrapper object along with its address keeps the wrapper reachable during the call,
   * so its finalizer cannot release the native object while the call is still using it.
   */
  public final static native String StringField_GetName(long jarg1, StringField jarg1_);
  public final static native String StringField_GetUtf8Value(long jarg1, StringField jarg1_);
  public final static native long new_RecognitionResult__SWIG_0();
  public final static native void delete_RecognitionResult(long jarg1);
  public final static native long RecognitionResult_GetStringFieldNames(long jarg1, RecognitionResult jarg1_);
  public final static native long RecognitionResult_GetStringField(long jarg1, RecognitionResult jarg1_, String jarg2) throws RuntimeException ;
  public final static native void delete_SessionSettings(long jarg1);
  public final static native long SessionSettings_GetEnabledDocumentTypes(long jarg1, SessionSettings jarg1_);
  public final static native void SessionSettings_AddEnabledDocumentTypes(long jarg1, SessionSettings jarg1_, String jarg2);
  public final static native void SessionSettings_RemoveEnabledDocumentTypes(long jarg1, SessionSettings jarg1_, String jarg2);
  public final static native long SessionSettings_GetSupportedDocumentTypes(long jarg1, SessionSettings jarg1_);
  public final static native long SessionSettings_GetAvailableModes(long jarg1, SessionSettings jarg1_);
  public final static native long new_SessionSettings();
  /**
   * Called only from the protected SessionSettings constructor, right after new_SessionSettings,
   * with the new address and the ownership flag.
   */
  public final static native void SessionSettings_director_connect(SessionSettings obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void delete_RecognitionSession(long jarg1);
  public final static native long RecognitionSession_ProcessImageFile__SWIG_3(long jarg1, RecognitionSession jarg1_, String jarg2) throws RuntimeException ;
  /**
   * RecognitionSession.processImageFile chooses this variant when the session is a subclass
   * instance.
   */
  public final static native long RecognitionSession_ProcessImageFileSwigExplicitRecognitionSession__SWIG_3(long jarg1, RecognitionSession jarg1_, String jarg2) throws RuntimeException ;
  public final static native long new_RecognitionSession();
  public final static native void RecognitionSession_director_connect(RecognitionSession obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native long new_RecognitionEngine__SWIG_1(String jarg1) throws RuntimeException ;
  public final static native void delete_RecognitionEngine(long jarg1);
  public final static native long RecognitionEngine_CreateSessionSettings(long jarg1, RecognitionEngine jarg1_) throws RuntimeException ;
  /**
   * The settings travel the same way as the engine: the address first, then the wrapper object,
   * with 0 standing for null settings.
   */
  public final static native long RecognitionEngine_SpawnSession__SWIG_1(long jarg1, RecognitionEngine jarg1_, long jarg2, SessionSettings jarg2_) throws RuntimeException ;
  public final static native String RecognitionEngine_GetVersion();
  public final static native long new_StringVector__SWIG_0();
  public final static native long StringVector_size(long jarg1, StringVector jarg1_);
  public final static native String StringVector_get(long jarg1, StringVector jarg1_, int jarg2);
  public final static native void delete_StringVector(long jarg1);
  public final static native long new_StringVector2d__SWIG_0();
  public final static native long StringVector2d_size(long jarg1, StringVector2d jarg1_);
  public final static native long StringVector2d_get(long jarg1, StringVector2d jarg1_, int jarg2);
  public final static native void delete_StringVector2d(long jarg1);
  private final static native void swig_module_init();
}
