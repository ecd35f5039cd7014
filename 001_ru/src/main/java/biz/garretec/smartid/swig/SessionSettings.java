/*
 * Wraps native settings for a recognition session. Callers read the supported document types and
 * modes, enable or disable types by string, and pass the object to RecognitionEngine.spawnSession.
 * Only the engine's createSessionSettings or a subclass can create one, since both constructors
 * are protected.
 */
package biz.garretec.smartid.swig;

public class SessionSettings {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected SessionSettings(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected SessionSettings() {
		this(jniSmartIdEngineJNI.new_SessionSettings(), true);
		jniSmartIdEngineJNI.SessionSettings_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

	protected static long getCPtr(SessionSettings obj) {
		// A null settings object maps to pointer 0, so spawnSession passes 0 instead of throwing.
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		release();
	}

	public synchronized void release() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				jniSmartIdEngineJNI.delete_SessionSettings(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public StringVector getEnabledDocumentTypes() {
		// The vectors returned here are non-owning views, so releasing them never deletes native
		// data.
		return new StringVector(jniSmartIdEngineJNI.SessionSettings_GetEnabledDocumentTypes(swigCPtr, this), false);
	}

	public void addEnabledDocumentTypes(String str) {
		jniSmartIdEngineJNI.SessionSettings_AddEnabledDocumentTypes(swigCPtr, this, str);
	}

	public void removeEnabledDocumentTypes(String str) {
		jniSmartIdEngineJNI.SessionSettings_RemoveEnabledDocumentTypes(swigCPtr, this, str);
	}

	public StringVector2d getSupportedDocumentTypes() {
		return new StringVector2d(jniSmartIdEngineJNI.SessionSettings_GetSupportedDocumentTypes(swigCPtr, this), false);
	}

	public StringVector getAvailableModes() {
		return new StringVector(jniSmartIdEngineJNI.SessionSettings_GetAvailableModes(swigCPtr, this), false);
	}

}
