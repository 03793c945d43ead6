// Stand-in for the engine's FMOD audio output: start() runs it on a thread named "FMODAudioDevice"
// (the device is that thread's Runnable), stop() ends that thread.
package org.fmod;

public class FMODAudioDevice implements Runnable {
    private Thread thread;

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "FMODAudioDevice");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    @Override
    public void run() {
        try {
            // Only sleeps; FMOD's device feeds audio to an AudioTrack.
            while (true) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            // Stopped.
        }
    }
}
