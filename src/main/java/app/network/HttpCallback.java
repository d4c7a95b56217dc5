/*
 * Receives a request's outcome; by default errors print their stack trace and progress is ignored.
 */
package app.network;

public abstract class HttpCallback {

    public abstract void onSuccess(String contentType, byte[] data);

    public void onError(Exception e) {
        e.printStackTrace();
    }

    public void onProgress(boolean complete, double progress) {
    }
}
