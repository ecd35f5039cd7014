/*
 * Manual key entry session that runs as a Runnable after init. The other methods drive component
 * entry, key loading and cancellation.
 */
package ru.torteza.hdw.dev.epp.init;

import ru.torteza.hdw.dev.epp.ComponentEntryListener;
import ru.torteza.hdw.dev.epp.KeyTag;

public interface ManualKeyInHandler extends Runnable{
	public void init(KeyTag keyTag,int keyLen, ManualKeyInListener processListener);
	
	public void startComponentEntry(ComponentEntryListener cel);

	public void loadKey();

	public int mustEnter();

	public void cancel();
}
