/*
 * Checks, through the package manager Robolectric builds from the app manifest, that the app
 * declares its C2D_MESSAGE permission with signature protection.
 */
package xdg.and.qrzd;

import static org.junit.Assert.assertEquals;

import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void appDeclaresItsC2dMessagePermissionWithSignatureProtection() throws Exception {
        // If the permission is not declared, getPermissionInfo throws NameNotFoundException, and
        // the test fails with it.
        PermissionInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
    }
}
