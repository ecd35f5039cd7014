/*
 * Final outcome callback: success, or an error with a text message.
 */
package ru.torteza.hdw.dev.epp.init;

public interface OperationResultListener {
	public  void onSuccess();
	public  void onError(String errorTxt);	
}
