// Stand-in for Play services' OnSuccessListener (not served here).
package c.b.b.b.g;

public interface f_2<T> {
    /** The task succeeded. */
    void b(T result);
}
