/*
 * Checks that a MountDirsConfig comes back unchanged from a Parcel, including a null template-id
 * set and a string set, and how isNone treats flag values.
 */
package moe.shizuku.redirectstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MountDirsConfigTest {

    /**
     * Writes the config, rewinds to position 0 so createFromParcel reads from the start, and
     * recycles the Parcel in finally even when reading throws.
     */
    private static MountDirsConfig roundTrip(MountDirsConfig config) {
        Parcel parcel = Parcel.obtain();
        try {
            config.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return (MountDirsConfig) MountDirsConfig.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void parcelKeepsFlagsSetsAndNulls() {
        MountDirsConfig config = new MountDirsConfig(MountDirsConfig.FLAG_ALLOW_CUSTOM,
                null, new HashSet<>(Arrays.asList("Download", "Pictures")));
        MountDirsConfig read = roundTrip(config);
        assertEquals(config, read);
        assertNull(read.templatesIds);
        assertTrue(read.isCustomAllowed());
    }

    @Test
    public void flagsOutsideTheTwoBitsCountAsNone() {
        // As asserted here, 4 (binary 100) counts as none, while 3 (binary 011) does not.
        assertTrue(new MountDirsConfig(4, null, null).isNone());
        assertEquals(false, new MountDirsConfig(3, null, null).isNone());
    }
}
