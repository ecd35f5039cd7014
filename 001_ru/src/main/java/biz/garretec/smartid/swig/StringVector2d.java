/*
 * Wraps a native list of string lists, such as the supported document types from SessionSettings.
 * get returns a non-owning StringVector view of one row, so releasing that row never deletes
 * native data.
 */
package biz.garretec.smartid.swig;

public class StringVector2d {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected StringVector2d(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public StringVector2d() {
		this(jniSmartIdEngineJNI.new_StringVector2d__SWIG_0(), true);
	}

	protected void finalize() {
		release();
	}

	public synchronized void release() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				jniSmartIdEngineJNI.delete_StringVector2d(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public long size() {
		return jniSmartIdEngineJNI.StringVector2d_size(swigCPtr, this);
	}

	public StringVector get(int i) {
		return new StringVector(jniSmartIdEngineJNI.StringVector2d_get(swigCPtr, this, i), false);
	}

}
