package me.jalvator.thanks;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * The host's https connections, made to behave as Android's (OkHttp) where the JDK's differ: once
 * the response is read, Android's request body stream takes a further flush or close silently,
 * while the JDK's throws IOException("closed"). The app's uploads close their body stream after
 * reading the reply. Installed once per JVM by AppDriver.
 */
final class AndroidHttp {

    private AndroidHttp() {
    }

    static void install() {
        try {
            // Made before the factory, so it keeps the JDK's own https handler.
            final URL jdk = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new Connection((HttpURLConnection) new URL(jdk, url.toExternalForm()).openConnection());
                }
            });
        } catch (Error | MalformedURLException alreadyInstalled) {
            // another test class of this JVM installed it
        }
    }

    /** Hands everything to the JDK's connection; only the body stream differs. */
    private static final class Connection extends HttpURLConnection {
        private final HttpURLConnection mReal;
        private boolean mAnswered;

        Connection(HttpURLConnection real) {
            super(real.getURL());
            mReal = real;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new FilterOutputStream(mReal.getOutputStream()) {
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
            return mReal.getInputStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            mAnswered = true;
            return mReal.getResponseCode();
        }

        @Override
        public InputStream getErrorStream() {
            return mReal.getErrorStream();
        }

        @Override
        public String getResponseMessage() throws IOException {
            return mReal.getResponseMessage();
        }

        @Override
        public void connect() throws IOException {
            mReal.connect();
        }

        @Override
        public void disconnect() {
            mReal.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return mReal.usingProxy();
        }

        @Override
        public String getHeaderField(String name) {
            return mReal.getHeaderField(name);
        }

        @Override
        public String getHeaderField(int n) {
            return mReal.getHeaderField(n);
        }

        @Override
        public String getHeaderFieldKey(int n) {
            return mReal.getHeaderFieldKey(n);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return mReal.getHeaderFields();
        }

        @Override
        public void setRequestMethod(String method) throws ProtocolException {
            mReal.setRequestMethod(method);
        }

        @Override
        public String getRequestMethod() {
            return mReal.getRequestMethod();
        }

        @Override
        public void setRequestProperty(String key, String value) {
            mReal.setRequestProperty(key, value);
        }

        @Override
        public void addRequestProperty(String key, String value) {
            mReal.addRequestProperty(key, value);
        }

        @Override
        public String getRequestProperty(String key) {
            return mReal.getRequestProperty(key);
        }

        @Override
        public Map<String, List<String>> getRequestProperties() {
            return mReal.getRequestProperties();
        }

        @Override
        public void setDoInput(boolean doInput) {
            mReal.setDoInput(doInput);
        }

        @Override
        public void setDoOutput(boolean doOutput) {
            mReal.setDoOutput(doOutput);
        }

        @Override
        public void setUseCaches(boolean useCaches) {
            mReal.setUseCaches(useCaches);
        }

        @Override
        public void setConnectTimeout(int timeout) {
            mReal.setConnectTimeout(timeout);
        }

        @Override
        public int getConnectTimeout() {
            return mReal.getConnectTimeout();
        }

        @Override
        public void setReadTimeout(int timeout) {
            mReal.setReadTimeout(timeout);
        }

        @Override
        public int getReadTimeout() {
            return mReal.getReadTimeout();
        }

        @Override
        public void setInstanceFollowRedirects(boolean followRedirects) {
            mReal.setInstanceFollowRedirects(followRedirects);
        }

        @Override
        public void setChunkedStreamingMode(int chunkLength) {
            mReal.setChunkedStreamingMode(chunkLength);
        }

        @Override
        public void setFixedLengthStreamingMode(int contentLength) {
            mReal.setFixedLengthStreamingMode(contentLength);
        }

        @Override
        public void setFixedLengthStreamingMode(long contentLength) {
            mReal.setFixedLengthStreamingMode(contentLength);
        }
    }
}
