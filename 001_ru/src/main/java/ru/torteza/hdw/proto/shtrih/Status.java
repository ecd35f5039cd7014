/*
 * Immutable snapshot of a device status: a flag word wrapped in a BitMask, plus mode, sub-mode and
 * two error codes. Equality and hashing cover all five fields, so two snapshots are equal only
 * when every value matches, and comparing two snapshots shows whether anything changed.
 */
package ru.torteza.hdw.proto.shtrih;

import java.util.Objects;

import ru.torteza.hdw.BitMask;

public class Status {
	private final BitMask flags;
	private final int mode;
	private final int subMode;
        /**
         * errFp and errEklz have no getters. They are seen only through equals, hashCode and
         * toString.
         */
        private final int errFp;
        private final int errEklz;

	public Status(int flags, int mode, int subMode, int errFp, int errEklz) {
		this.flags = new BitMask(Status.class, "sstatus", flags);
		this.mode = mode;
		this.subMode = subMode;
                this.errFp = errFp;
                this.errEklz = errEklz;
	}
	

	public BitMask getFlags() {
		return flags;
	}

	public int getMode() {
		return mode;
	}

	public int getSubMode() {
		return subMode;
	}

	
	/**
	 * Both values must match, so a matching mode with a different sub-mode gives false.
	 */
	public boolean hasMode(int mode, int subMode) {
		return this.mode == mode && this.subMode == subMode;
	}

    @Override
    public int hashCode() {
        int hash = 5;
        // Multiplying by 29 before each field makes field order count in the hash. The null-safe
        // Objects.hashCode matches the Objects.equals test on flags.
        hash = 29 * hash + Objects.hashCode(this.flags);
        hash = 29 * hash + this.mode;
        hash = 29 * hash + this.subMode;
        hash = 29 * hash + this.errFp;
        hash = 29 * hash + this.errEklz;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Status other = (Status) obj;
        if (this.mode != other.mode) {
            return false;
        }
        if (this.subMode != other.subMode) {
            return false;
        }
        if (this.errFp != other.errFp) {
            return false;
        }
        if (this.errEklz != other.errEklz) {
            return false;
        }
        if (!Objects.equals(this.flags, other.flags)) {
            return false;
        }
        return true;
    }
	
        public boolean isFiscalMode(){
            // True only for mode 8 with sub-mode 0, the same test as hasMode(8, 0).
            return mode == 8 && subMode == 0;
        }

    @Override
    public String toString() {
        return "Status{" + "flags=" + flags + ", mode=" + mode + ", subMode=" + subMode + ", errFp=" + errFp + ", errEklz=" + errEklz + '}';
    }
        

	
}
