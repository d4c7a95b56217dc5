/*
 * Makes GET and multipart POST requests, each on a new thread, and reports the response or error
 * to an HttpCallback on that thread. Both request kinds pin the server certificate, send any
 * cookie stored for the base URL, and hand the connection to parseResponse, which stores a
 * returned cookie, reads the body and calls onSuccess. The single instance loads the bundled
 * certificate into an SSLContext when the class is first used. downloadFile uses the same pinning
 * but runs on the caller's thread and writes into app storage.
 */
package app.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.torbenor.helper.application.MDLApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Used to simulate a browser in order to make HTTP requests.
 */

public class HttpClient {

    // Used to keep cookies for making sessions; each request's own thread reads and writes it
    private ConcurrentHashMap<String, String> cookies = new ConcurrentHashMap<>();

    /**
     * Created eagerly, so the constructor's initSsl runs when the class loads and needs
     * MDLApplication.getInstance() to return an instance by then.
     */
    private static HttpClient instance = new HttpClient();
    /**
     * Stays null if initSsl failed. HTTPS requests to the server URL then throw inside the worker
     * thread and reach onError, and downloadFile returns an empty string.
     */
    private SSLContext sslContext;

    private HttpClient() {
        // initialise
        initSsl();
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Same as getWithPath with an empty path, so the query string follows url directly.
     */
    public void get(final String url, final HashMap<String, String> params, final HttpCallback callback) {
        getWithPath(url, "", params, callback);
    }

    /**
     * Returns at once and the callback runs on the new thread. The query follows url+path, with
     * each key and value URL-encoded as UTF-8 in the HashMap's iteration order, e.g. {q: "a b"}
     * gives url+path+"?q=a+b". Any exception, including the one parseResponse throws on a non-200
     * status, ends in callback.onError.
     */
    public void getWithPath(final String url, final String path, final HashMap<String, String> params,
                     final HttpCallback callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder urlStringBuilder = new StringBuilder();
                    urlStringBuilder.append(url);
                    urlStringBuilder.append(path);
                    // Append params
                    if (null != params) {
                        boolean first = true;
                        for (String key : params.keySet()) {
                            String value = params.get(key);
                            if (first) {
                                first = false;
                                urlStringBuilder.append("?");
                            } else {
                                urlStringBuilder.append("&");
                            }
                            urlStringBuilder.append(URLEncoder.encode(key, "UTF-8"));
                            urlStringBuilder.append("=");
                            urlStringBuilder.append(URLEncoder.encode(value, "UTF-8"));
                        }
                    }

                    // Create url object
                    String urlStr = urlStringBuilder.toString();
                    URL obj = new URL(urlStr);
                    HttpURLConnection client = (HttpURLConnection) obj.openConnection();
                    // Optional SSL
                    pinServerCertificate(client);
                    // Optional default is GET
                    client.setConnectTimeout(5000);
                    client.setRequestMethod("GET");
                    // Cookies are looked up by the base url alone, so every path under it shares
                    // one cookie.
                    String cookie = cookies.get(url);
                    if (null != cookie) {
                        client.setRequestProperty("Cookie", cookie);
                    }

                    // Parse response
                    parseResponse(client, url, callback);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        thread.start();// 启动线程

    }

    /**
     * Sends params as form fields, then the file, if given, as a part named "file", in one
     * multipart/form-data POST on a new thread; the response is handled by parseResponse as for a
     * GET.
     */
    public void upload(final String url, final String pathUrl, final HashMap<String, String> params,
                 final File file, final HttpCallback callback) {
        // Create thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // A random UUID serves as the boundary, since the delimiter must not occur
                    // inside any part's content.
                    String BOUNDARY = generateBoundary();
                    String tempUrl = url + pathUrl;
                    // Create url object
                    URL obj = new URL(tempUrl);
                    Log.d("URL", obj.toString());
                    HttpURLConnection client = (HttpURLConnection) obj.openConnection();
                    // Optional SSL
                    pinServerCertificate(client);
                    client.setConnectTimeout(5000);
                    client.setRequestMethod("POST");

                    // Without setDoOutput(true) the connection does not hand out an output stream
                    // for the request body.
                    client.setDoOutput(true);//重要
                    client.setDoInput(true);
                    client.setUseCaches(false);
                    client.setRequestProperty("Connection", "Keep-Alive");
                    client.setRequestProperty("Charset", "UTF-8");
                    client.setRequestProperty("Cache-Control", "no-cache");
                    client.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                    String cookie = cookies.get(url);
                    if (null != cookie) {
                        client.setRequestProperty("Cookie", cookie);
                    }

                    // Opens a part. Each part's content ends with its own CRLF, so the end marker
                    // follows the last part directly.
                    String boundarySt = "--" + BOUNDARY + "\r\n";
                    String boundaryEnd = "--" + BOUNDARY + "--\r\n";

                    OutputStream writer = new DataOutputStream(client.getOutputStream());
                    // Each part starts with its own delimiter, so either part may be missing.
                    if (null != params) {
                        for (String key : params.keySet()) {
                            writeFormPart(writer, boundarySt, key, params.get(key));
                        }
                    }

                    // Write file
                    if (null != file) {
                        String name = file.getName();
                        // The extension is everything after the last dot, e.g. "photo.jpg" gives
                        // "jpg"; with no dot lastIndexOf is -1 and the whole name is looked up,
                        // and any unknown extension falls back to application/octet-stream.
                        String extensionOfFile = name.substring(name.lastIndexOf(".") + 1);
                        String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOfFile);
                        if (null == fileType) {
                            fileType = "application/octet-stream";
                        }
                        StringBuilder sb = new StringBuilder(boundarySt);
                        sb.append("Content-Disposition: form-data; name=");
                        sb.append("\"" + "file" + "\"");
                        sb.append("; filename=\"").append(name).append("\"\r\n");
                        sb.append("Content-Type:").append(fileType).append("\r\n\r\n");
                        Log.e("sb", sb.toString());
                        writer.write(sb.toString().getBytes());
                        DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
                        int length = inputStream.available();
                        byte[] buffer = new byte[length];
                        inputStream.read(buffer);
                        inputStream.close();
                        // write by byte with progress update
                        int bulkSize = 256;
                        // Writes 256 bytes at a time so progress can be reported; a 600-byte file
                        // reports 256/600, 512/600 and 1.0, then a last call with complete true.
                        // An empty file skips the loop and the last call gets 0/0, which is NaN.
                        int offset = 0;
                        while (offset < length) {
                            int pSize = Math.min(bulkSize, length - offset);
                            writer.write(buffer, offset, pSize);
                            offset += pSize;
                            callback.onProgress(false, offset * 1.0 / length);
                        }
                        callback.onProgress(true, offset * 1.0 / length);
                        // Ends the file part's content with CRLF so the end marker can follow
                        // directly.
                        writer.write("\r\n".getBytes());
                    }

                    // The end marker is written even when neither params nor a file were given,
                    // leaving a body with no parts.
                    writer.write(boundaryEnd.getBytes());
                    writer.flush();
                    writer.close();

                    // Parse response
                    parseResponse(client, url, callback);

                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        thread.start();// 启动线程
    }

