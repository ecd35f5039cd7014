/*
 * Wraps one native string field and reads its name and UTF-8 value. A field obtained from
 * RecognitionResult.getStringField does not own its native object, while one built with the public
 * constructor does and deletes it on release.
 */
package biz.garretec.smartid.swig;

public class StringField {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected StringField(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public StringField() {
		this(jniSmartIdEngineJNI.new_StringField__SWIG_0(), true);
	}

	protected void finalize() {
		release();
	}

	public synchronized void release() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				jniSmartIdEngineJNI.delete_StringField(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public String getName() {
		return jniSmartIdEngineJNI.StringField_GetName(swigCPtr, this);
	}

	public String getUtf8Value() {
		return jniSmartIdEngineJNI.StringField_GetUtf8Value(swigCPtr, this);
	}

}
