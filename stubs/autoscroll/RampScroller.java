// Stand-in for autoscroll.RampScroller: not served by any registry; only the members this app calls.
package autoscroll;

public class RampScroller {
    public long startTime = Long.MIN_VALUE;
    public long stopTime = -1L;
    public long deltaTime;
    public float stopValue;
    public int rampUpDuration = 500;
    public int rampDownDuration = 500;
    public float velocity;

    /** Ramp value at the given time: rises 0..1 over rampUpDuration, falls back to 0 over rampDownDuration after stopTime. */
    public float valueAt(long currentTime) {
        if (currentTime < startTime) {
            return 0f;
        }
        if (stopTime < 0 || currentTime < stopTime) {
            long elapsed = currentTime - startTime;
            return 0.5f * clamp(elapsed / (float) rampUpDuration);
        }
        long elapsed = currentTime - stopTime;
        return (1f - stopValue) + stopValue * clamp(elapsed / (float) rampDownDuration);
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
