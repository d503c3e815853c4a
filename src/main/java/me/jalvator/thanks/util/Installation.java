/*
 * Returns one id string per install. The first call in a process reads it from the INSTALLATION
 * file in the app's files folder, writing a random UUID there first when the file is missing. The
 * result is kept in sID, so later calls return it without touching the file.
 */
package me.jalvator.thanks.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id made once per install and kept in the file "INSTALLATION"; the device id when no push
 * token is had.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;

    /**
     * synchronized, so two threads making the first call don't both create or read the file.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes());
                    out.close();
                }
                FileInputStream in = new FileInputStream(installation);
                // The buffer is sized to the whole file; a UUID string is 36 bytes.
                byte[] bytes = new byte[(int) installation.length()];
                in.read(bytes);
                in.close();
                sID = new String(bytes);
            } catch (IOException e) {
                // sID is still null after a failure, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
