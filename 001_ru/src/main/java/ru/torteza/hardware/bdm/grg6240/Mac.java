/*
 * Computes MACs through a native library loaded once when the class initializes. The static block
 * loads sl-grgmac and hands the path of the extracted GRGCDMMAC library to native init before any
 * generateMac call.
 */
package ru.torteza.hardware.bdm.grg6240;

import ru.torteza.io.util.NativeLoader;

public final class Mac {

    static {
        NativeLoader.load("/ru/torteza/hardware/bdm/grg6240/libs/", "sl-grgmac");
        String path = NativeLoader.extractLibrary(
                "/ru/torteza/hardware/bdm/grg6240/libs/", "GRGCDMMAC");
        init(path);
    }

    public static byte[] generateMac(byte[] data) {
        if (data == null) {
            // Null is rejected here before it reaches native code.
            throw new NullPointerException("Data is null");
        } else {
            return generate(data);
        }

    }

    private static native void init(String path);

    private static native byte[] generate(byte[] data);

}
