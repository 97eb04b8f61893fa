/*
 * Context element identified by a single key: fold applies the operation to this element alone,
 * and plus combines through Owner.DefaultImpls.
 */
package rikka.appops;

import kotlin.jvm.functions.Function2;

public abstract class AbstractKeyElement implements Owner.ContextElement {
	// 键
	public final Owner.Key<?> key;

	public AbstractKeyElement(Owner.Key<?> key) {
		this.key = key;
	}

	@Override
	public final Owner.Key<?> getKey() {
		return key;
	}

	@Override
	public final <R> R fold(R initial, Function2<? super R, ? super Owner.ContextElement, ? extends R> operation) {
		return operation.invoke(initial, this);
	}

	@Override
	public Owner minusKey(Owner.Key<?> key) {
		// Removing its own key yields EmptyOwner.INSTANCE; any other key returns this element
		// unchanged.
		return MathUtils.areEqual(getKey(), key) ? EmptyOwner.INSTANCE : this;
	}

	@Override
	public <E extends Owner.ContextElement> E get(Owner.Key<E> key) {
		return MathUtils.areEqual(getKey(), key) ? (E) this : null;
	}

	@Override
	public final Owner plus(Owner context) {
		return Owner.DefaultImpls.plus(this, context);
	}
}
