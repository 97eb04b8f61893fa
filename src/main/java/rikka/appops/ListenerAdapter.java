/*
 * Implements FontRequestCallback.Host by holding the given FontRequester; it adds no behavior.
 */
package rikka.appops;

public final class ListenerAdapter implements FontRequestCallback.Host {
	public final FontRequester host;

	public ListenerAdapter(FontRequester requester) {
		this.host = requester;
	}
}