    private String generateBoundary() {
        return UUID.randomUUID().toString();
    }

    /**
     * Accepts only status 200; any other status disconnects and throws, and the caller's catch
     * passes that to onError. On 200 it stores the session cookie, reads the whole body into
     * memory and passes the raw Content-Type and bytes to onSuccess.
     */
    private void parseResponse(HttpURLConnection client, String url, HttpCallback callback) throws IOException {

        int responseCode = client.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            client.disconnect();
            throw new RuntimeException("Request URL Failed");
        }

        // Set Cookie
        String setCookie = client.getHeaderField("Set-Cookie");
        if (null != setCookie) {
            // Keeps only the name=value pair before the first semicolon, e.g. "sid=abc; Path=/"
            // stores "sid=abc", replacing any earlier cookie for this base url.
            int end = setCookie.indexOf(";");
            String cookie = end >= 0 ? setCookie.substring(0, end) : setCookie;
            cookies.put(url, cookie);
        }

        String contentType = client.getContentType();
        // HttpURLConnection reports -1 here when the server sends no length.
        int contentLength = client.getContentLength();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        InputStream inputStream = client.getInputStream();

        // read by byte with progress update
        int bulkSize = 256;
        byte[] buffer = new byte[bulkSize];
        int offset = 0;
        // With a known length the loop asks for at most the bytes still due, e.g. 600 bytes are
        // read as 256, 256 and 88; with length -1 it runs until read returns -1 or 0. Progress is
        // only reported when the length is positive.
        while (contentLength < 0 || offset < contentLength) {
            int readSize = contentLength < 0 ? bulkSize : Math.min(bulkSize, contentLength - offset);
            int dataSize = inputStream.read(buffer, 0, readSize);
            if (dataSize <= 0) {
                break;
            } else {
                byteStream.write(buffer, 0, dataSize);
                offset += dataSize;
                if (contentLength > 0) {
                    callback.onProgress(true, offset * 1.0 / contentLength);
                }
            }
        }

