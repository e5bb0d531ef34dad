/*
 * Tests that IabHelper counts a purchase as owned only when its store signature verifies against
 * the key the helper was built with. Each check builds a new helper, gets either the plain
 * StoreStandIn billing service or an anonymous subclass that answers signed purchase data, and
 * then runs an inventory query. setUp and query drive the main looper by hand, and query also
 * sleeps between rounds, because the answers arrive by callback; mQuery carries the query answer
 * back to the test. Owned SKUs live in static StoreStandIn state, which is cleared after every
 * test.
 */
package com.melmevel.utils.in_app_purchase;

import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StoreStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IabHelperTest {
    /**
     * Product id looked up in each inventory and, in the first test, added to
     * StoreStandIn.OWNED_SKUS.
     */
    private static final String SKU = "premium_my_month_1.99";

    /**
     * Slot 0 holds the IabResult and slot 1 the Inventory of the latest query; an array lets the
     * anonymous listener write them, and a null slot 0 means no answer yet.
     */
    private final Object[] mQuery = new Object[2];

    /**
     * OWNED_SKUS is static, so a SKU added by one test would otherwise still be owned in the next.
     */
    @After
    public void clearStore() {
        StoreStandIn.OWNED_SKUS.clear();
    }

    @Test
    public void ownedOnlyWhenTheStoreSignatureVerifiesAgainstTheAppKey() {
        // With OWNED_SKUS empty, getPurchases answers empty lists, so the query is expected to
        // succeed with no purchase for SKU.
        IabHelper unpaid = setUp("YOUR_GOOGLE_PLAY_LICENSE_KEY");
        assertTrue(query(unpaid).isSuccess());
        assertNull(((Inventory) mQuery[1]).getPurchase(SKU));

        // The stand-in set to paid by the test reports the purchase without a signature.
        StoreStandIn.OWNED_SKUS.add(SKU);
        // Now getPurchases reports SKU with an empty signature, and the expected failure with no
        // purchase shows unsigned data is rejected rather than added.
        IabHelper paidUnsigned = setUp("YOUR_GOOGLE_PLAY_LICENSE_KEY");
        assertTrue(query(paidUnsigned).isFailure());
        assertNull(((Inventory) mQuery[1]).getPurchase(SKU));
    }

    @Test
    public void purchaseSignedWithTheAppKeyIsOwned() throws Exception {
        // A fresh RSA pair lets the test sign purchase data the way the store does and give the
        // helper the matching public key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"" + SKU + "\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        final String[] signature = {Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, new StoreStandIn() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(data)));
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList(signature[0])));
                return bundle;
            }
        });
        // getEncoded gives the X.509 form of the RSA public key, base64-encoded as the helper's
        // key string.
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(query(setUp(publicKey)).isSuccess());
        assertNotNull(((Inventory) mQuery[1]).getPurchase(SKU));

        // Swapping the first character between A and B keeps valid base64 but changes the
        // signature bytes, e.g. "AbC..." becomes "BbC...", so verification must now fail.
        signature[0] = (signature[0].startsWith("A") ? "B" : "A") + signature[0].substring(1);
        assertTrue(query(setUp(publicKey)).isFailure());
    }

    /**
     * Builds a helper with the given key and runs setup to completion: idling the main looper lets
     * the queued setup work and its callback run, and a failed setup fails the test with the
     * result as message.
     */
    private IabHelper setUp(String key) {
        final IabResult[] setup = new IabResult[1];
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), key);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                setup[0] = result;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(setup[0]), setup[0].isSuccess());
        return helper;
    }

    /**
     * Starts an asynchronous inventory query and waits for its callback; slot 0 is cleared first,
     * so an answer left by an earlier query is not taken for this one.
     */
    private IabResult query(IabHelper helper) {
        mQuery[0] = null;
        helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                mQuery[0] = result;
                mQuery[1] = inventory;
            }
        });
        // Polls up to 500 rounds of 10 ms (about 5 s), idling the main looper so work posted there
        // is delivered and sleeping so other threads can progress.
        for (int i = 0; i < 500 && mQuery[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no inventory answer", mQuery[0]);
        return (IabResult) mQuery[0];
    }
}
