// Stand-in for Play services' Task (not served here): a task that has already succeeded.
package c.b.b.b.g;

import android.app.Activity;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** Adds a success listener; the task is done, so it is called at once. */
    public Task<T> e(Activity activity, f_2<? super T> listener) {
        listener.b(result);
        return this;
    }
}
