/*
 * Immutable bundle of the three callbacks for an operation with two key inputs: one listener per
 * key and one for the final result. The constructor rejects any null listener, so the getters
 * never return null.
 */
package ru.torteza.hdw.dev.epp.init;

public class DoubleKeyOperation {
	private final KeyInputListener key1Listener;
	private final KeyInputListener key2Listener;
	private final OperationResultListener resultListener;
	
	
	
	/**
	 * The checks run in argument order, so the exception names the first null listener.
	 */
	public DoubleKeyOperation(
			KeyInputListener key1Listener,
			KeyInputListener key2Listener,
			OperationResultListener resultListener){		
		if(key1Listener == null){
			throw new NullPointerException("key1Listener is null");
		}
		if(key2Listener == null){
			throw new NullPointerException("key2Listener is null");			
		}
		if(resultListener == null){
			throw new NullPointerException("resultListener is null");
		}
		this.key1Listener = key1Listener;
		this.key2Listener = key2Listener;
		this.resultListener = resultListener;
	}

	public KeyInputListener getKey1Listener() {
		return key1Listener;
	}

	public KeyInputListener getKey2Listener() {
		return key2Listener;
	}

	public OperationResultListener getResultListener() {
		return resultListener;
	}

	@Override
	public String toString() {
		return "DoubleKeyOperation{" +
                "key1Listener=" + key1Listener +
                ", key2Listener=" + key2Listener +
                ", resultListener=" + resultListener +
                '}';
	}
}
