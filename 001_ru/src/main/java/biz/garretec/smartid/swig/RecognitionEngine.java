/*
 * Wraps a native recognition engine whose address lives in swigCPtr. The engine is built from a
 * path, hands out SessionSettings, and spawns RecognitionSession objects from those settings, and
 * each returned wrapper owns the native object it receives. Release deletes an owned native object
 * at most once, whether it is called directly or from the finalizer, and it leaves the pointer at
 * zero.
 */
package biz.garretec.smartid.swig;

public class RecognitionEngine {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected RecognitionEngine(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public RecognitionEngine(String srcPath) throws RuntimeException {
		this(jniSmartIdEngineJNI.new_RecognitionEngine__SWIG_1(srcPath), true);
	}

	public static String getVersion() {
		return jniSmartIdEngineJNI.RecognitionEngine_GetVersion();
	}

	public static String getFullVersion() {
		String coreVersion = "3.7.2";
		String jniVersion = "44802";
		// With these two constants the result is "3.7.2.44802"; an empty jniVersion would leave
		// just "3.7.2".
		String fullVersion = coreVersion;
		if (!jniVersion.isEmpty()) {
			fullVersion += ".";
			fullVersion += jniVersion;
		}
		return fullVersion;
	}

	protected void finalize() {
		release();
	}

	public synchronized void release() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				jniSmartIdEngineJNI.delete_RecognitionEngine(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public SessionSettings createSessionSettings() throws RuntimeException {
		long cPtr = jniSmartIdEngineJNI.RecognitionEngine_CreateSessionSettings(swigCPtr, this);
		return cPtr == 0 ? null : new SessionSettings(cPtr, true);
	}

	public RecognitionSession spawnSession(SessionSettings settingsPtr) throws RuntimeException {
		long cPtr = jniSmartIdEngineJNI.RecognitionEngine_SpawnSession__SWIG_1(swigCPtr, this, SessionSettings.getCPtr(settingsPtr), settingsPtr);
		return cPtr == 0 ? null : new RecognitionSession(cPtr, true);
	}

}
