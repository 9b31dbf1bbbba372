package core;

/** Marker for an owner that an AndroidUtils role is built for. */
public interface Owner {
}
