package com.hw.videoprocessor;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for VideoProcessor of the HWVideoProcessor library (com.hw.videoprocessor), which no
 * registry this build uses serves and whose MediaCodec transcoder cannot run on this host. The
 * builder takes the same settings, but process() writes the input to the output unchanged: size
 * and bitrate stay those of the input.
 */
public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String mInput;
        private String mOutput;

        public Processor input(String input) {
            mInput = input;
            return this;
        }

        public Processor output(String output) {
            mOutput = output;
            return this;
        }

        /** Size and bitrate are taken but kept from the input: nothing transcodes here. */
        public Processor outWidth(int width) {
            return this;
        }

        public Processor outHeight(int height) {
            return this;
        }

        public Processor bitrate(int bitrate) {
            return this;
        }

        /** Copies the input file to the output file. */
        public void process() throws IOException {
            InputStream in = new FileInputStream(mInput);
            try {
                OutputStream out = new FileOutputStream(mOutput);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
