/*
 * Template for manual key entry handlers. init stores the key tag, the expected length and the
 * listener. run then calls the subclass's runImpl and turns each kind of failure into one listener
 * error code.
 */
package ru.torteza.hdw.dev.epp.init;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

import ru.torteza.hdw.dev.epp.KeyTag;

public abstract class BaseManualKeyInHandler implements ManualKeyInHandler{
	protected final Logger log;
	protected KeyTag keyTag;
	protected ManualKeyInListener processListener;
	protected int comleteLen;	
	public BaseManualKeyInHandler(Logger log){
		this.log = log;
		
	}	
	@Override
	public void init(KeyTag keyTag, int comleteLen, ManualKeyInListener processListener) {
		this.keyTag = keyTag;
		this.comleteLen = comleteLen;
		this.processListener = processListener;
	}
	
	
	/**
	 * init must be called first, or run throws at once. An interrupt only restores the flag and
	 * tells the listener nothing. KeyVerifyException maps to code 7, which has no named constant.
	 * Unchecked exceptions reach the last catch and become ERROR_COMMON.
	 */
	@Override
	public final void run() {		
		if(processListener == null){
			log.error("Manual Key In Handler not init");
			throw new IllegalArgumentException("Manual Key In Handler not init");
		}
		log.info("Start handler");
		try {
			runImpl();
		} catch (IOException ex) {
			processListener.onError(ManualKeyInListener.ERROR_IO);
		} catch (TimeoutException ex) {
			log.error("Notify timeout");
			processListener.onError(ManualKeyInListener.ERROR_TIMEOUT);
		} catch (CancelException ex) {
			log.error("Notify cancel");			
			processListener.onError(ManualKeyInListener.ERROR_CANCEL);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (KeyVerifyException ex) {
			processListener.onError(7);
		} catch (Exception ex) {
			log.error(ex,ex);
			processListener.onError(ManualKeyInListener.ERROR_COMMON);
		}
		log.info("Handler done");
	}	
	
	protected abstract void runImpl() throws IOException, TimeoutException, CancelException, InterruptedException, KeyVerifyException,Exception;
	
}