        inputStream.close();
        client.disconnect();

        // A body shorter than the declared length fails the request, while a body of unknown
        // length is passed on whatever its size.
        if (contentLength >= 0 && offset < contentLength) {
            throw new RuntimeException("Request Get ResponseData Failed");
        } else {
            callback.onSuccess(contentType, byteStream.toByteArray());
        }

    }

    /**
     * Writes the given delimiter, then one part's header and value ending with CRLF, so the next
     * part or the end marker can follow directly.
     */
    private void writeFormPart(OutputStream writer, String boundary, String name, String value) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(boundary);
        sb.append("Content-Disposition: form-data; name=\"")
                .append(name).append("\"\r\n\r\n");
        sb.append(value).append("\r\n");
        // Header and value are encoded with the platform default charset.
        writer.write(sb.toString().getBytes());
    }

    /**
     * Builds an SSLContext whose trust store holds only the X.509 certificate from the asset
     * load-der.crt, under alias "ca", with no client keys. Any failure is printed and leaves
     * sslContext as it was, null on the first call; a later successful call replaces the context
     * for later requests.
     */
    public void initSsl() {
        try {
            AssetManager assetManager = MDLApplication.getInstance().getAssets();
            InputStream caInput = assetManager.open("load-der.crt");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(caInput);
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null parameters creates an empty store, so the bundled certificate is
            // the only trusted entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HTTPS connections to the server URL trust only the bundled certificate (see initSsl).
     */
    private void pinServerCertificate(HttpURLConnection connection) {
        URL url = connection.getURL();
        // Only https URLs that start with the server URL get the pinned factory; other https hosts
        // keep the platform's default trust. The protocol check is what makes the cast to
        // HttpsURLConnection hold.
        if (url.getProtocol().equals("https") && url.toString().startsWith(MDLApplication.getServerUrl())) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * Downloads server URL + filePath into filesDir/fileCache/<last path segment> and returns that
     * path, or "" on any failure. It blocks the calling thread, unlike get and upload.
     */
    public String downloadFile(Context context, String filePath, String fileCache) {

        // The name is the last '/'-separated segment, e.g. "img/2/a.png" gives "a.png"; split
        // drops trailing empty strings, so "img/" gives "img".
        String fileName = filePath.split("/")[filePath.split("/").length - 1];
        File cacheDir = new File(context.getFilesDir().getAbsoluteFile() + "/" + fileCache);

        if (!cacheDir.exists()) {
            // mkdir creates only the last directory, so fileCache has to name a single level under
            // filesDir.
            cacheDir.mkdir();
        }
        InputStream inputStream = null;
        try {
            URL url = new URL(MDLApplication.getServerUrl() + filePath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Optional SSL
            pinServerCertificate(urlConnection);
            // If opening fails, inputStream stays null; the try below then creates the output
            // file, fails on in.read, and its catch deletes the file and returns "".
            inputStream = urlConnection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both streams are closed however the copy ends.
        try (InputStream in = inputStream; FileOutputStream fileOutputStream = new FileOutputStream(cacheDir.getAbsolutePath() + "/" + fileName))
        {
            byte[] buf = new byte[1024];
            int ch;
            while ((ch = in.read(buf)) != -1)
            {
                fileOutputStream.write(buf, 0, ch);
            }

            return context.getFilesDir().getAbsoluteFile() + "/" + fileCache + "/" + fileName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An empty or partial file is not kept.
            new File(cacheDir, fileName).delete();
            return "";
        }
    }

}
