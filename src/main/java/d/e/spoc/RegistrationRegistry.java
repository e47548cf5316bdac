package d.e.spoc;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanretro.spoc.SPOC;
import com.lanretro.spoc.messages.Spoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This holds the registration information for an SPOC instance and
 * builds a protocol buffer from this registry.
 */
public class RegistrationRegistry {

    /**
     * Holds the channel, entity and applicationID of an SPOC registration
     * together with its listeners and components.
     */
    public static class RegistrationEntry {
        public int channel;

        public String entity;

        public String applicationId;

        public final List<SPOC.SPOCListener> services = new ArrayList<>();

        public final List<ComponentName> components = new ArrayList<>();
    }

    public final List<RegistrationEntry> registrations = new ArrayList<>();

    /**
     * Builds the SpocRegistrationArray from the registry. The entries in
     * this list are sorted by entity in ascending order.
     *
     * @param context The context object used to read the preferences.
     * @param fcmToken The FCM token, may be empty
     * @return List of Spoc Registration list
     */
    public synchronized Spoc.SpocRegistrationArray buildRegistrationArray(final Context context,
                                                                          final String fcmToken) {
        Spoc.SpocRegistrationArray.Builder array = Spoc.SpocRegistrationArray.newBuilder();
        List<Spoc.SpocRegistration> registrationList = new ArrayList<>();
        // Iterates the live list while holding this object's lock, so writers need the same lock
        // to avoid ConcurrentModificationException.
        for (RegistrationEntry registration : registrations) {
            // The revision comes from preferences keyed entity:channel and defaults to 1.
            int revision = this.getRevision(context, registration.entity, registration.channel);
            Spoc.SpocRegistration.Builder builder = Spoc.SpocRegistration.newBuilder()
                .setChannel(registration.channel)
                .setRevision(revision)
                .setEntity(registration.entity);

            // Without an FCM token the registration carries only channel, revision and entity,
            // with no notification service or application ID.
            if (!TextUtils.isEmpty(fcmToken)) {
                // The application ID is set only when both the token and the ID are non-empty.
                if (!TextUtils.isEmpty(registration.applicationId)) {
                    builder.setApplicationID(registration.applicationId);
                }
                builder.addNotificationService(Spoc.NotificationService.newBuilder()
                    .setRegistrationID(fcmToken).setPriority(Spoc.MessagePriority.HIGH)
                    .setServiceType(Spoc.NotificationServiceType.NS_FCM));
            }

            Spoc.SpocRegistration reg = builder.build();
            registrationList.add(reg);
        }

        // Sorted by entity with String.compareTo, so the order is case-sensitive; the sort is
        // stable, so equal entities keep their insertion order.
        Collections.sort(registrationList, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                Spoc.SpocRegistration ary = (Spoc.SpocRegistration) a;
                Spoc.SpocRegistration bry = (Spoc.SpocRegistration) b;
                return ary.getEntity().compareTo(bry.getEntity());
            }
        });
        array.addAllRegistration(registrationList);
        return array.build();
    }

    /**
     * Reads the stored revision of a registration.
     *
     * @param context The context object used to read the preferences.
     * @param entity The name of the SPOC entity associated with the object
     * @param channel The SPOC channel associated with the object
     * @return an object revision
     */
    public int getRevision(final Context context, final String entity, final int channel) {
        // For example, entity "x" on channel 2 gives the key "x:2".
        String key = entity + ":" + channel;
        // Reads the pref_spoc preferences file, the same one that holds the FCM token.
        SharedPreferences prefs = new NetworkHelper(context).getPreferences();
        // default revision of a registration is 1
        return prefs.getInt(key, 1);
    }
}
