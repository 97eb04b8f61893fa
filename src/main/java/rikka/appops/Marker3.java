package rikka.appops;

/**
 * Declares no members, so implementing it adds only a type.
 */
public interface Marker3 {
}
