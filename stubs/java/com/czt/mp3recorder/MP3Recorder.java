// Stand-in for the czt MP3 recorder library (the microphone): it hears silence. start() opens the
// file its caller named (failing as the real recorder would when it cannot be written); stop() writes
// silent MP3 frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono) for the time recorded.
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private static final int FRAME_BYTES = 417;
    private static final int FRAME_SAMPLES = 1152;
    private static final int SAMPLE_RATE = 44100;

    private final File file;
    private FileOutputStream out;
    private long startTime;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (out != null) {
            return;
        }
        out = new FileOutputStream(file);
        startTime = SystemClock.uptimeMillis();
    }

    public void stop() {
        if (out == null) {
            return;
        }
        long millis = SystemClock.uptimeMillis() - startTime;
        long frames = Math.max(1, millis * SAMPLE_RATE / FRAME_SAMPLES / 1000);
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    public boolean isRecording() {
        return out != null;
    }
}
