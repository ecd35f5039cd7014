/*
 * Extends BaseInitializator with two abstract hooks through which a subclass loads master and work
 * keys for a given key tag.
 */
package ru.torteza.hdw.dev.epp.init;

import java.io.IOException;

import ru.torteza.hdw.InitException;
import ru.torteza.hdw.dev.epp.KeyTag;

public abstract class KeyTagInitializator extends BaseInitializator {

	protected abstract byte[] _loadMasterKey(KeyTag keyTag, byte[] key, byte[] keysBlock, boolean setDefaultWorkKeysByKcv) throws IOException, InitException;

	protected abstract byte[] _loadWorkKey(KeyTag keyTag, byte[] key) throws IOException, InitException;
}
