/*
 * Keeps ViewModel instances under string keys and tells them when they leave the store.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ViewModelStore {
    public final HashMap<String, ViewModel> store = new HashMap<>();

    public final void clear() {
        // Each stored model's clear() is called before the map is emptied.
        for (ViewModel vm : this.store.values()) {
            vm.clear();
        }
        this.store.clear();
    }

    public final ViewModel get(String str) {
        return store.get(str);
    }

    public Set<String> keys() {
        // Returns a copy of the keys, so callers can iterate it while the store changes.
        return new HashSet<>(this.store.keySet());
    }

    public final void put(String str, ViewModel viewModel) {
        // Replacing an existing key calls onCleared() on the model it displaced.
        ViewModel oldViewModel = this.store.put(str, viewModel);
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }
    }
}
