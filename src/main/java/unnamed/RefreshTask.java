package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls back into its owning {@link Logger}.
 *
 * @see Logger
 */
public final class RefreshTask extends TimerTask {
    /** Reference to the parent instance. */
    private final Logger owner;

    /**
     * @param mcOwner owner of this task
     */
    private RefreshTask(final Logger mcOwner) {
        owner = mcOwner;
    }

    /**
     * @param mcOwner owner of this task
     * @param tag     access marker, unused
     */
    public RefreshTask(final Logger mcOwner, final AccessMarker tag) {
        // The marker is ignored, but as the only public constructor it limits task creation to
        // callers holding an AccessMarker.
        this(mcOwner);
    }

    /** @see java.util.TimerTask#run() */
    public void run() {
        Logger.refresh(owner);
    }
}
