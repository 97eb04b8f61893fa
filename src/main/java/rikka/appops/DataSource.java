/*
 * Contract for objects that return a Collection for a given Session and expose a Repository.
 */
package rikka.appops;

import java.util.Collection;

public interface DataSource {
    Collection query(Session context);
    Repository getRepository();
}
