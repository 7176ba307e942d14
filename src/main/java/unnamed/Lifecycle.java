package unnamed;

/**
 * Told when a selectable item of a Page is chosen.
 */
public interface Lifecycle
{
  void onSelect(Widget widget);
}
