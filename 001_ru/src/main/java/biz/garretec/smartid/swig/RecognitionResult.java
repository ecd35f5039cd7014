/*
 * Holds a native recognition result and exposes its string fields: getStringFieldNames lists the
 * names, and getStringField looks one field up by name.
 */
package biz.garretec.smartid.swig;

public class RecognitionResult {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected RecognitionResult(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public RecognitionResult() {
		this(jniSmartIdEngineJNI.new_RecognitionResult__SWIG_0(), true);
	}

	protected void finalize() {
		release();
	}

	public synchronized void release() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				jniSmartIdEngineJNI.delete_RecognitionResult(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public StringVector getStringFieldNames() {
		// The returned names vector is owned by its wrapper, so releasing that wrapper deletes the
		// native list.
		return new StringVector(jniSmartIdEngineJNI.RecognitionResult_GetStringFieldNames(swigCPtr, this), true);
	}

	public StringField getStringField(String name) throws RuntimeException {
		// The field wrapper is built non-owning, so its release only clears its pointer and never
		// deletes the native field.
		return new StringField(jniSmartIdEngineJNI.RecognitionResult_GetStringField(swigCPtr, this, name), false);
	}

}
