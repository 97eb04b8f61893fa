/*
 * Runs the connection step of a call's interceptor chain. It checks that the call is still open
 * with no request or response marked in progress, then finds a connection and stream codec. It
 * records the resulting exchange on the call and passes the same request on through a chain copy
 * that carries that exchange.
 */
package rikka.appops;

import java.io.IOException;

public final class ConnectInterceptor  implements Interceptor {

  public static final ConnectInterceptor INSTANCE = new ConnectInterceptor();

  public  ConnectInterceptor() {  }
  
    @Override
    public HttpResponse intercept(InterceptorChain chain) throws IOException {
      ActiveCall realInterceptorChain = chain.call;
       // The state checks run under the call's lock. Each failure throws IllegalStateException:
       // "released" if the call is closed, "Check failed." if a flag is already set.
       synchronized (realInterceptorChain) {
        boolean preCheck1 = realInterceptorChain.isOpen;
        String msg;
         UnitSingleton unit;
      boolean preCheck2;
      if (!preCheck1) {
        msg = "released";
            throw new IllegalStateException(msg.toString());
      } else {
        preCheck2 = !realInterceptorChain.requestDone;
      }

      if (!preCheck2) {
        msg = "Check failed.";
            throw new IllegalStateException(msg.toString());
      } else {
        preCheck2 = !realInterceptorChain.responseDone;
      }

      if (preCheck2) {
        unit = UnitSingleton.INSTANCE;
      } else {
        msg = "Check failed.";
            throw new IllegalStateException(msg.toString());
      }
    }
       ConnectionFinder ex = realInterceptorChain.finder;
       HttpClient client = realInterceptorChain.client;
       StreamCodec codec;
      try {
        // The last flag is true for every method other than GET. Failures are recorded on the
        // finder before being rethrown, with plain IOExceptions wrapped in RouteFailureException.
        codec = ex.find(chain.connectTimeout,
            chain.readTimeout, chain.writeTimeout,
             client.retryOnFailure,
            !ViewUtils.areEqual(chain.request.method, "GET")).execute(client,
              chain);
      } catch (RouteFailureException exception) {
      ex.trackFailure(exception.lastError);
      throw exception;
      } catch (IOException exception) {
      ex.trackFailure(exception);
      throw new RouteFailureException(exception);
      }
    StreamExchange coder = new StreamExchange(realInterceptorChain, realInterceptorChain.eventListener, ex, codec);
      realInterceptorChain.codec = coder;
      realInterceptorChain.currentCodec = coder;
       // Both flags are set so a second pass through this interceptor for the same call fails the
       // checks above.
       synchronized (realInterceptorChain) {
      realInterceptorChain.responseDone = true;
      realInterceptorChain.requestDone = true;
    }

      // Cancellation is checked only after the exchange is stored on the call.
      if (realInterceptorChain.canceled) {
      throw new IOException("Canceled");
    } else {
        InterceptorChain chain2 = InterceptorChain.copy$default(chain, 0, coder, null, 61);
        return chain2.proceed(chain.request);
    }
  }

}
