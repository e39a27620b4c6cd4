/*
 * Stand-in for the vendor wrapper over dalvik.system.VMRuntime (not served by any registry): it
 * hands on to the runtime.
 */
package com.oplus.wrapper.dalvik.system;

public class VMRuntime {
    public static String getInstructionSet(String abi) {
        return dalvik.system.VMRuntime.getInstructionSet(abi);
    }
}
