/*
 * Callback receiving integer state changes and results from ResultSource.
 */
package rikka.appops;

public interface ResultListener {    
    void onStateChanged(int state);

    void onResult(ResultSource.Result result);
}
