package com.rentano.android;

import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class ZzBranchProbeTest extends RewardsAreaTest {
    @Test
    public void probe() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        io.branch.referral.Branch.enableLogging();
        final String[] out = new String[1];
        System.out.println("PROBE branch=" + io.branch.referral.Branch.getInstance());
        new BranchUniversalObject().setCanonicalIdentifier("x").generateShortUrl(RuntimeEnvironment.getApplication(), new LinkProperties().setFeature("Invite"),
            (url, error) -> { out[0] = "url=" + url + " err=" + error; System.out.println("PROBE " + out[0]); });
        try { long t0=System.currentTimeMillis(); waitFor(() -> out[0] != null); System.out.println("PROBE took " + (System.currentTimeMillis()-t0)); } catch (AssertionError e) { System.out.println("PROBE timeout"); }
        try {
            io.branch.referral.Branch b = io.branch.referral.Branch.getInstance();
            for (String f : new String[]{"initState_", "networkCount_", "requestQueue_", "currentActivityReference_"}) {
                java.lang.reflect.Field fl = b.getClass().getDeclaredField(f); fl.setAccessible(true);
                Object v = fl.get(b);
                System.out.println("PROBE " + f + "=" + v);
                if (f.equals("requestQueue_")) {
                    java.lang.reflect.Method sz = v.getClass().getDeclaredMethod("getSize"); sz.setAccessible(true);
                    int n = (Integer) sz.invoke(v);
                    java.lang.reflect.Method pk = v.getClass().getDeclaredMethod("peekAt", int.class); pk.setAccessible(true);
                    for (int i = 0; i < n; i++) { Object r = pk.invoke(v, i); java.lang.reflect.Method w = r.getClass().getSuperclass().getDeclaredMethod("isWaitingOnProcessToFinish"); w.setAccessible(true);
                        java.lang.reflect.Field lk = r.getClass().getSuperclass().getDeclaredField("locks_"); lk.setAccessible(true);
                        System.out.println("PROBE  q" + i + " " + r.getClass().getSimpleName() + " waiting=" + w.invoke(r) + " locks=" + lk.get(r)); }
                }
            }
        } catch (Exception e) { e.printStackTrace(System.out); }
    }
}
