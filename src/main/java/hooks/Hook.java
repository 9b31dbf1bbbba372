package hooks;

import java.util.List;

/** Told when a list of items has been loaded. */
public interface Hook {
    /**
     * Receives the whole loaded list at once, not item by item.
     */
    void onItemsLoaded(List<Object> list);
}
