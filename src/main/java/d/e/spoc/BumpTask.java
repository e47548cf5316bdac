package d.e.spoc;

import com.lanretro.spoc.FCMRegistrar;
import com.lanretro.spoc.SPOC;

import app.core.SafeLog;

/**
 * This class is executed in the {@link SPOC#handler} to handle a bump.
 */
public class BumpTask implements Runnable {

    /**
     * Back reference to owning SPOC.
     */
    public final SPOC spoc;

    /**
     * This is the type of notification received.
     */
    public final int type;

    /**
     * This is the channel contained in the bump request.
     */
    public final int channel;

    /**
     * This is the Entity in the bump request.
     */
    public final String entity;

    /**
     * This is the Revision info in the bump request.
     */
    public final int revision;

    /**
     * This is the content for the bump.
     */
    public final byte[] payload;

    /**
     * Constructor.
     *
     * @param spoc owning instance
     * @param type bump type
     * @param channel channel of the bump
     * @param entity Entity info in the bump
     * @param revision revision of the bump
     * @param payload bump message content
     */
    public BumpTask(final SPOC spoc, final int type, final int channel,
                    final String entity, final int revision, final byte[] payload) {
        this.spoc = spoc;
        this.type = type;
        this.channel = channel;
        this.entity = entity;
        this.revision = revision;
        // The payload array is kept by reference, not copied, and may be null.
        this.payload = payload;
    }

    /**
     * Handles the bump.
     */
    @Override
    public void run() {
        // Only type 3 takes the logging branch and reports WORKING; every other value, including
        // -1 from a missing extra, goes to the else branch.
        boolean success = type == 3;
        if (success) {
            SafeLog.info("SPOC", new StringBuilder("Received bump from FCM (channel: ")
                .append(channel).append(", entity: ").append(entity).append(", revision: ").append(revision)
                .append("), stop long polling.").toString());
            FCMRegistrar.RegisterStatus status = FCMRegistrar.RegisterStatus.WORKING;
            throw null;
        } else {
            throw null;
        }
    }
}
