/*
 * Represents a list of keyed context elements as a chain of pairs: each node holds one element and
 * a left part that is either another node or a single owner. Lookups walk from this node's element
 * toward the left, so a key found nearer the head wins. fold, and therefore toString, visits
 * elements from the leftmost one to this node's element.
 */
package rikka.appops;

import kotlin.jvm.functions.Function2;

import java.io.Serializable;

public final class CombinedContext implements Owner, Serializable {

  public final Owner left;
  public final Owner.ContextElement element;

  public CombinedContext(Owner.ContextElement element, Owner left) {
    this.left = left;
    this.element = element;
  }

  @Override
  public <E extends Owner.ContextElement> E get(Owner.Key<E> key) {
      CombinedContext cur = this;
      while (true) {
        Owner.ContextElement result = cur.element.get(key);
        if (result != null) return (E) result;
        Owner next = cur.left;
        // The tail is not a node, so it answers the lookup itself and the loop ends.
        if (!(next instanceof CombinedContext)) return  next.get(key);
        cur = (CombinedContext) next;
      }

}

@Override
public Owner plus(Owner cor) {
    return Owner.DefaultImpls.plus(this, cor);
}

@Override
public <R> R fold(R initial, Function2<? super R, ? super Owner.ContextElement, ? extends R>  operation) {
    return operation.invoke(left.fold(initial, operation), element);
}

  @Override
  public boolean equals(Object that) {
    if (this == that) return true;

    if (!(that instanceof CombinedContext))
      return false;
      
    CombinedContext dis = (CombinedContext) that;

    // count the elements of both contexts
    int disSize = 2;
    // Both counts start at 2, for the head element and the non-node tail, then add one per further
    // node. A node whose left is a node with a plain tail counts as 3.
    CombinedContext cmb = dis;
    while (true) {
      Owner next = cmb.left;
      if (next instanceof CombinedContext) {
        cmb = (CombinedContext) next;
      } else {
        cmb = null;
      }
      if (cmb == null) break;
      disSize++;
    }

    int thisSize = 2;
    cmb = this;
    while (true) {
      Owner next = cmb.left;
      if (next instanceof CombinedContext) {
        cmb = (CombinedContext) next;
      } else {
        cmb = null;
      }
      if (cmb == null) break;
      thisSize++;
    }

    if (disSize != thisSize) return false;

    // order-insensitive comparison
    cmb = this;
    // Same-size contexts are equal when every element of this one is found by its key in the
    // other. The tail is cast to an element, so a tail that is not one throws here.
    while (true) {
      Owner.ContextElement current = cmb.element;
      if (!ViewUtils.areEqual(dis.get(current.getKey()), current)) {
        return false;
      }

      Owner next = cmb.left;
      if (!(next instanceof CombinedContext)) {
        Owner.ContextElement last = (Owner.ContextElement) next;
        return ViewUtils.areEqual(dis.get(last.getKey()), last);
      }
      cmb = (CombinedContext) next;
    }
  }

  @Override
  public int hashCode() {
    return left.hashCode()  + element.hashCode();
  }

  @Override
  public String toString() {
    String objResult =  (String) fold(
        "",
            ContextNameAppender.INSTANCE
    );
  return '[' + objResult + ']';
  }

@Override
public Owner minusKey(Owner.Key<?> key) {
    if (element.get(key) != null) {
    return (Owner) left;
    } else {
    Owner ret = left.minusKey(key);
    // An unchanged left keeps this node. A left emptied to EmptyOwner leaves the element standing
    // alone rather than paired with an empty left.
    return  ret == left ? this :
         ret == EmptyOwner.INSTANCE ? element : new CombinedContext(element, ret);
    }
  }

}
