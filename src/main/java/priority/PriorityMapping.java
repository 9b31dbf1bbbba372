package priority;

import android.util.SparseArray;

import java.util.HashMap;

import com.google.android.datatransport.Priority;

/**
 * Provides bidirectional mapping between {@link Priority} values and
 * their integer representations.
 */
public abstract class PriorityMapping {
    /**
     * Both maps are filled once in the static block and must stay inverse to each other.
     */
    public static final SparseArray<Priority> valueToPriority = new SparseArray<>();
    public static final HashMap<Priority, Integer> priorityToValue = new HashMap<>();

    static {
        priorityToValue.put(Priority.DEFAULT, 0);
        priorityToValue.put(Priority.VERY_LOW, 1);
        priorityToValue.put(Priority.HIGHEST, 2);

        // Reverse map built from the forward map, so each value must be unique or a later key
        // overwrites an earlier one.
        for (Priority priority : priorityToValue.keySet()) {
            // append favors ascending keys; out-of-order keys still work but cost an extra sort on
            // the sparse array.
            valueToPriority.append(priorityToValue.get(priority), priority);
        }
    }

    /**
     * Returns the int representation of the given {@link Priority}.
     *
     * @param priority The {@link Priority}.
     * @return The integer representing the given {@link Priority}.
     * @throws IllegalStateException if the {@link Priority} cannot be mapped to a value.
     */
    public static int getPriorityValue(Priority priority) {
        // Any Priority not put in the static block returns null here and makes this throw.
        Integer value = priorityToValue.get(priority);
        if (value == null) {
            throw new IllegalStateException(
                    "PriorityMapping is missing known Priority value " + priority);
        }
        return value;
    }

    /**
     * Returns the {@link Priority} represented by the given int value.
     *
     * @param value The integer representing a {@link Priority}.
     * @return The {@link Priority}.
     * @throws IllegalArgumentException if the value cannot be mapped to a {@link Priority}.
     */
    public static Priority getPriorityFromValue(int value) {
        // Only 0, 1 and 2 map to a Priority; any other int throws.
        Priority priority = valueToPriority.get(value);
        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }
}
