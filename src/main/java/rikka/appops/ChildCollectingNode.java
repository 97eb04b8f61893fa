/*
 * Tree node that holds child nodes. dispatch hands an event first to this node and then to each
 * child in list order, so events flow depth-first. reset empties the children before the base
 * reset. propagate only walks down into nested nodes of this type.
 */
package rikka.appops;

import java.util.ArrayList;

public class ChildCollectingNode extends BaseNode {
    public ArrayList<BaseNode> children = new ArrayList<>();

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    public void propagate() {
        ArrayList<BaseNode> list = children;
        if (list == null) return;
        // The size is read once before the loop, so children appended during the walk are not
        // visited.
        int size = list.size();
        for (int i=0; i<size; ++i) {
            BaseNode node = children.get(i);
            if (node instanceof ChildCollectingNode) {
                ((ChildCollectingNode) node).propagate();
            }
        }
    }

    @Override
    public final void dispatch(Event event) {
        super.dispatch(event);
        
        // The size is fixed before the loop, so children added while an event is dispatched only
        // receive later events.
        int size = children.size();
        for (int index = 0; index < size; ++index) {
            children.get(index).dispatch(event);
        }
    }
}
