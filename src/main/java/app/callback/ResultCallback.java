/*
 * Callback interface that passes a single string result to its implementer.
 */
package app.callback;

public interface ResultCallback {

    void onResult(String result);

}
