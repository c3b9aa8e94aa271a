/*
 * Rolling buffer of seven float samples whose trimmed mean, with the highest and lowest dropped,
 * is cached until the next addSample. It reports 0 until seven samples have arrived.
 */
package com.prirevik.bob.frame;

/**
 * Keeps an average of the last seven samples, leaving out the highest and lowest
 */
public final class FrameTimer {

    int         writeIndex;
    int         sampleCount = 0;
    float       average     = 0F;
    boolean     dirty       = true;

    float[] samples = new float[ 7 ];
    
    public final boolean isFull() {
        return sampleCount >= samples.length;
    }
    
    public final void addSample(float sample) {
        sampleCount += 1;
        // writeIndex wraps to 0 after slot 6, so the eighth sample overwrites the first.
        samples[writeIndex++] = sample;
        if (writeIndex > samples.length - 1) {
            writeIndex = 0;
        }
        dirty = true;
    }
    
    public final float getAverage() {
        if (isFull()) {
            if (dirty) {
                // Chop off the top/bottom of the range
                float max = 0;
                float min = Float.MAX_VALUE;
                float sum = 0;
                for (int i = 0; i < samples.length; ++i) {
                    sum += samples[i];
                    if (samples[i] < min) {
                        min = samples[i];
                    }
                    if (samples[i] > max) {
                        max = samples[i];
                    }
                }
                // Example: samples 10, 12, 11, 50, 9, 13, 11 sum to 116; removing 9 and 50 leaves
                // 57, and 57 divided by 5 gives 11.4.
                average = (sum - (min + max)) / (samples.length - 2);
                dirty = false;
            }
            return average;
        }
        return 0F;
    }
    
}
