/*
 * Wraps a native recognition session that turns an image file path into an owned
 * RecognitionResult. Sessions come from RecognitionEngine.spawnSession. The public constructor
 * instead builds a fresh native session and then passes it to RecognitionSession_director_connect.
 */
package biz.garretec.smartid.swig;

public class RecognitionSession {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected RecognitionSession(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public RecognitionSession() {
		this(jniSmartIdEngineJNI.new_RecognitionSession(), true);
		jniSmartIdEngineJNI.RecognitionSession_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

	protected void finalize() {
		release();
	}

	public synchronized void release() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				jniSmartIdEngineJNI.delete_RecognitionSession(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public RecognitionResult processImageFile(String imagePath) throws RuntimeException {
		// A plain RecognitionSession calls one native entry point, while a subclass instance calls
		// the Explicit variant.
		return new RecognitionResult(getClass() == RecognitionSession.class ? jniSmartIdEngineJNI.RecognitionSession_ProcessImageFile__SWIG_3(swigCPtr, this, imagePath) : jniSmartIdEngineJNI.RecognitionSession_ProcessImageFileSwigExplicitRecognitionSession__SWIG_3(swigCPtr, this, imagePath), true);
	}

}
