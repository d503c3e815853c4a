package me.jalvator.thanks;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The host's part where the JDK's HTTP client differs from Android's. On Android (OkHttp) a flush or
 * close of a request body stream once the answer has been read does nothing (okio: "for backwards
 * compatibility, a flush() on a closed stream is a no-op"); the JDK's chunked stream throws
 * IOException("closed") there. The app's uploads (upload_images.php, upload_videos.php) close their
 * stream after reading the answer, so their connections get a request stream that does nothing once
 * the answer is read. Other connections are the JDK's own.
 */
final class AndroidHttp {
    private static boolean sInstalled;

    private AndroidHttp() {
    }

    static synchronized void install() {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        try {
            // Made before the factory is set, so it keeps the JDK's own https handler.
            final URL jdk = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    HttpsURLConnection c = (HttpsURLConnection) new URL(jdk, u.toString()).openConnection();
                    String path = u.getPath();
                    return path.endsWith("/upload_images.php") || path.endsWith("/upload_videos.php") ? new Upload(u, c) : c;
                }
            });
        } catch (IOException | Error e) {
            // another class loader's copy has set it
        }
    }

    /** An upload connection: the calls the app makes, passed on; the request stream as Android's. */
    private static final class Upload extends HttpsURLConnection {
        private final HttpsURLConnection mConnection;
        private boolean mAnswered;

        Upload(URL url, HttpsURLConnection connection) {
            super(url);
            mConnection = connection;
        }

        @Override
        public void setChunkedStreamingMode(int chunkLength) {
            mConnection.setChunkedStreamingMode(chunkLength);
        }

        @Override
        public void setDoInput(boolean doInput) {
            mConnection.setDoInput(doInput);
        }

        @Override
        public void setDoOutput(boolean doOutput) {
            mConnection.setDoOutput(doOutput);
        }

        @Override
        public void setUseCaches(boolean useCaches) {
            mConnection.setUseCaches(useCaches);
        }

        @Override
        public void setRequestMethod(String method) throws ProtocolException {
            mConnection.setRequestMethod(method);
        }

        @Override
        public void setRequestProperty(String key, String value) {
            mConnection.setRequestProperty(key, value);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new FilterOutputStream(mConnection.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void flush() throws IOException {
                    if (!mAnswered) {
                        out.flush();
                    }
                }

                @Override
                public void close() throws IOException {
                    if (!mAnswered) {
                        out.close();
                    }
                }
            };
        }

        @Override
        public InputStream getInputStream() throws IOException {
            mAnswered = true;
            return mConnection.getInputStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            return mConnection.getResponseCode();
        }

        @Override
        public void connect() throws IOException {
            mConnection.connect();
        }

        @Override
        public void disconnect() {
            mConnection.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return mConnection.usingProxy();
        }

        @Override
        public String getCipherSuite() {
            return mConnection.getCipherSuite();
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return mConnection.getLocalCertificates();
        }

        @Override
        public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
            return mConnection.getServerCertificates();
        }
    }
}
