package unnamed;

/**
 * Marks objects that write and read their own state.
 */
public interface Persistable
{
}
