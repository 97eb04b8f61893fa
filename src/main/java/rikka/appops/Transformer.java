/*
 * Maps one Element to another Element, returned from transform.
 */
package rikka.appops;

public interface Transformer {

    Element transform(Element element);
}
