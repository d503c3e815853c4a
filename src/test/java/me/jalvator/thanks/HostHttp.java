package me.jalvator.thanks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * The host's HTTP where it differs from the JDK's: Android's HttpURLConnection (OkHttp) lets an app
 * close its request stream after it has read the answer (a flush of a closed body is a no-op), the
 * JDK's throws "closed". The app's uploads (upload_images.php, upload_videos.php) do so, so for them
 * the body is kept and sent when the answer is asked for; every other URL goes to the JDK as it is.
 */
final class HostHttp extends URLStreamHandler {

    /** A URL made before the factory, whose handler (the JDK's) new URLs inherit. */
    private static URL sJdk;

    static synchronized void install() {
        if (sJdk == null) {
            try {
                sJdk = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new HostHttp() : null);
            } catch (MalformedURLException | Error e) {
                // installed already, from another sandbox of this JVM
            }
        }
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        URL jdk = new URL(sJdk, u.toExternalForm());
        String path = u.getPath();
        return path.endsWith("/upload_images.php") || path.endsWith("/upload_videos.php") ? new Upload(u, jdk) : jdk.openConnection();
    }

    /** An upload: its body is kept until the answer is asked for, then sent through the JDK. */
    private static final class Upload extends HttpURLConnection {
        private final URL mJdk;
        private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
        private HttpURLConnection mSent;

        Upload(URL u, URL jdk) {
            super(u);
            mJdk = jdk;
        }

        @Override
        public OutputStream getOutputStream() {
            return mBody;
        }

        @Override
        public void connect() throws IOException {
            if (mSent == null) {
                mSent = (HttpURLConnection) mJdk.openConnection();
                mSent.setRequestMethod(getRequestMethod());
                mSent.setDoOutput(true);
                for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                    for (String value : header.getValue()) {
                        mSent.addRequestProperty(header.getKey(), value);
                    }
                }
                try (OutputStream out = mSent.getOutputStream()) {
                    mBody.writeTo(out);
                }
                connected = true;
            }
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return mSent.getInputStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return mSent.getResponseCode();
        }

        @Override
        public void disconnect() {
            if (mSent != null) {
                mSent.disconnect();
            }
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
