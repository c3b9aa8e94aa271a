/*
 * Collects frame times in a seven-slot ring buffer. getTrimmedAverage caches its result and
 * recomputes only after addSample has set dirty.
 */
package com.prirevik.bob.screen;

public final class FrameTimer {
    float[] samples;
    int writeIndex;
    /**
     * Counts every sample ever added and is never reset, so isFull stays true once seven samples
     * exist.
     */
    int count;
    float cachedAverage;
    boolean dirty;

    public FrameTimer() {
        super();
        this.count = 0;
        this.cachedAverage = 0.0f;
        this.dirty = true;
        this.samples = new float[7];
    }
    
    public final boolean isFull() {
        return this.count >= this.samples.length;
    }
    
    public final void addSample(final float val) {
        ++this.count;
        this.samples[this.writeIndex++] = val;
        // Wraps writeIndex so that the eighth sample overwrites the first slot.
        if (this.writeIndex > this.samples.length - 1) {
            this.writeIndex = 0;
        }
        this.dirty = true;
    }
    
    // average of the samples without the smallest and the largest one
    public final float getTrimmedAverage() {
        float average = 0.0f;
        // Returns 0 until seven samples have been added.
        if (this.isFull()) {
            if (this.dirty) {
                float sum = 0.0f;
                float mx = 0.0f;
                float mn = Float.MAX_VALUE;
                for (int i = 0; i < this.samples.length; ++i) {
                    sum += this.samples[i];
                    if (this.samples[i] < mn) {
                        mn = this.samples[i];
                    }
                    if (this.samples[i] > mx) {
                        mx = this.samples[i];
                    }
                }
                // Divides by length minus 2. For example, samples 10, 12, 14, 16, 18, 20 and 100
                // sum to 190; removing 10 and 100 leaves 80, and 80 divided by 5 gives 16.
                this.cachedAverage = (sum - (mn + mx)) / (this.samples.length - 2);
                this.dirty = false;
            }
            average = this.cachedAverage;
        }
        return average;
    }
}
