/*
 * Shared singleton factory whose createSession returns a new DefaultSession on every call.
 */
package rikka.appops;

public final class DefaultSessionFactory extends SessionFactory {
   public static final DefaultSessionFactory INSTANCE = new DefaultSessionFactory();

   @Override
   public final Session createSession() {
      return new DefaultSession();
   }
}
