/*
 * Wraps a native list of strings that is read by size and zero-based index. Whether release
 * deletes the native list depends on the ownership flag chosen by whoever built the wrapper.
 */
package biz.garretec.smartid.swig;

public class StringVector {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected StringVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public StringVector() {
		this(jniSmartIdEngineJNI.new_StringVector__SWIG_0(), true);
	}

	protected void finalize() {
		release();
	}

	public synchronized void release() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				jniSmartIdEngineJNI.delete_StringVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public long size() {
		return jniSmartIdEngineJNI.StringVector_size(swigCPtr, this);
	}

	public String get(int i) {
		return jniSmartIdEngineJNI.StringVector_get(swigCPtr, this, i);
	}

}
