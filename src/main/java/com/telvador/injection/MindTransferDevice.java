package com.telvador.injection;

/**
 * Holds one charge count per device tier, at indices 0 to 2, all starting at zero.
 */
public class MindTransferDevice {

    // 3 tiers of the device
    public int[] tierCharges = {0, 0, 0};
}
