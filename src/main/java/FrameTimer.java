// Frame timer that sleeps away the rest of a frame's time budget.
//
// Usage:
//   FrameTimer timer = new FrameTimer();
//   while (running) {
//       timer.reset();
//       update();
//       render();
//       timer.waitFor(100);
//   }
public final class FrameTimer {

    private long startTime;


    //  Marks the beginning of a new frame
    public final void reset() {
        startTime = System.currentTimeMillis();
    }


    //  Returns the number of milliseconds elapsed since reset()
    public final int elapsedMillis() {
        return (int)(System.currentTimeMillis() - startTime);
    }


    //  Sleeps for whatever is left of targetMillis since reset()
    public final void waitFor(long targetMillis) {
        // If the frame already used its whole budget, remaining is zero or negative and no sleep
        // happens.
        long remaining = targetMillis - elapsedMillis();

        if(remaining > 0) {
            try {
                // An interrupted sleep just ends the wait early, with no error raised.
                Thread.sleep(remaining);
            } catch(Exception e) {
            }
        }
    }
}
