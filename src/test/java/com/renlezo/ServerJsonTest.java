/*
 * Reads one moment in the server's JSON form with a plain Gson and checks that nested fields land
 * in the model. The fields checked are the user, the small profile picture, the location, the
 * tags, the image, the permission group and the date.
 */
package com.renlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.renlezo.model.Image;
import com.renlezo.model.Moment;
import com.renlezo.model.PermissionGroup;

import org.junit.Test;

import java.util.TimeZone;

/** A moment as the server sends it (shared/API.md), read by the client's Gson. */
public class ServerJsonTest extends Host {

    /**
     * The JSON holds one image and one permission group, so the iterator().next() calls below read
     * exactly those.
     */
    static final String MOMENT = "{\"id\":7,\"datetime\":\"2026-12-01T10:20:30Z\",\"text\":\"Lunch\","
            + "\"perma_link\":\"/m/7\",\"tags\":[\"food\",\"noon\"],\"is_public\":false,"
            + "\"user\":{\"id\":3,\"handle\":\"ann\",\"fullname\":\"Ann A\",\"profile_pic\":{\"id\":1,"
            + "\"file\":{\"url\":\"http://h/p.png\",\"profile\":{\"url\":\"http://h/p_s.png\"}}}},"
            + "\"location\":{\"id\":5,\"label\":\"Cafe\",\"latitude\":48.1,\"longitude\":11.5,\"user_id\":3},"
            + "\"images\":[{\"id\":9,\"imagable_type\":\"Moment\",\"imagable_id\":7,\"user_id\":3,"
            + "\"file\":{\"url\":\"http://h/i.jpg\",\"timeline\":{\"url\":\"http://h/i_t.jpg\"}}}],"
            + "\"permission_groups\":[{\"id\":2,\"group\":\"Family\",\"user_id\":3}],"
            + "\"created_at\":\"2026-12-01T10:20:31Z\",\"updated_at\":\"2026-12-01T10:20:32Z\"}";

    @Test
    public void momentFromServerReadsIntoModel() {
        Moment moment = new Gson().fromJson(MOMENT, Moment.class);

        assertEquals(Long.valueOf(7), moment.getId());
        assertEquals("Lunch", moment.getText());
        assertEquals("ann", moment.getUser().getHandle());
        // The small profile picture comes from profile_pic.file.profile.url, not from file.url.
        assertEquals("http://h/p_s.png", moment.getUser().getSmallProfilePic());
        assertEquals("Cafe", moment.getLocation().getLabel());
        assertEquals(48.1, moment.getLocation().getLatLng().latitude, 1e-9);
        assertEquals(2, moment.getTags().size());
        Image image = moment.getImages().iterator().next();
        assertEquals("http://h/i_t.jpg", image.getFile().getTimeline().getUrl());
        PermissionGroup group = moment.getPermission_groups().iterator().next();
        assertEquals("Family", group.getGroup());
        // The location 48.1, 11.5 counts as valid.
        assertTrue(moment.hasValidLocation());
        // The JSON time ends in Z, so it is read in UTC: 10:20:30Z gives hour 10 whatever the
        // JVM's default zone.
        java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(moment.getDatetime());
        assertEquals(10, c.get(java.util.Calendar.HOUR_OF_DAY));
    }
}
