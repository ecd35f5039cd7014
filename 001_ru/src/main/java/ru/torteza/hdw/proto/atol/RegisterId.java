/*
 * Register number plus two parameters, serialized as three bytes in the order id, param1, param2.
 */
package ru.torteza.hdw.proto.atol;

import ru.torteza.io.ByteUtil;

public class RegisterId {
    /**
     * Preset ids with both parameters zero, all marked deprecated.
     */
    @Deprecated
    public final static RegisterId ID_22 = new RegisterId(22);
    @Deprecated
    public final static RegisterId ID_23 = new RegisterId(23);
    @Deprecated
    public final static RegisterId ID_28 = new RegisterId(28);
    @Deprecated
    public final static RegisterId ID_44 = new RegisterId(44);
    @Deprecated
    public final static RegisterId ID_47 = new RegisterId(47);

    private final int id;
    private final int param1;
    private final int param2;

    public RegisterId(int id) {
        this(id, 0, 0);
    }

    public RegisterId(int id, int param1, int param2) {
        // Only negative ids are rejected; zero is allowed, and the two parameters are not checked
        // at all.
        if (id < 0) {
            throw new IllegalArgumentException("Id must be positive");
        }
        this.id = id;
        this.param1 = param1;
        this.param2 = param2;
    }

    /**
     * Each value becomes one byte through ByteUtil.toByte.
     */
    byte[] toBytes() {
        return new byte[]{
                ByteUtil.toByte(this.id),
                ByteUtil.toByte(param1),
                ByteUtil.toByte(param2)};
    }

    @Override
    public String toString() {
        return "RegisterId{"
                + "id=" + id
                + ", p1=" + param1
                + ", p2=" + param2
                + '}';
    }
}
