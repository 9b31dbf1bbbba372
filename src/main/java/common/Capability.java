package common;

/** Marker for objects that offer one of the kit's utility roles. */
public interface Capability {
}
