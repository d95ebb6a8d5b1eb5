/*
 * Checks the privacy consent state kept in the "privacy_policy" preferences. A first start has
 * neither agreement nor refusal, and agree stores a flag that can be read straight from
 * SharedPreferences. A recorded refusal stops counting once the user agrees.
 */
package cn.renvalio.commonlib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.renvalio.storage.StorageModule;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrivacyPolicyUtilTest {

    @Before
    public void setUp() {
        // Each test hands the application to the storage module before any preference is read.
        StorageModule.setApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartAsksThenAgreementIsKept() {
        assertFalse(PrivacyPolicyUtil.isAgree());
        assertFalse(PrivacyPolicyUtil.getUnAgreeState());

        PrivacyPolicyUtil.agree();
        assertTrue(PrivacyPolicyUtil.isAgree());
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).getBoolean("privacy_agree", false));
    }

    @Test
    public void aRecordedRefusalCountsUntilAgreement() {
        // The refusal is written in commit mode so the reads right after it see it.
        SpUtils.pre("privacy_policy").commitMode().put("privacy_un_agree", true);
        assertTrue(PrivacyPolicyUtil.getUnAgreeState());
        assertFalse(PrivacyPolicyUtil.isAgree());

        PrivacyPolicyUtil.agree();
        assertFalse(PrivacyPolicyUtil.getUnAgreeState());
        assertTrue(PrivacyPolicyUtil.isAgree());
    }
}
