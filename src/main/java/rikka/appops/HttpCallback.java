/*
 * Callback for an HTTP call, told of either a failure or a response.
 */
package rikka.appops;

import java.io.IOException;

public interface HttpCallback {

  void onFailure(HttpCall call, IOException e);

  void onResponse(HttpCall call, HttpResponse response) throws IOException;
}
